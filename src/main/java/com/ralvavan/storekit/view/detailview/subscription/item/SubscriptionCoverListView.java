/*
 * Shows a horizontal row of cover cells built from a list of title strings.
 * StoreKitListBuilder.create(this) receives this view as its ListConfig, and createView,
 * createAdapter and createLayoutManager supply the layout, a CellAdapter of SubscriptionCoverView
 * cells and a horizontal LinearLayoutManager. updateModel and setCoverTitles replace the builder's
 * items with one Result per title, then tell the adapter about the removal and the insertion.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.storekit.adapter.CellAdapter;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.view.generic.ListConfig;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionCoverListView extends LinearLayout implements ModelObserver, ListConfig<Result> {

    /**
     * setCoverTitles changes the list from getItems() in place and then notifies getAdapter(), so
     * both come from this builder.
     */
    protected StoreKitListBuilder<Result> listHelper;
    private List<String> coverTitles;

    @Override
    public void updateModel(Object value) {
        // The cast to List is checked at run time, but the element type is not: a list holding
        // non-strings fails only in the loop of setCoverTitles.
        setCoverTitles((List<String>)value);
    }

    public SubscriptionCoverListView(final Context context) {
        super(context);
        init();
    }

    protected void init()
    {
        // Runs from the constructor, so listHelper is set before any setCoverTitles call.
        listHelper = StoreKitListBuilder.create(this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCoverTitles(List<String> value){
        // A null value is ignored and the previous titles stay shown; an empty list removes every
        // cell.
        if(value!=null){
            coverTitles = value;
            // The size is read before clear(), because afterwards it would be 0. For example, 3
            // old titles give notifyItemRangeRemoved(0, 3).
            int listSize = listHelper.getItems().size();
            listHelper.getItems().clear();
            listHelper.getAdapter().notifyItemRangeRemoved(0, listSize);

            List<Result> list = new ArrayList<Result>();
            for(String title: coverTitles) {
                // Each title becomes the second argument of a Result, with null and 0 for the
                // other two.
                list.add(new Result(null, title, 0));
            }

            listHelper.getItems().addAll(list);
            listHelper.getAdapter().notifyItemRangeInserted(0, list.size());
        }
    }

    @Override
    public View createView() {

        // With a root and attachToRoot true, inflate returns the root, so the returned view is
        // this layout.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.subscription_cover_list_view, this, true);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(getResources().getDrawable(R.drawable.subscription_item_simple));
        } else {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.subscription_item_simple));
        }

        setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public RecyclerView.Adapter createAdapter(final List<Result> items) {
        return new CellAdapter(items, new CellAdapter.ViewHolderFactory() {
            @Override
            public CellAdapter.CellViewHolder createViewHolder(final ViewGroup parent, final int viewType) {
                // viewType is ignored, so every cell is a new SubscriptionCoverView.
                return new CellAdapter.CellViewHolder<SubscriptionCoverView>(new SubscriptionCoverView(getContext()));
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }
}
