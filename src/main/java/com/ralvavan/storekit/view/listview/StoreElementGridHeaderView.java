/*
 * Grid form of the header list view: its cells are laid out by a GridLayoutManager whose span
 * count comes from an integer resource and can be changed later, and its inner list wraps its
 * content height.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import es.rba.historianationalgeographic.android.R;

public class StoreElementGridHeaderView extends StoreElementListHeaderView {

    public StoreElementGridHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            headerBuilder.getRecyclerView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
    }

    /**
     * The cast holds only while the builder's layout manager is a GridLayoutManager.
     */
    public void setSpanCount(int spanCount) {
        ((GridLayoutManager) headerBuilder.getLayoutManager()).setSpanCount(spanCount);
    }

}
