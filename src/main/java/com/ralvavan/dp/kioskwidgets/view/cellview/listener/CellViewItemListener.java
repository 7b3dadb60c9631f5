package com.ralvavan.dp.kioskwidgets.view.cellview.listener;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;

/**
 * Told when a cell of a pager or banner is clicked (the cell item's view factory).
 */
public interface CellViewItemListener<T> {

    void onItemClicked(CellViewItem<T> item);
}
