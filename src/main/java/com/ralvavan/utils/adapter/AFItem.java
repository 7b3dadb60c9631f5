package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of the item views of an AFGenAdapter: a LinearLayout that subclasses fill and that shows
 * each element given to updateModel.
 */
public abstract class AFItem extends LinearLayout implements AFIGenItem {

    public AFItem(Context context) {
        super(context);
    }
}
