/*
 * Supplies the root view, layout manager and adapter, in that order, that StoreKitListBuilder.init
 * assembles.
 */
package com.ralvavan.storekit.view.generic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public interface ListConfig<DataSet> {
    View createView();

    RecyclerView.LayoutManager createLayoutManager();

    RecyclerView.Adapter createAdapter(List<DataSet> items);
}
