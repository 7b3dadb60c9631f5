/*
 * Full-screen drawing activity built from a MultiFileSourceDescription passed in the
 * "leDescription" intent extra. onCreate must keep its order: loadColors fills the palette,
 * buildDescription takes the first color as brush color, buildUi hands that description to a
 * DrawLayoutElement and wires the color list, then selectColor marks the first cell. The draw
 * element's lifecycle starts on its first global layout, and touches reach it through the
 * EventWellLayout. With a first source, its bitmap is loaded and, once valid, the top-right button
 * opens it in an ArrowPopup.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.draw.MultiFileSourceDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleDrawActivity extends AQReportableActivity implements BitmapWrapper.BitmapWrapperListener
{
   private LinearLayout rootLayout;
   private EventWellLayout wellLayout;
   private DrawLayoutElement drawView;
   private ListView colorList;
   /**
    * Width in dp; static, so the phone value set in onCreate is shared by every later instance.
    */
   public static int sidebarWidth = 80;

   private ArrowPopup modelPopup;
   private ImageView modelImage;
   private ImageView modelButton;

   private AFGenAdapter<ColorItem> colorAdapter;
   private List<ColorItem> colorItems;

   private MultiFileSourceDescription actionData;
   private LEDrawDescription drawDescription;
   /**
    * Guards the one-time lifecycle start in onGlobalLayout, which fires on every layout pass.
    */
   private boolean initialized = false;
   /**
    * Starts at 0, so the first selectColor call clears and then sets the same cell.
    */
   private int selectedIndex = 0;
   private BitmapWrapper bitmapWrapper = null;

   private void loadColors()
   {
      // Defaults go into the description's own list, so later getSourceIds reads see them;
      // afterwards at least one color exists, which buildDescription and selectColor(0) rely on.
      if (actionData.getSourceIds().isEmpty())
      {
         actionData.getSourceIds().add(Color.WHITE);
         actionData.getSourceIds().add(Color.BLACK);
         actionData.getSourceIds().add(Color.RED);
         actionData.getSourceIds().add(Color.BLUE);
         actionData.getSourceIds().add(Color.GREEN);
         actionData.getSourceIds().add(Color.YELLOW);
         actionData.getSourceIds().add(Color.rgb(0xFF, 0x7F, 0x00));
      }

      // There is one ColorItem per color, in the same order, so a list position equals its index
      // in actionData.getSourceIds().
      colorItems = new ArrayList<ColorItem>();
      for (Integer color : actionData.getSourceIds())
      {
         colorItems.add(new ColorItem(color));
      }
   }

   private void buildUi()
   {
      // General layout
      rootLayout = new LinearLayout(SimpleDrawActivity.this);
      rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      rootLayout.setBackgroundColor(Color.WHITE);

      // Main draw layout
      wellLayout = new EventWellLayout(SimpleDrawActivity.this);
      LinearLayout.LayoutParams lpMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      lpMain.weight = 1;
      wellLayout.setLayoutParams(lpMain);

      // Draw view
      drawView = new DrawLayoutElement(SimpleDrawActivity.this);
      drawView.setLayoutElementDescription(drawDescription);
      drawView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      drawView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
         @Override
         public void onGlobalLayout()
         {
            // Writes the view's current left, top, width and height into the rectangle from
            // getBounds on every layout pass.
            Constants.Rect drawBounds = drawView.getBounds();
            drawBounds.origin.x = drawView.getLeft();
            drawBounds.origin.y = drawView.getTop();
            drawBounds.size.width = drawView.getWidth();
            drawBounds.size.height = drawView.getHeight();

            if (!initialized)
            {
               // The brush resource is set first, then show, hide and load run in that order.
               drawView.setBrushResource(R.drawable.afdpreaderengine_simpledraw_brush);
               drawView.onStartShow();
               drawView.onStartHide();
               drawView.onLoad();
               initialized = true;
            }
         }
      });
      // Registers the draw element's listener so gestures on the well are dispatched to it.
      wellLayout.addEventWell(drawView.getEventWellListener());

      // Model buttons
      LinearLayout modelButtonsLayout = new LinearLayout(SimpleDrawActivity.this);
      // Fixed-width right column; the well takes the remaining width through its weight of 1.
      modelButtonsLayout.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(sidebarWidth), LinearLayout.LayoutParams.MATCH_PARENT));
      modelButtonsLayout.setOrientation(LinearLayout.VERTICAL);

      FrameLayout.LayoutParams press = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(60));
      press.gravity = Gravity.RIGHT | Gravity.TOP;
      press.rightMargin = DensityUtils.dpToPx(20);
      press.topMargin = DensityUtils.dpToPx(20);

      modelButton = new ImageView(SimpleDrawActivity.this);
      modelButton.setLayoutParams(press);
      modelButton.setImageResource(R.drawable.afdpreaderengine_simpledraw_showmodel);

      modelImage = new ImageView(SimpleDrawActivity.this);
      modelPopup = new ArrowPopup(this);
      modelPopup.setContentView(modelImage);

      // Color list
      colorList = new ListView(SimpleDrawActivity.this);
      colorList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

      colorAdapter = new AFGenAdapter<ColorItem>(SimpleDrawActivity.this, colorItems, ColorPickerCellItem.class);
      colorList.setAdapter(colorAdapter);
      colorList.setSelector(android.R.color.transparent);
      colorList.setDivider(null);
      colorList.setDividerHeight(0);
      colorList.setFadingEdgeLength(25);
      colorList.setVerticalFadingEdgeEnabled(true);
      colorList.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            selectColor(position);
            // The color comes from the source list at the clicked position, with the same position
            // value the description was built with.
            drawView.onColorPicked(-1337, actionData.getSourceIds().get(position));
         }
      });

      // add to layouts
      wellLayout.addView(drawView);
      wellLayout.addView(modelButton);
      modelButtonsLayout.addView(colorList);
      rootLayout.addView(wellLayout);
      rootLayout.addView(modelButtonsLayout);

      setContentView(rootLayout);
   }

   private void buildDescription()
   {
      drawDescription = new LEDrawDescription(-1337, true, false, LEDrawDescription.Tool.BRUSH.getValue());
      drawDescription.setBrushColor(actionData.getSourceIds().get(0));
      drawDescription.setShowPreview(false);
      drawDescription.setMirror(true);

      if (actionData.getSecondSource() != null)
      {
         // The extra stroke layer is added only when a second source exists, taking that file as
         // its source.
         LEDrawDescription.Stroke normalLayer = drawDescription.new Stroke("__HI__", 50);
         normalLayer.setSource(actionData.getSecondSource());
         drawDescription.addStroke(normalLayer);
      }

      LEDrawDescription.BrushSettings brushSettings = drawDescription.new BrushSettings();
      brushSettings.setSpacing(0);
      brushSettings.setScale(0.0F);
      brushSettings.setPressureSensitive(false);
      brushSettings.setMirrored(false);
      brushSettings.setAngle(1.0F);
      brushSettings.setJitter(0.0F);
      brushSettings.setFlow(0);
      brushSettings.setSize(32);
      brushSettings.setOpacity(0.0F);
      brushSettings.setHardness(5);
      drawDescription.setBrushSettings(brushSettings);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // sidebar width
      if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE)
      {
         sidebarWidth = 60;
      }

      // Fetch bundle
      actionData = (MultiFileSourceDescription)getIntent().getExtras().getSerializable("leDescription");

      loadColors();
      buildDescription();
      buildUi();
      selectColor(0);

      // model load if needed
      if (actionData.getFirstSource() != null)
      {
         bitmapWrapper = new BitmapWrapper(this, actionData.getFirstSource().getAbsolutePath(), this);
         bitmapWrapper.load();
      }
   }

   @Override
   public void onDestroy()
   {
      // Stop precedes unload; the wrapper exists only if a first source was loaded.
      drawView.onStop();
      drawView.onUnload();

      if (bitmapWrapper != null)
         bitmapWrapper.destroy();

      super.onDestroy();
   }

   private void selectColor(int index)
   {
      // Clearing the old cell before marking the new one keeps exactly one item selected;
      // notifyDataSetChanged redraws the ring colors.
      colorAdapter.getItem(selectedIndex).setSelected(false);
      colorAdapter.getItem(index).setSelected(true);
      selectedIndex = index;
      colorAdapter.notifyDataSetChanged();
   }

   @Override
   public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap)
   {
      modelImage.setImageBitmap(bitmap);

      // Until a valid bitmap arrives the button has no click listener and does nothing.
      modelButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            modelPopup.show(modelButton);
         }
      });
   }

   @Override
   public void onInvalidBitmap(BitmapWrapper wrapper, Throwable t)
   {
      Log.d("SimpleDrawActivity", "Unable to load/unloaded model, showModel is disabled");

      modelImage.setImageResource(android.R.color.transparent);

      // Removing the listener disables the popup whenever the wrapper reports an invalid bitmap.
      modelButton.setOnClickListener(null);
   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();

      // Called after super so the closing activity fades out with no entering animation.
      overridePendingTransition(0, android.R.anim.fade_out);
   }
}
