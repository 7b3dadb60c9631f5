/*
 * Shows the user's library and keeps it in step with sync and download events. onCreate takes a
 * settings source, a sync source and a download service from the application factories; onResume
 * starts sync, registers for download results and calls refresh. refresh hides the empty-state
 * view and passes the fragment to libraryController.setSettings as the callback. onResult then
 * either clears the list and shows the empty state, loads one library by id, or reloads. Sync
 * callbacks and successful downloads each call refresh again, and onPause stops sync and
 * unregisters the download listener.
 */
package com.ralvavan.afdptemplatenextgen.library.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.SettingsSource;
import com.ralvavan.afdptemplatenextgen.data.contract.SyncSource;
import com.ralvavan.afdptemplatenextgen.data.KioskListController;
import com.ralvavan.afdptemplatenextgen.library.view.LibraryListView;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.download.DownloadApi;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.fragment.Refreshable;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentModel;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class LibraryFragment extends Fragment implements SyncSource.SyncCallback, KioskListController.ListCallback, DownloadApi.DownloadListener, Refreshable {

    private LibraryListView listView;
    private LastReadListView lastReadView;

    @Nullable
    private SettingsSource libraryController;

    @Nullable
    private SyncSource syncManager;

    @Nullable
    protected DownloadApi issueLoader;

    private BaseListNoContentItemView noContentView;

    @NonNull
    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so onCreate runs only once and the
        // sources and listener registration below are not rebuilt on rotation.
        setRetainInstance(true);
        libraryController = NextGenApplication.getNextGenInstance().getKioskFactory().createTracker();
        syncManager = NextGenApplication.getNextGenInstance().getKioskFactory().createDataProvider();
        // The sync listener is set here once; start() and stop() in onResume and onPause only
        // toggle delivery.
        syncManager.setListener(this);
        issueLoader = StoreKitApplication.getInstance().getKioskPresentationFactory().getSubscriptionService();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.library_fragment, container, false);
        listView = (LibraryListView) view.findViewById(R.id.library_list_view);
        lastReadView = (LastReadListView) view.findViewById(R.id.library_lastread);
        noContentView = (BaseListNoContentItemView) view.findViewById(R.id.no_content_view);

        return view;
    }

    @Override
    public void refresh() {
        // The empty-state view is hidden before each request, and only showError makes it visible
        // again.
        noContentView.setVisibility(View.GONE);
        libraryController.setSettings(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendView("library");
        syncManager.start();
        // Paired with removeListener in onPause, so download results reach the fragment only while
        // it is resumed.
        issueLoader.addListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        syncManager.stop();
        issueLoader.removeListener(this);
    }

    private void showError(@NonNull final ConnectionError error) {
        noContentView.setVisibility(View.VISIBLE);
        NoContentModel noContentModel = new NoContentModel(error);

        // The model is built from the error; only when that error reports no error is the message
        // replaced with the empty-purchases text, so a real error keeps the model's own content.
        if (ConnectionError.isNoError(error)) {
            noContentModel.setMessage(getResources().getString(R.string.afsmt_empty_purchased_content));
        }

        noContentView.bind(noContentModel);
    }

    @Override
    public void onLoaded(@NonNull final UserData data) {
        // Both sync callbacks, loaded user data and a string result, only trigger a new refresh.
        refresh();
    }

    @Override
    public void onString(@Nullable final String s) {
        refresh();
    }

    @Override
    public void onStringError(@Nullable String s, @Nullable ConnectionError error) {

    }

    @Override
    public void onResult(final int option, final List<Title> items, @NonNull final ConnectionError error) {
        // The last-read strip is reset with null on every result; the check covers a result
        // arriving before onCreateView has set the view.
        if(lastReadView != null) {
            lastReadView.loadIssues(null);
        }

        // Null or empty items, or option 2, clear the list and show the empty state; option 1 with
        // a non-null first title loads that title's library by id; anything else reloads. For
        // example, option 1 with items [A, B] calls forLibrary(A.getId()).
        if (items == null || items.isEmpty() || option == 2) {
            listView.clearItems();
            showError(error);

        } else if (items.get(0) != null && 1 == option) {
            listView.new LoadOptions().forLibrary(items.get(0).getId()).withLastRead().execute();

        } else {
            listView.new LoadOptions().reload().withLastRead().execute();
        }
    }

    @Override
    public void onDownloadResult(@Nullable Product2 product, @Nullable String productId, @NonNull PurchaseState state) {
        // Only a successful download state refreshes the list; every other state is ignored.
        if (PurchaseState.SUCCESS.equals(state)) {
            refresh();
        }
    }
}
