/*
 * Builds the title-and-description panel shown for a tapped map pin, as a vertical white
 * LinearLayout holding up to two TextViews. The text views are created in the constructor but only
 * attached by bind, which also chooses between a plain panel and one with the bubble drawable and
 * extra bottom padding.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.DeviceUtils;

import es.rba.historianationalgeographic.android.R;

public class MarkerInfoView extends LinearLayout {
    
    private TextView titleView, subTitleView;
    private int infoWidth;
    private Point screenSize;
    private boolean hasBubble;

    public MarkerInfoView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        hasBubble = false;
        initViews();
    }
    
    private void initViews(){
        // The screen size is read once here and limits both text views to half the screen width.
        screenSize = DeviceUtils.getDisplaySize(getContext());
        titleView = new TextView(getContext());
        subTitleView = new TextView(getContext());
    }
    
    private void setMarkerTitle(String title){
        Paint pt= titleView.getPaint();
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxWidth(screenSize.x/2);
        // The minimum width is the title's measured pixel width plus 80, passed through
        // DensityUtils.pxToDp; with one line at most, a longer title is cut to a single line.
        titleView.setMinWidth(DensityUtils.pxToDp((int)pt.measureText(title) + 80));
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(5,5,5,5);
        addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void setMarkerSubTitle(String description){
        subTitleView.setGravity(Gravity.LEFT);
        subTitleView.setMaxWidth(screenSize.x/2);
        // Uses the title view's width at the moment of the call.
        subTitleView.setMinWidth(DensityUtils.pxToDp(titleView.getWidth()));
        subTitleView.setText(description);
        subTitleView.setTextColor(Color.DKGRAY);
        subTitleView.setPadding(5, 5, 5, 5);
        addView(subTitleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Widest of the two text views, refreshed on each draw, so getInfoWinWidth returns 0 until
        // the first draw.
        infoWidth = Math.max(titleView.getWidth(), subTitleView.getWidth());
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(hasBubble){
            // The bubble drawable replaces the white background once the view gets a size.
            setBackgroundResource(R.drawable.afdpreaderengine_info_window_bubble);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Call once per instance: the text views are added on each call, and adding a view that
     * already has a parent throws IllegalStateException. A null title or description leaves that
     * view out.
     */
    public void bind(String title, String description, boolean hasBubble){
        this.hasBubble = hasBubble;
        if(this.hasBubble){
            // Padding is 5 on the sides and 50 at the bottom inside the bubble background.
            setPadding(5, 0, 5, 50);            
        }
        if(title != null){
            setMarkerTitle(title);            
        }
        if(description != null){
            setMarkerSubTitle(description);
        }
    }
    
    public TextView getTitle(){
        return titleView;
    }
    
    public TextView getSubTitle(){
        return subTitleView;
    }
    
    public int getInfoWinWidth(){
        return infoWidth;
    }
    
}
