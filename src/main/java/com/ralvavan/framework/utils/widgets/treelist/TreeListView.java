package com.ralvavan.framework.utils.widgets.treelist;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The ListView that is used instead of Android SDK's to have a structured view.
 * You can calls {@code expandItem} in order to expand an element when you want to.
 */
public class TreeListView extends ListView {

    /**
     * A {@link FlattenedTreeAdapter} to have a linked or a tree structure of Objects.
     */
    protected FlattenedTreeAdapter flatAdapter;

    /**
     * Interface which can be implemented to listen the item expansion / collapse.
     */
    protected TreeItemListener treeListener;

    /**
     * A {@link OnItemClickListener} allowing to control item click separately from
     * item expansion / collapse on click.
     */
    protected OnItemClickListener itemClickListener;
    /**
     * A {@link ITreeAdapter} which contains different types of {@link ITreeAdapter}.
     */
    protected ITreeAdapter treeAdapter;

    /**
     * Simple Constructor.
     *
     * @param context A context used to inflate the view from its defined layout.
     */
    public TreeListView(Context context) {
        super(context);

        // Registered through super, because the overridden setOnItemClickListener only stores the
        // listener, so this toggling listener is never replaced.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The user listener runs before the toggle, so it sees positions as they were
                // before expansion or collapse.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }

                if (flatAdapter != null) {
                    // A click toggles the item. Clicking a leaf goes to expandItem and changes
                    // nothing in the adapter.
                    if (flatAdapter.isExpanded(position)) {
                        collapseItem(position);
                    } else {
                        expandItem(position);
                    }
                }
            }
        });
    }

    /**
     * Getter of the {@link ITreeAdapter} which this {@link ListView} contains.
     * @return A {@link ITreeAdapter} which has been set with {@code setTreeAdapter}.
     */
    public ITreeAdapter getTreeAdapter() {
        return this.treeAdapter;
    }

    /**
     * Set a value to the {@link ITreeAdapter} which is the dataset of this TreeListView.
     * @param treeAdapter A {@link ITreeAdapter} with at least 1 element inside of it.
     */
    public void setTreeAdapter(ITreeAdapter treeAdapter) {
        this.treeAdapter = treeAdapter;
        // A new flattened adapter is built each time, so all expansion state is reset. A null tree
        // clears the list.
        this.flatAdapter = treeAdapter != null ? new FlattenedTreeAdapter(treeAdapter) : null;
        this.setAdapter(flatAdapter);
    }

    /**
     * Expand the item at the position passed in parameter in the {@link FlattenedTreeAdapter}.
     * @param position An integer representing the index of the item we want to expand.
     */
    protected void expandItem(int position) {
        if (flatAdapter != null) {
            flatAdapter.expandItem(position);
        }
        // The tree listener is called even when the adapter changed nothing, for example for a
        // leaf.
        if (treeListener != null) {
            treeListener.expandItem(position);
        }
    }

    /**
     * Collapse the item at the position passed in parameter in the {@link FlattenedTreeAdapter}.
     * @param position An integer representing the index of the item we want to collapse.
     */
    protected void collapseItem(int position) {
        if (flatAdapter != null) {
            flatAdapter.collapseItem(position);
        }
        if (treeListener != null) {
            treeListener.collapseItem(position);
        }
    }

    /**
     * Register a callback to be invoked when this item is clicked. We override the {@code setOnItemClickListener}
     * to avoid to remove automatic expanding directly accessible.
     *
     * @param listener The callback that will be invoked.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Does not call super, so the internal toggling listener stays installed.
        this.itemClickListener = listener;
    }
}
