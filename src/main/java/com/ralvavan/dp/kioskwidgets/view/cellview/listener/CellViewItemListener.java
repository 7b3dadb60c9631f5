package com.ralvavan.dp.kioskwidgets.view.cellview.listener;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.BaseCellViewModel;

/**
 * Told when a cell of a pager or banner is clicked (the cell item's view factory).
 */
public interface CellViewItemListener<T extends BaseCellViewModel> {

    void onItemClicked(CellViewItem<T> item);
}
