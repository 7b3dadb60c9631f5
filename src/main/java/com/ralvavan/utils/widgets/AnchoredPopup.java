package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup docked on an anchor view. Before it is shown (or updated), subclasses measure their
 * content in onMeasureAndLayout, where they set the vertical position with setWidgetSpecs, and give
 * the horizontal offset from the anchor's left in computeXOffset.
 */
public class AnchoredPopup extends PopupWindow {

    private final Context context;

    /** The view the popup was last shown on, or null before the first show. */
    protected View anchoredView;

    private int widgetTop;

    public AnchoredPopup(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setClippingEnabled(false);
    }

    public Context getContext() {
        return context;
    }

    /**
     * @param top the y of the popup's top on the screen
     */
    protected void setWidgetSpecs(int top) {
        this.widgetTop = top;
    }

    /**
     * Measures the content for the anchor's rectangle (on the screen) and sets the popup's top with
     * setWidgetSpecs. By default the popup goes under the anchor.
     */
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidgetSpecs(anchorRect.bottom);
    }

    /**
     * @param contentRect the anchor's rectangle on the screen
     * @return the x of the popup, relative to the anchor's left. By default centred on the anchor.
     */
    protected int computeXOffset(Rect contentRect, View contentView, View anchorView) {
        return (int) ((contentRect.width() - contentView.getMeasuredWidth()) / 2f);
    }

    private Rect anchorRect(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
    }

    /**
     * Shows the popup on the anchor.
     */
    public void show(View anchorView) {
        anchoredView = anchorView;
        Rect rect = anchorRect(anchorView);
        View contentView = getContentView();
        onMeasureAndLayout(rect, contentView);
        int x = rect.left + computeXOffset(rect, contentView, anchorView);
        showAtLocation(anchorView, Gravity.NO_GRAVITY, x, widgetTop);
    }

    /**
     * Moves the popup to the anchor (its position computed again, as in show).
     */
    @Override
    public void update(View anchor, int xOffset, int yOffset) {
        if (anchor == null) {
            return;
        }
        anchoredView = anchor;
        if (!isShowing()) {
            return;
        }
        Rect rect = anchorRect(anchor);
        View contentView = getContentView();
        onMeasureAndLayout(rect, contentView);
        int x = rect.left + computeXOffset(rect, contentView, anchor);
        update(x, widgetTop, -1, -1);
    }
}
