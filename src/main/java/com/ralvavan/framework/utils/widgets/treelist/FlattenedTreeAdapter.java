package com.ralvavan.framework.utils.widgets.treelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An adapter based on BaseAdapter which is a representation of a tree list adapter ({@link ITreeAdapter}).
 */
public class FlattenedTreeAdapter extends BaseAdapter implements TreeItemListener {

    /**
     * The constant root which contain the whole data of this adapter.
     */
    protected ITreeAdapter root;

    /**
     * A list of {@link Range} that contains {@link ITreeAdapter} to keep a tree structure.
     */
    protected List<Range> ranges = new ArrayList<>();

    /**
     * The total count of items inside of this {@link FlattenedTreeAdapter}.
     */
    protected int count;

    /**
     * Simple Constructor.
     */
    public FlattenedTreeAdapter(ITreeAdapter root) {
        this.root = root;
        // The root range spans flattened positions 0..count-1. With an empty root its end is -1
        // and no position falls inside it.
        ranges.add(new Range(0, root.getCount() - 1, root));

        this.count = root.getCount();
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return count;
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        // findRange returns null for a position outside every range, which makes this throw.
        Range range = findRange(position);
        int localPosition = getLocalPosition(range, position);
        return range.adapter.getItem(localPosition);
    }

    /**
     * Get the row id associated with the specified position in the list. This item has to be unique.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        Range range = findRange(position);
        int localPosition = getLocalPosition(range, position);
        return range.adapter.getItemId(localPosition);
    }

    /**
     * Get a {@link View} to display the data at the specified position in this {@link FlattenedTreeAdapter}.
     *
     * @param position    The position of the item within the adapter's data set whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of
     *                    an appropriate type before using. If it is not possible to convert this view to display the
     *                    correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A {@link View} corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Range range = findRange(position);
        int localPosition = getLocalPosition(range, position);
        return range.adapter.getView(position, localPosition, convertView, parent);
    }

    /**
     * Expand the element at the wanted position. The children of this element will be added after this element in the
     * adapter. It means that the next element of this one will be its first child.
     *
     * @param position The position that we want to expand.
     */
    @Override
    public void expandItem(int position) {
        Range range = findRange(position);
        // Positions outside every range are ignored.
        if (range != null) {
            int localPosition = getLocalPosition(range, position);
            ITreeAdapter adapter = range.adapter.getChild(localPosition);

            // Leaves, empty children and already expanded items change nothing, so children are
            // never inserted twice.
            if (adapter != null && adapter.getCount() > 0 && !isExpanded(position)) {
                // Update ranges.
                for (Range r : ranges) {
                    // Ranges starting after the expanded item move down by the number of inserted
                    // rows. Ranges ending at or after it also grow, which enlarges every enclosing
                    // range. Example: root [0,4], expanding 1 with 3 children makes root [0,7].
                    if (r.start > position) {
                        r.start += adapter.getCount();
                    }

                    if (r.end >= position) {
                        r.end += adapter.getCount();
                    }
                }

                // Added after the shift loop so its own bounds are not shifted. With 3 children of
                // item 1 this is [2,4]. Later ranges nest inside earlier ones, which findRange
                // relies on.
                ranges.add(new Range(position + 1, position + adapter.getCount(), adapter));

                // count must always equal the root range's end + 1.
                count += adapter.getCount();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Collapse the element at the wanted position. The children of this element will be removed righting this one in
     * the adapter.
     *
     * @param position The position that we want to collapse.
     */
    @Override
    public void collapseItem(int position) {
        Range range = findChildRange(position);

        if (range != null) {
            // The span includes the rows of expanded descendants. Children [2,4] holding
            // grandchildren [3,4] give [2,6], so 5 rows go.
            int childCount = range.end - range.start + 1;

            Iterator<Range> rangeIterator = ranges.iterator();
            while (rangeIterator.hasNext()) {
                Range r = rangeIterator.next();
                // Removes the child range and every range nested inside it, so descendants
                // collapse with it.
                if (r.start >= range.start && r.end <= range.end) {
                    rangeIterator.remove();
                }
            }

            for (Range r : ranges) {
                // Mirror of the expansion shift: later ranges move up and enclosing ranges shrink.
                if (r.start > position) {
                    r.start -= childCount;
                }

                if (r.end >= position) {
                    r.end -= childCount;
                }
            }

            count -= childCount;
            notifyDataSetChanged();
        }
    }

    /**
     * Find the innermost range containing the position.
     *
     * @param position The position of the item we want to get the belonging range.
     * @return The {@link Range} which contains the {@code position} element.
     */
    protected Range findRange(int position) {
        Range result = null;
        // The last match wins. Nested ranges are always added after their enclosing ones, so this
        // is the innermost range.
        for (Range r : ranges) {
            if (r.start <= position && r.end >= position) {
                result = r;
            }
        }
        return result;
    }

    /**
     * Get the local position of an element in the range's adapter.
     *
     * @param range    The range to get elements.
     * @param position The element's position we want to get the local position.
     * @return The local position of {@code position} regarding the range passed as parameter position.
     */
    protected int getLocalPosition(Range range, int position) {
        // A range whose span equals its adapter's count has nothing expanded inside it.
        if (range.end - range.start == range.adapter.getCount() - 1) {
            return position - range.start;
        } else {
            // The range contains sub lists.
            int offset = 0;
            // Subtracts the rows of every nested range lying wholly before the position. Example:
            // root [0,7] with children [2,4]: position 6 gives 6 - 3 - 0 = 3.
            for (Range r : ranges) {
                if (r.start >= range.start && r.end <= range.end) {
                    if (r.start < position && r.end < position) {
                        offset += r.adapter.getCount();
                    }
                }

            }
            return position - offset - range.start;
        }
    }

    /**
     * Returns a boolean indicating if this element is currently expanded.
     *
     * @param position The position of the element to test.
     * @return {@code true} if {@code position} is expanded, {@code false} otherwise.
     */
    public boolean isExpanded(int position) {
        for (Range r : ranges) {
            // Children always start right after their parent, so an item is expanded exactly when
            // some range starts at position + 1.
            if (r.start - 1 == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find the range holding the children of the expanded element at the position.
     *
     * @param position The position of the expanded element.
     * @return The {@link Range} of the children of {@code position}, or {@code null} if it is not expanded.
     */
    protected Range findChildRange(int position) {
        for (Range range : ranges) {
            if (range.start - 1 == position) {
                return range;
            }
        }
        return null;
    }

    /**
     * start and end are inclusive flattened positions of the rows that adapter supplies.
     */
    static class Range {
        int start;
        int end;
        ITreeAdapter adapter;

        Range(int start, int end, ITreeAdapter adapter) {
            this.start = start;
            this.end = end;
            this.adapter = adapter;
        }
    }
}
