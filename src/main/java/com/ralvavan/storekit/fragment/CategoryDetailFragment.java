/*
 * Shows the details of one category and reloads them after any successful download result. The
 * category id comes from the fragment arguments. A serialized Category stored under
 * "ARG_FRAGMENT_ITEM" takes precedence over the plain id string under "ARG_FRAGMENT_ITEM_ID".
 * onCreateView sets that id and runs the first load. onResume and onPause add and remove this
 * fragment as a listener on the controller obtained in onCreate, so download results reach it only
 * while it is resumed.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskwidgets.download.DownloadApi;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;

import es.rba.historianationalgeographic.android.R;

import java.io.Serializable;

public class CategoryDetailFragment extends Fragment implements DownloadApi.DownloadListener, Refreshable {

	protected DownloadApi controller;
    protected StoreKitCategoryDetailView detailView;
    protected String itemId;
	
    /**
     * @param id an {@link Category} identifier
     * @return an instance of {@link CategoryDetailFragment}
     */
    public static CategoryDetailFragment newInstance(String id) {
        // Only the id string is stored here, so a fragment made this way always takes its id from
        // "ARG_FRAGMENT_ITEM_ID".
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_ITEM_ID", id);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Fetched in onCreate so that it already exists when onResume registers the listener.
    	controller = StoreKitApplication.getInstance().getKioskPresentationFactory().getSubscriptionService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Holder inflation
        View holder = LayoutInflater.from(getActivity()).inflate(getLayoutResId(), container, false);
        // The layout returned by getLayoutResId must contain a StoreKitCategoryDetailView under
        // getDetailViewResId, or this cast fails.
        detailView = (StoreKitCategoryDetailView) holder.findViewById(getDetailViewResId());

        // Category loading
        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
            String id = getArguments().getString("ARG_FRAGMENT_ITEM_ID");
            // Example: with a Category of id "c1" and an id string "c2", itemId becomes "c1";
            // without a Category it becomes "c2", which may be null.
            itemId = item instanceof Category ? ((Category)item).getId() : id;
        }
        refresh();

        return holder;
    }

    @Override
    public void refresh() {
        // A null or empty id skips loading, so a fragment without arguments leaves the detail view
        // unloaded.
        if(!TextUtils.isEmpty(itemId)) {
            detailView.loadCategory(itemId);
        }
    }

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.fragment_storekit_detail_category;
    }

    @IdRes
    protected int getDetailViewResId() {
        return R.id.fragment_detail_globalview;
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	// Paired with removeListener in onPause, so the controller does not keep notifying a
    	// paused fragment.
    	controller.addListener(this);
    }
    
    @Override
	public void onPause() {
    	super.onPause();
    	controller.removeListener(this);
    }
    @Override
    public void onDownloadResult(@Nullable Product2 product, @Nullable String xpId, @NonNull PurchaseState purchaseState) {
	    // Only a SUCCESS state reloads; any other state leaves the shown category as it is.
	    if(!TextUtils.isEmpty(itemId) && detailView != null) {
	        if(PurchaseState.SUCCESS.equals(purchaseState)) {
	            detailView.loadCategory(itemId);
	        }
	    }
    }
}
