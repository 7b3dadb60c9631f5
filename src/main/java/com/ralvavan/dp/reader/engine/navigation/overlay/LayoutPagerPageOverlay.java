package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Page;

/**
 * Overlay to be added on top of the rendering of a page.
 */
public abstract class LayoutPagerPageOverlay extends FrameLayout {
    protected Page model;

    /**
     * Keeps the page given at creation; getModel returns this field, which setModel is not
     * required to update.
     */
    public LayoutPagerPageOverlay(Context context, Page model) {
        super(context);
        this.model = model;
    }

    /**
     * Resets the state of this overlay.
     */
    public abstract void refresh();

    /**
     * @param model Update the related model.
     */
    public abstract void setModel(Page model);

    public Page getModel() {
        return model;
    }
}
