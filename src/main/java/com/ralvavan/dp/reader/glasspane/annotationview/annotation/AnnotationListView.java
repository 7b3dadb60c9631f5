/*
 * Shows annotation items in a swipe-undo RecyclerView whose SortedList keeps them ordered by
 * spread and then by page. A divider is drawn under each row, and an optional empty view is shown
 * in place of the list when it holds nothing. Rows of view type 100 are AnnotationItemView2
 * instances wired to the swipe-undo listener. Text filtering works on a snapshot: applyFilter
 * copies the current rows into originalItems before the first non-empty filter, AnnotationFilter
 * selects matching rows off the UI thread, and publishResults swaps the shown rows for the result;
 * an empty filter puts the snapshot back and drops it.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.annotation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.util.SortedList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralvavan.dp.reader.glasspane.annotationview.AnnotationDividerDecoration;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.dp.reader.widget.recyclerview.RecyclerItem;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-undo list of annotations that can be filtered by text.
 */
public class AnnotationListView extends SwipeUndoRecyclerView<RecyclerItem>
    implements Filterable {

    // filter private members
    private AnnotationFilter filter;

    /**
     * In order to keep that list of items which was not filtered
     */
    protected List<RecyclerItem> originalItems;

    /**
     * Last key given to applyFilter.
     */
    private String filterText;

    /**
     * Shown instead of the recycler view when there are no items; while it is null, onDataChanged
     * changes nothing.
     */
    private View emptyView2;

    public AnnotationListView(Context context) {
        super(context);
    }

    public AnnotationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnotationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnnotationListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setup() {
        super.setup();
        recyclerView.addItemDecoration(new AnnotationDividerDecoration(getContext()));
    }

    @Override
    protected SortedList<RecyclerItem> createItemList() {
        // Rows sort ascending by spread number, then page number; e.g. spread 3 page 2 against
        // spread 3 page 5 gives -3, placing the first row earlier, and spread 4 against spread 1
        // gives 3.
        return new SortedList<RecyclerItem>(RecyclerItem.class, new SortedList.Callback<RecyclerItem>() {
            @Override
            public int compare(RecyclerItem o1, RecyclerItem o2) {

                AnnotationItem annotationItem1 = (AnnotationItem) o1.getData();
                AnnotationItem annotationItem2 = (AnnotationItem) o2.getData();

                // A null annotation, a null location on the second item, or a location that is not
                // a PagePositionLocation (a null first location fails instanceof too) makes the
                // pair compare as equal.
                if (annotationItem1.getAnnotation() != null
                        && annotationItem2.getAnnotation() != null
                        && annotationItem2.getAnnotation().getLocation() != null) {

                    if (!(annotationItem1.getAnnotation().getLocation() instanceof PagePositionLocation)) {
                        return 0;
                    }
                    if (!(annotationItem2.getAnnotation().getLocation() instanceof PagePositionLocation)) {
                        return 0;
                    }

                    PagePositionLocation annotationPageLocation1 = (PagePositionLocation) annotationItem1.getAnnotation().getLocation();
                    PagePositionLocation annotationPageLocation2 = (PagePositionLocation) annotationItem2.getAnnotation().getLocation();

                    int minuend = annotationPageLocation1.getNumSpread() - annotationPageLocation2.getNumSpread();

                    if (minuend == 0) {
                        return annotationPageLocation1.getNumPage() - annotationPageLocation2.getNumPage();
                    }
                    return minuend;
                }
                return 0;


            }

            // Each SortedList change is forwarded to the matching adapter range notification, so
            // only the affected rows are rebound.
            @Override
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                adapter.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(RecyclerItem oldItem, RecyclerItem newItem) {
                // Always false, so updateItemAt on an existing item always reports a change and
                // its row is rebound.
                return false;
            }

            @Override
            public boolean areItemsTheSame(RecyclerItem item1, RecyclerItem item2) {
                // Row identity is AnnotationItem equality; SortedList uses it to find an item in
                // indexOf and to spot an item already in the list.
                return ((AnnotationItem) item1.getData()).equals((AnnotationItem) item2.getData());
            }

        });
    }

    @Override
    protected GenericRecyclerAdapter.ViewHolderFactory createViewHolderFactory() {
        return new GenericRecyclerAdapter.ViewHolderFactory() {

            @Override
            public GenericRecyclerAdapter.GenericViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Only view type 100 is known; any other type yields a null holder.
                GenericRecyclerAdapter.GenericViewHolder viewHolder = null;
                switch (viewType) {
                    case 100:
                        // swipeUndoListenerWrapper becomes the row's controller and receives its
                        // tap notifications.
                        viewHolder = new GenericRecyclerAdapter.GenericViewHolder<>(new AnnotationItemView2(getContext(), swipeUndoListenerWrapper));
                        break;
                    default:
                        break;
                }
                return viewHolder;
            }

        };
    }

    /**
     * Notifies the adapter that all items changed.
     */
    public void initSwipeUndo() {
        // Rebinds every current row, from position 0 up to the adapter's item count.
        final int count = getAdapter().getItemCount();
        adapter.notifyItemRangeChanged(0, count);
    }

    @Override
    public void onDataChanged() {
        if (emptyView2 != null) {
            // Zero items hides the list and shows the empty view; any positive count does the
            // reverse.
            if (adapter.getItemCount() <= 0) {
                recyclerView.setVisibility(GONE);
                emptyView2.setVisibility(VISIBLE);
            } else if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(VISIBLE);
                emptyView2.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setEmptyView(View emptyView) {
        // Only stores the view; its visibility is applied at the next onDataChanged.
        emptyView2 = emptyView;
    }

    @Override
    protected TextView getTextFromEmptyView() {
        return null;
    }

    /**
     * Replaces every row with the given items.
     */
    public void setItems(List<RecyclerItem> items) {
        // replaceAll goes through the SortedList, so the new rows are sorted and the adapter is
        // notified through the callback above; the empty view is then refreshed.
        adapter.items.replaceAll(items);
        onDataChanged();
    }

    public void clearItems() {
        adapter.items.clear();
        onDataChanged();
    }

    /**
     * Rebinds the row of the item (found through areItemsTheSame); an item not in the list is
     * ignored.
     */
    public void updateItem(RecyclerItem item) {
        int index = adapter.items.indexOf(item);
        if (index != SortedList.INVALID_POSITION) {
            adapter.items.updateItemAt(index, item);
        }
    }

    public void applyFilter(String filter) {
        filterText = filter;
        // The snapshot is taken here on the calling thread only when none exists and the filter is
        // non-empty, so later filters keep narrowing the same original rows rather than the
        // filtered ones. Example: rows A, B and C with key ro snapshot all three, and a following
        // key rom still filters A, B and C.
        if (originalItems == null && !TextUtils.isEmpty(filterText)) {
            // we keep the first list unfiltered on the UI thread, before the worker reads it
            List<RecyclerItem> snapshot = new ArrayList<>();
            int itemsCount = adapter.items.size();
            for (int i = 0; i < itemsCount; i++) {
                snapshot.add((RecyclerItem) adapter.items.get(i));
            }
            originalItems = snapshot;
        }
        // Filtering runs asynchronously; results arrive later in publishResults.
        getFilter().filter(filterText);
    }

    @Override
    public Filter getFilter() {
        // One AnnotationFilter is created lazily and reused.
        if (filter == null) {
            filter = new AnnotationFilter();
        }
        return filter;
    }

    /**
     * Tells whether the text, title or note of the item's annotation contains the filter key, ignoring case.
     */
    private boolean matchesFilter(RecyclerItem item, CharSequence filterKey) {
        IAnnotation annotation = ((AnnotationItem)item.getData()).getAnnotation();
        String extractedText = annotation.getText();
        String bookmarkTitle = annotation.getTitle();
        String bookmarkNote = annotation.getNote();

        // Matching is a lowercase substring test on the text, title or note; e.g. key Rome matches
        // a note visit rome, while an item with none of the three set never matches.
        String filterText = filterKey.toString().toLowerCase();
        return (!TextUtils.isEmpty(extractedText) && extractedText.toLowerCase().contains(filterText))
                || (!TextUtils.isEmpty(bookmarkTitle) && bookmarkTitle.toLowerCase().contains(filterText))
                    || (!TextUtils.isEmpty(bookmarkNote) && bookmarkNote.toLowerCase().contains(filterText))
                    ;
    }

    public class AnnotationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterKey) {

            FilterResults results = new FilterResults();

            // Nothing entered : we put the original list into the results
            if (filterKey == null || filterKey.length() == 0) {
                results.values = originalItems;
                results.count = originalItems != null ? originalItems.size() : 0;
            } else {
                // with filterKey : we filter the original list depending of the filter
                if (originalItems == null) {
                    // we keep the first list unfiltered to use it in other filtering
                    originalItems = new ArrayList<>();
                    int itemsCount = adapter.items.size();
                    for (int i = 0; i < itemsCount; i++) {
                        originalItems.add((RecyclerItem) adapter.items.get(i));
                    }
                }

                List<RecyclerItem> filteredList = new ArrayList<>();
                for (RecyclerItem item : originalItems) {
                    if (matchesFilter(item, filterKey)) {
                        // if the item matches the filter, we add it to the list
                        filteredList.add(item);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence filterKey, FilterResults results) {
            // publishResults runs on the UI thread.
            List<RecyclerItem> list = (List) results.values;

            if (list != null) {
                // Every snapshot row is removed before the result rows are added back; a null
                // list, from an empty key with no snapshot, leaves the rows untouched.
                AnnotationListView.super.removeItems(originalItems);
                if (filterKey == null || filterKey.length() == 0) {
                    // An empty key ends filtering: the snapshot is dropped once restored, and the
                    // next non-empty filter takes a fresh one. Example: with snapshot A, B and C
                    // and key x showing only B, an empty key removes A, B and C and adds all three
                    // back.
                    originalItems = null;
                }
                AnnotationListView.super.addItems(list);
            }

        }
    }

}
