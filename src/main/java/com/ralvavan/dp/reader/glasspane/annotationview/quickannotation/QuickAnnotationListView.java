/*
 * Fills a swipe-to-undo recycler with annotation rows. createItemList backs it with a SortedList
 * whose callback forwards every insert, remove, move and change to the adapter.
 * createViewHolderFactory builds an AnnotationItemView2 for view type 100 using the stored reader
 * theme. setup adds a divider decoration between rows, and getTextFromEmptyView finds the label
 * inside the empty-state view.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.quickannotation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.util.SortedList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.glasspane.annotationview.AnnotationDividerDecoration;
import com.ralvavan.dp.reader.model.annotations.AnnotationImpl;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.dp.reader.widget.recyclerview.RecyclerItem;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoRecyclerView;

import es.rba.historianationalgeographic.android.R;

/**
 * Swipe-to-undo list of annotations.
 */
public class QuickAnnotationListView extends SwipeUndoRecyclerView<RecyclerItem> {

    /**
     * Read each time a row view is created, so changing it later only affects rows built
     * afterwards. It must be set before the first row is built, because AnnotationItemView2 reads
     * its primary color right away.
     */
    private UserInterfaceService.Theme readerTheme;

    public QuickAnnotationListView(Context context) {
        super(context);
    }

    public QuickAnnotationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAnnotationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QuickAnnotationListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void setup() {
        super.setup();
        // add horizontal dividing lines
        recyclerView.addItemDecoration(new AnnotationDividerDecoration(getContext(), getResources().getDrawable(R.drawable.quick_annotation_line_divider)));
    }
    @Override
    protected SortedList<RecyclerItem> createItemList() {
        // Each callback notification maps one-to-one onto the matching adapter notify call, so the
        // positions the list reports are used directly as adapter positions.
        return new SortedList<>(RecyclerItem.class, new SortedList.Callback<RecyclerItem>() {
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
            public int compare(RecyclerItem o1, RecyclerItem o2) {
                return defaultCompare(o1, o2);
            }

            // Every pair ranks equal, so no field of the items decides their order in the list.
            public int defaultCompare(RecyclerItem o1, RecyclerItem o2) {
                return 0;
            }

            @Override
            public boolean areContentsTheSame(RecyclerItem oldItem, RecyclerItem newItem) {
                return contentsEqual(oldItem, newItem);
            }

            // Always reports changed contents. When an item matching an existing one is added,
            // SortedList fires onChanged and the row is rebound.
            public boolean contentsEqual(RecyclerItem oldItem, RecyclerItem newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(RecyclerItem item1, RecyclerItem item2) {
                return sameAnnotation(item1, item2);
            }

            // Identity is the equals of the wrapped AnnotationImpl. Data of any other type throws
            // ClassCastException, and null data in item1 throws NullPointerException.
            public boolean sameAnnotation(RecyclerItem item1, RecyclerItem item2) {
                return ((AnnotationImpl) item1.getData()).equals((AnnotationImpl) item2.getData());
            }
        });
    }

    @Override
    protected GenericRecyclerAdapter.ViewHolderFactory createViewHolderFactory() {
        return new GenericRecyclerAdapter.ViewHolderFactory() {
            @Override
            public GenericRecyclerAdapter.GenericViewHolder createViewHolder(ViewGroup parent, int viewType) {
                GenericRecyclerAdapter.GenericViewHolder holder = null;
                // Only view type 100 yields a holder and any other type returns null. The row gets
                // swipeUndoListenerWrapper as its undo controller.
                switch (viewType) {
                    case 100:
                        holder = new GenericRecyclerAdapter.GenericViewHolder<>(new AnnotationItemView2(getContext(), swipeUndoListenerWrapper, readerTheme));
                        break;
                }
                return holder;
            }
        };
    }

    @Override
    protected TextView getTextFromEmptyView() {
        // Returns the first child only when the empty view is a ViewGroup whose child at index 0
        // is a TextView. An empty ViewGroup gives null from getChildAt, which fails the instanceof
        // check, so the method returns null.
        if(emptyView instanceof ViewGroup) {
            View childAt = ((ViewGroup) emptyView).getChildAt(0);
            if (childAt instanceof TextView) {
                return (TextView) childAt;
            }
        }

        return null;
    }

    public void setReaderTheme(UserInterfaceService.Theme readerTheme) {
        this.readerTheme = readerTheme;
    }
}
