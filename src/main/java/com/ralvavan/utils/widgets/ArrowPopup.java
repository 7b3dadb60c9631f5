/*
 * Builds a vertical layout of a small triangle view above _containerLayout, which has a rounded
 * translucent background and padding, and makes it the popup's whole content. show places the
 * popup's top at the anchor's bottom, clamped inside the screen width, and shifts the triangle by
 * a left margin so its tip meets the anchor's centre. useOpaqueDrawables and setColorFilter change
 * the background drawable and the triangle's paint together so both keep the same colour.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup shown under a view, with an arrow pointing at it. Subclasses put their content in
 * _containerLayout; setContentView replaces that content.
 */
public class ArrowPopup extends PopupWindow {

    /** The default width, in dp. */
    private static final int DEFAULT_WIDTH_DP = 300;

    private static final int ARROW_SIZE_DP = 10;

    private static final int BACKGROUND_COLOR = Color.argb(240, 40, 40, 40);

    private final Context context;

    /** Holds the content of the popup. */
    protected LinearLayout _containerLayout;

    private final ArrowView arrowView;

    private final GradientDrawable background;

    public ArrowPopup(Context context) {
        // The dp width becomes pixels through the screen density: at density 2, 300 dp gives 600
        // px.
        this(context, (int) (DEFAULT_WIDTH_DP * context.getResources().getDisplayMetrics().density));
    }

    /**
     * @param width the width of the popup in pixels
     */
    public ArrowPopup(Context context, int width) {
        super(context);
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        arrowView = new ArrowView(context);
        int arrowSize = (int) (ARROW_SIZE_DP * density);
        // The arrow view is twice as wide as it is tall: 10 dp at density 2 gives 40 by 20 px.
        // show moves it through these LinearLayout params.
        root.addView(arrowView, new LinearLayout.LayoutParams(2 * arrowSize, arrowSize));

        _containerLayout = new LinearLayout(context);
        _containerLayout.setOrientation(LinearLayout.VERTICAL);
        background = new GradientDrawable();
        background.setColor(BACKGROUND_COLOR);
        background.setCornerRadius(6 * density);
        _containerLayout.setBackground(background);
        int padding = (int) (8 * density);
        _containerLayout.setPadding(padding, padding, padding, padding);
        root.addView(_containerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The parent's method is called because the override below would put root inside
        // _containerLayout instead of making it the popup's content.
        super.setContentView(root);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the content of the popup.
     */
    @Override
    public void setContentView(View contentView) {
        // While _containerLayout is still null, before the constructor has built it, the view
        // becomes the popup's whole content.
        if (_containerLayout == null) {
            super.setContentView(contentView);
            return;
        }
        _containerLayout.removeAllViews();
        if (contentView != null) {
            _containerLayout.addView(contentView);
        }
    }

    /**
     * Draws the background and the arrow fully opaque instead of slightly see-through.
     */
    public void useOpaqueDrawables() {
        // Setting the top byte of the ARGB value raises the alpha from 240 to 255 and keeps red,
        // green and blue.
        int opaque = BACKGROUND_COLOR | 0xFF000000;
        background.setColor(opaque);
        arrowView.paint.setColor(opaque);
        arrowView.invalidate();
    }

    /**
     * Tints the background and the arrow.
     */
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, mode);
        background.setColorFilter(filter);
        arrowView.paint.setColorFilter(filter);
        arrowView.invalidate();
    }

    /**
     * Shows the popup under the anchor, the arrow pointing at the anchor's centre.
     */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // A width that is not a positive pixel count, such as a layout constant, is taken as the
        // full screen width.
        int width = getWidth() > 0 ? getWidth() : screenWidth;
        int anchorCenter = location[0] + anchor.getWidth() / 2;
        // Centred on the anchor, then clamped: with a 1080 px screen and a 600 px popup, an anchor
        // centre at 100 gives -200, raised to 0, and one at 1000 gives 700, lowered to 480.
        int left = Math.max(0, Math.min(screenWidth - width, anchorCenter - width / 2));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
        // The margin puts the triangle's tip on the anchor's centre: centre 100, left 0 and a 40
        // px arrow give 80, so the arrow spans 80 to 120.
        params.leftMargin = Math.max(0, anchorCenter - left - params.width / 2);
        arrowView.setLayoutParams(params);
        showAtLocation(anchor, Gravity.NO_GRAVITY, left, location[1] + anchor.getHeight());
    }

    /**
     * The triangle pointing up at the anchor.
     */
    private static class ArrowView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context) {
            super(context);
            paint.setColor(BACKGROUND_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The path is rebuilt on each draw from the current size, bottom-left to top-centre to
            // bottom-right, so it follows any change of size.
            path.reset();
            path.moveTo(0, getHeight());
            path.lineTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
