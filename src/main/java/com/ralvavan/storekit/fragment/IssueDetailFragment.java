/*
 * Shows the details of one issue and reloads them whenever subscription or download activity
 * reports back. The issue id comes from the fragment arguments, as in onCreateView, which sets the
 * id, runs the subclass hook and loads once. While resumed, it listens to both services from
 * onCreate. It also starts a subscribe request and a download request with itself as the callback.
 * Every success, error or finish callback ends in refresh. When the kiosk model has an issue base
 * URL, an options item with id 10 lets the user share the current issue.
 */
package com.ralvavan.storekit.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskwidgets.download.DownloadApi;
import com.ralvavan.dp.kioskwidgets.subscription.SubscriptionApi;
import com.ralvavan.framework.utils.graphics.drawable.TintUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;

import es.rba.historianationalgeographic.android.R;

import java.io.Serializable;

public class IssueDetailFragment extends Fragment
	implements SubscriptionApi.SubscriptionCallback, SubscriptionApi.SubscriptionListener,
        DownloadApi.DownloadCompletion, DownloadApi.DownloadListener, Refreshable {

	protected SubscriptionApi kioskController;
	protected DownloadApi controller;
    protected StoreKitIssueDetailView detailView;
    protected String itemId;

    /**
     * @param id an {@link Issue} identifier
     * @return an instance of {@link IssueDetailFragment}
     */
    public static IssueDetailFragment newInstance(String id) {
        IssueDetailFragment fragment = new IssueDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_ITEM_ID", id);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Note the pairing: controller (DownloadApi) comes from getSubscriptionService, and
    	// kioskController (SubscriptionApi) comes from getIssueService.
    	controller = StoreKitApplication.getInstance().getKioskPresentationFactory().getSubscriptionService();
        kioskController = StoreKitApplication.getInstance().getKioskPresentationFactory().getIssueService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // Holder inflation
        View holder = LayoutInflater.from(getActivity()).inflate(getLayoutResId(), container, false);
        detailView = (StoreKitIssueDetailView) holder.findViewById(getDetailViewResId());

        // Issue loading
        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
            String id = getArguments().getString("ARG_FRAGMENT_ITEM_ID");
            // A serialized Issue in the arguments takes precedence over the id string; without
            // one, itemId may be null.
            itemId = item instanceof Issue ? ((Issue)item).getId() : id;
        }

        // Subclass hook; it runs after itemId is set and before the first load.
        onDetailViewCreated(holder);
        refresh();

        return holder;
    }

    protected void onDetailViewCreated(View holder) {
        // Do nothing
    }

    @Override
    public void refresh() {
        // Callbacks can call refresh, so both the id and the view are checked before loading.
        if(!TextUtils.isEmpty(itemId) && detailView != null) {
            detailView.loadIssue(itemId);
        }
    }

    @Override
	public void onResume() {
    	super.onResume();
    	// The casts select which of the implemented interfaces is passed to each call.
    	kioskController.addListener((SubscriptionApi.SubscriptionListener) this);
    	controller.addListener((DownloadApi.DownloadListener) this);
    	// Both requests are started again on every resume, and their callbacks below each call
    	// refresh.
    	kioskController.subscribe((SubscriptionApi.SubscriptionCallback) this);
        controller.requestDownload((DownloadApi.DownloadCompletion) this);
    }
    
    @Override
	public void onPause() {
    	super.onPause();
    	// Only the listeners are removed here; the requests started in onResume are not withdrawn.
    	kioskController.removeListener(this);
    	controller.removeListener(this);
    }

    @Override
    public void onDownloadResult(@Nullable Product2 product, @Nullable String xpId, @NonNull PurchaseState purchaseState) {
        if(PurchaseState.SUCCESS.equals(purchaseState)) {
            refresh();
        }
    }
    @Override
	public void onSubscribed() {
        refresh();
	}
    @Override
    public void onError(ConnectionError connectionError) {
        // An error reloads the view the same way a success does.
        refresh();
    }
    @Override
    public void onDownloadFinished() {
        refresh();
    }
    @Override
    public String getKey() {
        // Example: an itemId of "42" gives "IssueDetailFragment42"; if itemId is null, concat
        // throws a NullPointerException.
        return getClass().getSimpleName().concat(itemId);
    }

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.fragment_storekit_detail_issue;
    }

    @IdRes
    protected int getDetailViewResId() {
        return R.id.fragment_detail_globalview;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // The share item is added only when the kiosk model reports an issue base URL.
        if (StoreKitApplication.getInstance().getKioskModel().hasIssueBaseUrl()) {
            Drawable drawable;
            // From API 21 on, the theme-aware getDrawable overload is used.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = getContext().getResources().getDrawable(R.drawable.ic_share_white_24dp, getActivity().getTheme());
            } else {
                drawable = getContext().getResources().getDrawable(R.drawable.ic_share_white_24dp);
            }

            // When the palette is enabled the icon is used as it is; otherwise it is tinted with
            // the kiosk theme's icon color.
            boolean isPaletteEnable = getContext().getResources().getBoolean(R.bool.app_is_palette_enable);


            // The item id 10 is what onOptionsItemSelected matches.
            menu.add(Menu.NONE, 10, Menu.NONE, "share")
                    .setIcon(isPaletteEnable ? drawable :
                            TintUtils.tint(drawable, StoreKitApplication.getInstance().getKioskTheme().getIconColor()))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares only when the fragment is attached and has an id; super is called in every case
        // and supplies the return value.
        if (item.getItemId() == 10 && getActivity() != null && !TextUtils.isEmpty(itemId)) {
            StoreKitUtils.shareIssueFromKiosk(getActivity(), itemId);
        }

        return super.onOptionsItemSelected(item);
    }
}
