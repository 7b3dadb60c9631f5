package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.store.inapp.InAppBillingManager;
import com.ralvavan.store.inapp.google.GoogleInAppBillManager;
import com.ralvavan.store.inapp.model.RestoredItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 4, restore on Google Play: the one-time and subscription purchases are both asked for, and
 * the app hears once, when both have answered, with every receipt the store holds for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreGoogleRestoreTest {

    @After
    public void forgetOwned() {
        IInAppBillingService.Stub.owned.clear();
    }

    @Test
    public void restoreAnswersOnceWithTheReceiptsOfBothPurchaseKinds() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName playBilling = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(playBilling);
        shadowOf(app.getPackageManager()).addIntentFilterForService(playBilling,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(playBilling, new IInAppBillingService.Unpaid());
        // Only a test marks an item as paid.
        IInAppBillingService.Stub.owned.add("issue_42");

        final List<List<RestoredItem>> answers = new ArrayList<>();
        final List<Integer> failures = new ArrayList<>();
        new GoogleInAppBillManager(app).setRestoreListener(new InAppBillingManager.RestoreListener() {
            @Override
            public void onRestored(List<RestoredItem> restoredItems) {
                answers.add(restoredItems);
            }

            @Override
            public void onRestoreFailed(int errorType, String logs) {
                failures.add(errorType);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(failures.isEmpty());
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).isEmpty());
        for (RestoredItem item : answers.get(0)) {
            assertEquals("issue_42", item.getExtraData());
            assertTrue(item.getReceiptData().contains("\"purchaseToken\":\"issue_42\""));
        }
    }
}
