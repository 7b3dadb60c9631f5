package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * An adapter over a list of elements whose rows are views of one class: each row view is made
 * through the class's (Context) constructor and must be an AFIGenItem, which then gets its element
 * through updateModel.
 *
 * @param <T> the type of the elements
 */
public class AFGenAdapter<T> extends BaseAdapter {

    protected Context _context;

    protected List<T> _dataItems;

    protected Class<?> _itemClass;

    public AFGenAdapter(Context context, List<T> dataItems, Class<?> itemClass) {
        this._context = context;
        this._dataItems = dataItems;
        this._itemClass = itemClass;
    }

    @Override
    public int getCount() {
        return _dataItems == null ? 0 : _dataItems.size();
    }

    @Override
    public T getItem(int position) {
        return _dataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || view.getClass() != _itemClass) {
            view = initializeView(null);
        }
        ((AFIGenItem) view).updateModel(getItem(position));
        return view;
    }

    /**
     * Makes a new row view of the item class; subclasses may set it up further.
     *
     * @param view the view to reuse, or null to make one
     */
    protected View initializeView(View view) {
        if (view != null) {
            return view;
        }
        try {
            Constructor<?> constructor = _itemClass.getConstructor(Context.class);
            return (View) constructor.newInstance(_context);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create a view of " + _itemClass, e);
        }
    }
}
