/*
 * Adapts a list of CatalogItem cells by passing null to CellAdapter and overriding the count, view
 * type and binding to use its own list. Every row has view type 0, and even rows are flagged for a
 * background color before each cell receives its CatalogItem.
 */
package com.ralvavan.storekit.adapter;

import android.graphics.Color;

import com.ralvavan.storekit.data.CatalogItem;
import com.ralvavan.storekit.view.listview.StoreElementListView;

import java.util.List;

/**
 * SK Implementation Of {@link CellAdapter}
 */
public class StoreKitListAdapter extends CellAdapter {

    private List<CatalogItem> cells;

    public StoreKitListAdapter(List<CatalogItem> items, ViewHolderFactory factory) {
        // The base list is null, so every base-class method that reads it is overridden below.
        super(null, factory);
        this.cells = items;

    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void bindItem(CellViewHolder holder, int position) {
        ((StoreElementListView) holder.cellView).setHasBackgroundColor(position % 2 == 0);
        holder.cellView.setBackgroundColor(Color.WHITE);
        holder.getCellView().updateModel(cells.get(position));
    }
}
