/*
 * Base view for list rows: a FrameLayout that subclasses fill through bindData. The applyTheme
 * hook does nothing by default, and GenericRecyclerAdapter calls applyTheme before bindData.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;

public abstract class RecyclerItemView<T> extends FrameLayout {

    /**
     * Nothing here assigns it; getData returns whatever a subclass stored.
     */
    protected T data;

    public T getData() {
        return data;
    }


    public RecyclerItemView(Context context) {
        this(context, null, -1);
    }


    public RecyclerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Binds the given data to this view.
     */
    public abstract void bindData(T data);

    public void applyTheme(UserInterfaceService.Theme theme) { }
}
