/*
 * Placeholder cell for the first position of the last-read list. The list creates it for view type
 * 1, whose row carries no key and no model, so updateModel has nothing to bind and ignores
 * whatever it receives.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralvavan.storekit.view.generic.ModelObserver;

public class LastReadFirstItem extends RelativeLayout implements ModelObserver {
    public LastReadFirstItem(Context context) {
        super(context);
    }

    public LastReadFirstItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastReadFirstItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastReadFirstItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void updateModel(Object model) {
        //nothing to do
    }
}
