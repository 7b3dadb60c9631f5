package com.ralvavan.framework.utils.widgets.treelist;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.framework.utils.view.DensityUtils;

import java.util.List;

/**
 * A tree adapter abstract. This class is a basic implementation of {@link ITreeAdapter} which can be used to rapidly
 * create a basic {@link ITreeAdapter}.
 *
 * @param <T> The type of data this adapter will contain.
 */
abstract public class AbstractTreeAdapter<T> implements ITreeAdapter {

    /**
     * The context used by the adapter in order to get {@link android.view.View}.
     */
    protected Context context;

    /**
     * The data's list that this {@link AbstractTreeAdapter} contains.
     */
    protected List<T> items;

    /**
     * The value of the indentation of elements.
     */
    protected int indent;

    /**
     * A list allowing to contain the children {@link AbstractTreeAdapter} of these {@link AbstractTreeAdapter}.
     */
    protected SparseArray<AbstractTreeAdapter<T>> childAdapters = new SparseArray<>();

    /**
     * Simple Constructor.
     * @param context A context used to get {@link android.view.View}.
     * @param items The list of elements of this adapter.
     * @param indent The indentation we want to apply to the {@link AbstractTreeAdapter}'s items.
     */
    public AbstractTreeAdapter(Context context, List<T> items, int indent) {
        this.context = context;
        this.items = items;
        this.indent = indent;
    }

    /**
     * Get the child at the specified position, or {@code null} if no child should exist.
     *
     * @param position The position of the item whose child should be returned.
     */
    @Override
    public ITreeAdapter getChild(int position) {
        // Child adapters are created lazily, once per position, and cached. A null result from
        // createChildAdapter is cached too, because the key then exists, so a leaf is never asked
        // again.
        if (childAdapters.indexOfKey(position) < 0) {
            // Each level adds DensityUtils.dpToPx(15) to its parent's indent, so indents grow
            // linearly with depth. If that call returns 30, children get indent + 30 and
            // grandchildren indent + 60.
            childAdapters.put(position, createChildAdapter(position, indent + DensityUtils.dpToPx(15)));
        }
        return childAdapters.get(position);
    }

    /**
     * Create a {@link AbstractTreeAdapter} for a child of this {@link AbstractTreeAdapter}. This is useful
     * only if the {@link AbstractTreeAdapter} contains more than one level.
     *
     * @param position   The position of the item whose child is being created.
     * @param childIndent The indentation to style the child.
     * @return Return the child which is a child {@link AbstractTreeAdapter}.
     */
    public abstract AbstractTreeAdapter<T> createChildAdapter(int position, int childIndent);

    /**
     * Get a {@link android.view.View} to display the data at the specified position in this adapter.
     *
     * @param position      The position of the item in the flattened list.
     * @param localPosition The position of the item within this adapter's data set.
     * @param convertView   The old view to reuse, if possible. Note: You should check that this view is non-null and of an
     *                      appropriate type before using. If it is not possible to convert this view to display the
     *                      correct data, this method can create a new view.
     * @param parent        The parent that this view will eventually be attached to
     * @return A {@link View} corresponding to the data at the specified position.
     */
    public abstract View createView(int position, int localPosition, View convertView, ViewGroup parent);

    /**
     * Get a {@link View} to display the data at the specified position and style this item regarding the element
     * indentation.
     * @param position      The position of the element in the flattened list.
     * @param localPosition The position of the element inside of this adapter.
     */
    @Override
    public View getView(int position, int localPosition, View convertView, ViewGroup parent) {
        // createView must return a non-null view; it is dereferenced on the next line.
        View view = createView(position, localPosition, convertView, parent);
        // Only the left padding is overwritten, on every call, so a recycled convertView from
        // another level never keeps that level's indent. Any left padding set by createView is
        // lost.
        view.setPadding(this.indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    /**
     * Get the number of elements inside of this {@link AbstractTreeAdapter}.
     * @return An integer corresponding to the total number of elements.
     */
    @Override
    public int getCount() {
        // items must be non-null; an empty list makes this adapter contribute no rows.
        return items.size();
    }

    /**
     * Get the data associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose data we want.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list. This item has to be unique.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
