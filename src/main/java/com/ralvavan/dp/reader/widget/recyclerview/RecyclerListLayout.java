/*
 * Base FrameLayout that inflates a layout holding a RecyclerView and gives it a layout manager
 * plus a GenericRecyclerAdapter over a SortedList from the subclass. Item changes go to that
 * adapter. setup runs inside the constructors, so the create hooks and onPreSetup/onPostSetup run
 * before any subclass constructor body and before subclass field initialisers. addItems, addItem,
 * removeItem and removeItemForView call onDataChanged afterwards, while removeItems and appendItem
 * do not.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

/**
 * Base layout holding a RecyclerView backed by a GenericRecyclerAdapter.
 */
public abstract class RecyclerListLayout<T extends RecyclerItem> extends FrameLayout {


    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected GenericRecyclerAdapter adapter;



    public RecyclerListLayout(Context context) {
        this(context, null);
    }


    public RecyclerListLayout(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }


    public RecyclerListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }


    /**
     * The API 21 constructor also runs setup.
     */
    @TargetApi(21)
    public RecyclerListLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }


    protected void setup() {
        // Attaching to this layout makes the inflated views its children, which findViewById below
        // relies on.
        LayoutInflater.from(getContext()).inflate(getCustomLayoutResource(), this, true);
        // The layout resource must contain a RecyclerView with id recycler_view.
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(isFixedSize());

        // Kept in a field so attachAdapter can restore the same manager.
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        // onPreSetup runs after the layout manager is set but before the adapter exists, so
        // adapter is still null there.
        onPreSetup();
        adapter = new GenericRecyclerAdapter<>(createItemList(), createViewHolderFactory());
        recyclerView.setAdapter(adapter);
        onPostSetup();
    }

    protected int getCustomLayoutResource() {
        return R.layout.view_generic_list;
    }

    protected boolean isFixedSize() {
        return true;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Predictive item animations are turned off for this default manager.
        return new LinearLayoutManager(getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
    }

    protected void onPreSetup() { }

    protected void onPostSetup() { }


    protected void onDataChanged() { }


    protected abstract GenericRecyclerAdapter.ViewHolderFactory createViewHolderFactory();


    protected abstract SortedList<T> createItemList();


    public void detachAdapter() {
        // Unsets both on the RecyclerView while the fields keep them, so attachAdapter restores
        // the same manager and adapter with their items.
        recyclerView.setLayoutManager(null);
        recyclerView.setAdapter(null);
    }


    public void attachAdapter() {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Method to add a list of items to the RecyclerView
     */
    public void addItems(List<T> list) {
        adapter.addItems(list);
        onDataChanged();
    }


    public void removeItems(List<T> items) {
        adapter.removeItems(items);
    }


    public void addItem(T item) {
        adapter.addItem(item);
        onDataChanged();
    }


    public void removeItem(T item) {
        adapter.removeItem(item);
        onDataChanged();
    }


    public void appendItem(T item) {
        adapter.appendItem(item);
    }


    public void removeItemForView(View v) {
        // The layout position of v is used as the index into the sorted list, so v must be a row
        // view of this RecyclerView.
        int position = recyclerView.getChildLayoutPosition(v);
        adapter.removeItemAt(position);
        onDataChanged();
    }
}
