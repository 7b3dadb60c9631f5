/*
 * Builds the list cell for one palette color: a full-width button whose background stacks a shadow
 * drawable, a rounded color fill and a rounded ring. updateModel casts its model to ColorItem,
 * paints the fill with the item's color, and paints the ring yellow when the item is selected and
 * white otherwise.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.adapter.AFItem;

import es.rba.historianationalgeographic.android.R;

/**
 * Color picker cell view
 */
class ColorPickerCellItem extends AFItem
{
   Button button;

   @Override
   public void updateModel(Object model)
   {
      applyColor((ColorItem)model);
   }

   /**
    * Constructor for view type
    */
   public ColorPickerCellItem(Context context)
   {
      super(context);

      buildLayout();
   }

   public void buildLayout()
   {
      button = new Button(getContext());
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.setMargins(5, 5, 5, 0);
      button.setLayoutParams(lp);
      button.setFocusable(false);
      // The button takes neither focus nor clicks, leaving taps to the list row so the ListView
      // item click still fires.
      button.setClickable(false);

      // build background button
      float PX_rounded = 10; // px
      // Eight radii, an x and a y radius for each of the four corners, all 10 px.
      float[] outerR = new float[] { PX_rounded, PX_rounded, PX_rounded, PX_rounded, PX_rounded, PX_rounded, PX_rounded, PX_rounded };

      Drawable shadowButton = getContext().getResources().getDrawable(R.drawable.afdpreaderengine_simpledraw_cellshadow); // drop shadow

      ShapeDrawable colorLayer = new ShapeDrawable(new RoundRectShape(outerR, null, null));
      // Red is only a placeholder until updateModel applies the item's color.
      colorLayer.getPaint().setColor(Color.RED);

      // A 3 px inset on every side with matching inner radii leaves a 3 px ring around the fill.
      ShapeDrawable selectionLayer = new ShapeDrawable(new RoundRectShape(outerR, new RectF(3, 3, 3, 3), outerR));
      selectionLayer.getPaint().setColor(Color.WHITE);

      // applyColor fetches layers 1 and 2 by index, so this order must stay shadow, color, ring.
      Drawable[] drawables = new Drawable[] { shadowButton, colorLayer, selectionLayer };

      LayerDrawable compoundDrawable = new LayerDrawable(drawables);

      ViewUtils.setBackgroundCompat(button, compoundDrawable);

      addView(button);
   }

   public void applyColor(ColorItem colorItem)
   {
      LayerDrawable ld = (LayerDrawable)button.getBackground();
      ShapeDrawable colorLayer = (ShapeDrawable)ld.getDrawable(1);
      ShapeDrawable selectionLayer = (ShapeDrawable)ld.getDrawable(2);

      colorLayer.getPaint().setColor(colorItem.getColor());
      selectionLayer.getPaint().setColor(colorItem.isSelected() ? Color.YELLOW : Color.WHITE);

      invalidate();
   }
}
