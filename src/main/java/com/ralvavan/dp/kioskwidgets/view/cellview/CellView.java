/*
 * Generic base for cell views bound to a BaseCellViewModel subtype; subclasses override
 * updateItem, whose base version does nothing.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.BaseCellViewModel;

public class CellView<T extends BaseCellViewModel> extends RelativeLayout {

    public CellView(Context context) {
        super(context);
    }

    public void updateItem(CellViewItem<T> model) {

    }
}
