package com.ralvavan.framework.utils.widgets.treelist;

import android.view.View;
import android.view.ViewGroup;

/**
 * An implementation of an adapter that can contain {@link ITreeAdapter} objects and call them to get proper views.
 */
public interface ITreeAdapter {

    /**
     * Get the number of elements inside of this {@link ITreeAdapter}.
     * @return An integer corresponding to the total number of elements.
     */
    public int getCount();

    /**
     * Get an item of this {@link ITreeAdapter}.
     * @param position An integer representing the index of the element we want to access.
     * @return The {@link ITreeAdapter} at the index passed as parameter, or null if we don't want a child at {@code
     * position}.
     */
    public ITreeAdapter getChild(int position);

    /**
     * Get a {@link View} to display the data at the specified position in this adapter.
     * @param position      The position of the element in the flattened list.
     * @param localPosition The position of the element inside of this adapter.
     */
    public View getView(int position, int localPosition, View convertView, ViewGroup parent);

    /**
     * Get the data associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose data we want.
     */
    public Object getItem(int position);

    /**
     * Get the row id associated with the specified position in the list. This item has to be unique.
     */
    public long getItemId(int position);
}
