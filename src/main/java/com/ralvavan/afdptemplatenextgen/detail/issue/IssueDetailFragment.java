/*
 * Shows the detail of one issue through the base store fragment, using this app's layout and
 * detail view id. Once the detail view exists, a data provider is made from the app's kiosk
 * factory and given a callback that reloads the issue by itemId after each load or string result.
 * The provider is started in onResume and stopped in onPause. Each resume also sends one analytics
 * view, named either from an Issue found in the arguments or from text resolved by id.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.SyncSource;
import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.util.resolver.ThumbnailResolver;

import es.rba.historianationalgeographic.android.R;

import java.io.Serializable;

public class IssueDetailFragment extends com.ralvavan.storekit.fragment.IssueDetailFragment {

    /**
     * Created in onDetailViewCreated. onResume and onPause use it without a null check, so both
     * rely on that callback having run first.
     */
    private SyncSource _dataManager;
    protected ThumbnailResolver itemLoader;

    /**
     * Only the id is stored, under "ARG_FRAGMENT_ITEM_ID", and nothing goes under
     * "ARG_FRAGMENT_ITEM". A fragment made here therefore tracks its view through the resolver
     * branch of trackView.
     */
    public static IssueDetailFragment newInstance3(String id) {
        IssueDetailFragment fragment = new IssueDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_ITEM_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // trackView runs from onResume, which follows onCreate, so the resolver is set before it
        // is used.
        itemLoader = new ThumbnailResolver();
    }

    @Override
    protected void onDetailViewCreated(View view) {
        super.onDetailViewCreated(view);
        // A new provider is made each time the detail view is created, and its listener is set
        // before start() is called in onResume.
        _dataManager = NextGenApplication.getNextGenInstance().getKioskFactory().createDataProvider();
        _dataManager.setListener(new SyncSource.SyncCallback() {
            @Override
            public void onLoaded(UserData userData) {
                // The detail view can be gone when a callback arrives, and then the reload is
                // skipped.
                if (detailView != null) {
                    detailView.loadIssue(itemId);
                }
            }

            @Override
            public void onStringError(String requestName, ConnectionError connectionError) {

            }

            @Override
            public void onString(String data) {
                // Receiving raw data triggers the same reload of itemId as a completed load.
                if (detailView != null) {
                    detailView.loadIssue(itemId);
                }
            }
        });
    }

    @Override
    protected
    @LayoutRes
    int getLayoutResId() {
        return R.layout.issue_detail_fragment;
    }

    @Override
    protected
    @IdRes
    int getDetailViewResId() {
        return R.id.issue_detail_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stop() in onPause, so the provider's work is bounded by the resumed period.
        _dataManager.start();
        // Runs on every resume, so coming back to the fragment sends the view again.
        trackView();
    }

    @Override
    public void onPause() {
        super.onPause();
        _dataManager.stop();
    }

    private void trackView() {
        Serializable itemSerializable = null;
        if (getArguments() != null) {
            itemSerializable = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
        }

        // Example: an Issue with title name "T" and name "N" sends "issue_T_N".
        if (itemSerializable != null && itemSerializable instanceof Issue) {
            TemplateApplication.getTemplateInstance()
                    .getFactory().getAnalytics().sendView("issue_" + ((Issue) itemSerializable).getTitleName()
                    + "_" + ((Issue) itemSerializable).getName());
        } else {
            // With no Issue in the arguments, the name comes asynchronously from resolving itemId
            // as an Issue, and the view sent is "issue_" plus the resolved text.
            itemLoader.resolve(itemId, Issue.class, new ThumbnailResolver.TextCallback() {
                @Override
                public void onResolved(String text) {
                    TemplateApplication.getTemplateInstance()
                            .getFactory().getAnalytics().sendView("issue_" + text);
                }
            });
        }
    }
}
