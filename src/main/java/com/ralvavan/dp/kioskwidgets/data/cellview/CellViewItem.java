/*
 * Holds one cell's data: a key, a view model, its media kind and the listener returned by
 * getViewFactory. The values are set once in the constructor, and no setters are shown, so the
 * object is read-only after it is built.
 */
package com.ralvavan.dp.kioskwidgets.data.cellview;

import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.dp.kioskwidgets.model.cellview.BaseCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewItemListener;

public class CellViewItem<T extends BaseCellViewModel> {

    public CellViewItemListener<T> getViewFactory() {
        return _viewFactory;
    }

    public String getKey() {
        return _key;
    }

    public T getItem() {
        return _item;
    }

    public ItemInfo.MediaKind getType() {
        return _type;
    }

    private String _key;
    private T _item;
    private ItemInfo.MediaKind _type;
    private CellViewItemListener<T> _viewFactory;

    /**
     * Each argument is stored as given, with no null checks. The listener comes in as a raw type
     * and is handed back typed by getViewFactory.
     */
    public CellViewItem(String key, T item, ItemInfo.MediaKind type, CellViewItemListener viewFactory) {
        this._key = key;
        this._item = item;
        this._type = type;
        this._viewFactory = viewFactory;
    }
}
