/*
 * Shows a definition card: a white rounded rectangle, three quarters of the screen wide, holding a
 * title and subtitle, an optional icon, and a close image overlaid at the top right. The view tree
 * is built once in the constructor. onStartShow fills the text from the description and creates
 * BitmapWrappers, onStartHide starts their loading, onStop unloads them and onUnload destroys
 * them. Loaded bitmaps come back through onValidBitmap and onInvalidBitmap, which route each one
 * to its view by comparing wrapper instances. onStartShow must run before onStartHide, which uses
 * closeBitmap without a null check.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.layoutelements.specific.ElementStyle;
import com.ralvavan.dp.reader.model.layoutelements.styled.ImageElementDescription;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;

import es.rba.historianationalgeographic.android.R;

public class LEDefinition extends LayoutElement<ImageElementDescription> implements BitmapWrapper.BitmapWrapperListener
{
    private BitmapWrapper closeBitmap;
    private BitmapWrapper iconBitmap;

    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private ImageView closeView;
    private LinearLayout textContainer;
    private LinearLayout contentLayout;
    
    /**
     * Static, so shared by every instance; it is set once to 15 dp in pixels on the first build,
     * e.g. 45 px at density 3. It is the base spacing: the corner radius is one unit, and the card
     * padding and subtitle top padding are two.
     */
    private static int unit = 0;
    
    public LEDefinition(Context context)
    {
        super(context);
        buildViews();
    }
    
    private void buildViews()
    {
        if (unit == 0)
        {
            unit = DensityUtils.dpToPx(15);
        }
        
        // This one params object is shared by the title, subtitle and icon, so a change to it
        // affects all three.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        
        // Title view initialization
        titleView = new TextView(getContext());
        titleView.setLayoutParams(layoutParams);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setEllipsize(null);
        
        // Subtitle view initialization
        subtitleView = new TextView(getContext());
        subtitleView.setLayoutParams(layoutParams);
        subtitleView.setPadding(0, unit * 2, 0, 0);
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleView.setTextColor(Color.BLACK);
        
        // Icon view initialization
        iconView = new ImageView(getContext());
        iconView.setLayoutParams(layoutParams);
        
        // Text container linear layout
        textContainer = new LinearLayout(getContext());
        // Weight 1 lets the text column take the width left over beside an icon placed to its
        // left.
        textContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.addView(titleView);
        textContainer.addView(subtitleView);
        
        // Content layout
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setPadding(unit * 2, unit * 2, unit * 2, unit * 2);
        
        // Width is three quarters of the display width, e.g. 810 px on a 1080 px wide display; the
        // 30 margins are raw pixels, not converted from dp.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(DeviceUtils.getDisplaySize(getContext()).x * 3 / 4, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.setMargins(30, 30, 30, 30);
        
        contentLayout.setLayoutParams(frameLayoutParams);
        contentLayout.setGravity(Gravity.CENTER);
        
        // Eight radii give an x and a y for each of the four corners, all equal to unit; with no
        // inset the shape is filled solid.
        RoundRectShape rrs=new RoundRectShape(new float[] { unit, unit, unit, unit, unit, unit, unit, unit}, null, null);
        ShapeDrawable shapedrawable=new ShapeDrawable(rrs); 
        shapedrawable.getPaint().setColor(Color.WHITE);
        ViewUtils.setBackgroundCompat(contentLayout, shapedrawable);
        
        // Close view initialization
        closeView = new ImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The close image sits in the top-right corner of this element, overlapping the card; it
        // is added after the card so it is drawn above it.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        closeView.setLayoutParams(params);
        
        contentLayout.addView(textContainer);
        this.addView(contentLayout);
        this.addView(closeView);
    }

    @Override
    public LayoutElementEventWellListener<LEDefinition> getEventWellListener()
    {
        // Returns null, so this element supplies no gesture listener.
        return null;
    }

    @Override
    public void onStartShow()
    {
        titleView.setText(description.getCaption());
        subtitleView.setText(description.getSubtitle());
        applyTextStyle(description.getStyle());
        
        // A new wrapper is made on every show, and its results arrive through this object's
        // listener methods.
        closeBitmap = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_close_definition, this);
        closeBitmap.preload();
        
        // The icon is used only for a full-width description with a non-empty credit string; that
        // string is passed to the wrapper as the image source, with the size capped at 100.
        if (description.isFullWidth() && !TextUtils.isEmpty(description.getCredit()))
        {
            iconBitmap = new BitmapWrapper(getContext(), description.getCredit(), this);
            iconBitmap.setMaxSize(100);
            iconBitmap.preload();
            
            // A view can have only one parent, so the icon is detached from wherever an earlier
            // show placed it; otherwise addView would throw IllegalStateException.
            if (iconView.getParent() != null)
            {
                ((ViewGroup) iconView.getParent()).removeView(iconView);
            }
            // LEFT puts the icon first in the horizontal card, left of the text. TOP puts it first
            // in the vertical text column, above the title, and pads the title by one unit. Any
            // other position leaves the icon detached.
            if (description.getPosition() == ImageElementDescription.ImagePosition.LEFT)
            {
                contentLayout.addView(iconView, 0);
            }
            else if (description.getPosition() == ImageElementDescription.ImagePosition.TOP)
            {
                textContainer.addView(iconView, 0);
                titleView.setPadding(0, unit, 0, 0);
            }
        }
    }

    @Override
    public void onStartHide()
    {
        // Loading starts here for the wrappers that onStartShow created and preloaded.
        closeBitmap.load();
        
        if (iconBitmap != null)
        {
            iconBitmap.load();
        }
    }

    @Override
    public void onLoad()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onStop()
    {
        // The null checks let onStop and onUnload run even if onStartShow never did.
        if (iconBitmap != null)
        {
            iconBitmap.unload();
        }
        if (closeBitmap != null)
        {
            closeBitmap.unload();
        }
    }

    @Override
    public void onUnload()
    {
        if (iconBitmap != null)
        {
            iconBitmap.destroy();
        }
        if (closeBitmap != null)
        {
            closeBitmap.destroy();
        }
    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap)
    {
        // Wrappers are matched by identity, so a result from a wrapper that a later show replaced
        // matches neither field and is ignored.
        if (bitmapWrapper == iconBitmap)
        {
            iconView.setImageBitmap(bitmap);
        }
        else if (bitmapWrapper == closeBitmap)
        {
            closeView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable)
    {
        if (bitmapWrapper == iconBitmap)
        {
            // A failed load clears the image to transparent, with no retry.
            iconView.setImageResource(android.R.color.transparent);
        }
        else if (bitmapWrapper == closeBitmap)
        {
            closeView.setImageResource(android.R.color.transparent);
        }
    }
    
    /**
     * Sets the same bold title, title color and text sizes whatever the style. setTextSize with a
     * bare number uses scaled pixels, so the title is 30 sp and the subtitle 20 sp.
     */
    private void applyTextStyle(ElementStyle style)
    {
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xFFC01B13);
        subtitleView.setTextSize(20);
        titleView.setTextSize(30);
        
        switch (style)
        {
            
        }
    }
    
}
