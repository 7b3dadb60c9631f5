/*
 * Adapts the kiosk subscription restore flow to the store's own RestoreListener. restorePurchases
 * registers an anonymous kiosk listener that forwards each event: item restores become onCount,
 * progress becomes onRestoreComplete, and the final error code is reduced to a RestoreResult.
 */
package com.ralvavan.storekit.controller.impl.restore;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.subscription.SubscriptionApi;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.callback.restore.RestoreListener;
import com.ralvavan.storekit.controller.service.restore.RestoreService;

import java.util.List;

public class RestoreController implements RestoreService {

    private SubscriptionApi kioskService;

    public RestoreController() {
        // Resolved once at construction, so every later restore and getRestoredIds call uses this
        // same service.
        this.kioskService = StoreKitApplication.getInstance().getKioskPresentationFactory().getIssueService();
    }

    @Override
    public void restorePurchases(final RestoreListener listener) {
        this.kioskService.restore(new com.ralvavan.dp.kioskwidgets.subscription.RestoreListener() {
            @Override
            public void onItemRestored(int indexOfIssue, ConnectionError connectionError) {
                // Only the index is forwarded; the per-item connection error goes no further.
                listener.onCount(indexOfIssue);
            }

            @Override
            public void onRestoreProgress(boolean isCanRestore, int indexOfIssue, int totalOfIssues) {
                // The listener's onRestoreComplete therefore reports progress, while the final
                // outcome reaches it only through onRestoreResult.
                listener.onRestoreComplete(isCanRestore, indexOfIssue, totalOfIssues);
            }

            @Override
            public void onRestoreComplete(ConnectionError connectionError) {
                RestoreResult result;
                // The error object is read without a null check, so the service must always pass
                // one; NoError maps to NO_ERROR, NoTransactionsToRestore to NOTHING_TO_RESTORE,
                // and any other code to GENERIC_ERROR.
                if (connectionError.getErrorCode() == ConnectionError.ErrorCode.NoError) {
                    result = RestoreResult.NO_ERROR;
                } else if (connectionError.getErrorCode() == ConnectionError.ErrorCode.NoTransactionsToRestore) {
                    result = RestoreResult.NOTHING_TO_RESTORE;
                } else {
                    result = RestoreResult.GENERIC_ERROR;
                }
                listener.onRestoreResult(result);
            }
        });
    }

    @Override
    public List<String> getRestoredIds() {
        // Passes the service's restored keys straight through with no conversion.
        return this.kioskService.getRestoredKeys();
    }
}
