/*
 * A registry with one store type initializes and hands back its billing manager through the init
 * listener. That manager then gets a purchase request and a restore listener, and the results
 * arrive through listener callbacks. The test expects no accepted purchase, one failure with error
 * type 0, and an empty list in the latest restore. Idling the main looper once lets posted
 * callbacks run before the checks.
 */
package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.ralvavan.store.inapp.InAppBillingManager;
import com.ralvavan.store.inapp.StoreManagerRegistry;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.RestoredItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: buying and restoring go through the store registry to the store's billing backend,
 * which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    @Test
    public void buyingAnIssueFailsUnpaidAndRestoreFindsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        final List<InAppBillingManager> managers = new ArrayList<>();
        StoreManagerRegistry registry = new StoreManagerRegistry();
        registry.register(StoreManagerRegistry.StoreType.AMAZON);
        registry.initialize(context, new StoreManagerRegistry.StoreInitListener() {
            @Override
            public void onInitResult(InAppBillingManager manager, boolean success) {
                managers.add(manager);
            }
        });
        // The init listener has already run once when initialize returns, so the manager can be
        // used right away.
        assertEquals(1, managers.size());
        InAppBillingManager manager = managers.get(0);

        final List<Integer> failures = new ArrayList<>();
        final List<PurchaseData> accepted = new ArrayList<>();
        manager.requestPurchase("issue_42", InAppBillingManager.ProductType2.inapp, null,
                new InAppBillingManager.PurchaseListener() {
                    @Override
                    public boolean acceptPurchase(PurchaseData purchaseData) {
                        accepted.add(purchaseData);
                        // Returning true would accept the purchase, but the test expects this
                        // method never to be called.
                        return true;
                    }

                    @Override
                    public void onPurchaseFailed(int errorType, String logs, boolean amazonPurchaseFailed) {
                        failures.add(errorType);
                    }
                });

        final List<List<RestoredItem>> restored = new ArrayList<>();
        manager.setRestoreListener(new InAppBillingManager.RestoreListener() {
            @Override
            public void onRestored(List<RestoredItem> restoredItems) {
                restored.add(restoredItems);
            }

            @Override
            public void onRestoreFailed(int errorType, String logs) {
            }
        });
        // Runs callbacks posted to the main looper so that the failure and restore results are
        // delivered before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(accepted.isEmpty());
        assertEquals(1, failures.size());
        assertEquals(0, (int) failures.get(0));
        assertTrue(!restored.isEmpty());
        // Only the last restore delivery is checked, and it must hold no items.
        assertTrue(restored.get(restored.size() - 1).isEmpty());
    }
}
