/*
 * Refreshes the kiosk widget services (issues, categories, subscriptions, products) through the
 * store's service locator. b() posts a refresh to the handler five seconds out. a() cancels any
 * such pending post and instead refreshes when the kiosk controller reports being online and a
 * fresh session fetch reports connected. The handler and its runnable are the only state the two
 * paths share.
 */
package com.ralvavan.storekit.refresh;

import android.os.Handler;

import com.android.a.a_2;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.listener.FlagCallback;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.service.ServiceLocator;
import com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.issues.loader.IssueLoader;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.storekit.StoreKitApplication;

public class KioskRefresher implements a_2.a_3 {

    private final StoreKitApplication store;
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so that thread
     * needs a Looper, and the delayed refresh runs on it.
     */
    private Handler handler = new Handler();

    public KioskRefresher(StoreKitApplication store) {
        this.store = store;
    }

    @Override
    public void a() {
        checkConnectionAndRefresh();
        // Removes only the delayed post made by b(); the refresh started above runs through the
        // session callback instead.
        cancelRefresh();
    }

    @Override
    public void b() {
        scheduleRefresh();
    }

    /**
     * Skipped entirely when the locator is null; each service is also checked for null on its own,
     * so one missing service does not stop the others.
     */
    public void refreshWidgets() {
        ServiceLocator manager = store.getKioskManagerFactory();
        if (manager != null) {
            refreshBanner(manager);
            refreshSlider(manager);
            refreshCounter(manager);
            refreshBadge(manager);
        }
    }

    private void refreshBadge(ServiceLocator manager) {
        IssueLoader productLoader = manager.getProductService();
        if (productLoader != null) {
            productLoader.refresh();
        }
    }

    private void refreshCounter(ServiceLocator manager) {
        IssueSource issueSource = manager.getSubscriptionService();
        if (issueSource != null) {
            issueSource.pause();
            issueSource.refresh();
        }
    }

    private void refreshSlider(ServiceLocator manager) {
        CategoryService categoryService = manager.getCategoryService();
        if (categoryService != null) {
            categoryService.refresh();
            categoryService.release();
        }
    }

    private void refreshBanner(ServiceLocator manager) {
        IssueService issueService = manager.getIssueService();
        if (issueService != null) {
            issueService.refresh();
            issueService.stopDownloads();
        }
    }

    private void scheduleRefresh() {
        // Posting again before the first run queues a second run; cancelRefresh removes every
        // pending copy of this runnable.
        handler.postDelayed(refreshRunnable, 5000);
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshWidgets();
        }
    };

    private void checkConnectionAndRefresh() {
        refreshWhenOnline();
    }

    private boolean hasActiveSession() {
        KioskKitController instance = KioskKitController.peekInstance();
        return instance != null && instance.isOnline();
    }

    private void refreshWhenOnline() {
        if (hasActiveSession()) {
            // The refresh waits for this callback and is skipped when it reports false.
            ConnectionHelper.getInstance(store).fetchSession(new FlagCallback() {
                @Override
                public void onStateChanged(boolean connected) {
                    if (connected) {
                        refreshWidgets();
                    }
                }
            });
        }
    }

}
