package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.store.inapp.InAppBillingManager;
import com.ralvavan.store.inapp.google.GoogleInAppBillManager;
import com.ralvavan.store.inapp.model.PurchaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 4 on Google Play: the purchase request reaches the store's billing service once it is bound,
 * and a purchase the store does not complete is reported as cancelled, with nothing accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreGooglePurchaseTest {

    @Test
    public void unpaidPurchaseIsReportedCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's Play Store answers the billing bind with the unpaid billing stand-in.
        ComponentName playBilling = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(playBilling);
        shadowOf(app.getPackageManager()).addIntentFilterForService(playBilling,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(playBilling, new IInAppBillingService.Unpaid());

        final List<Integer> failures = new ArrayList<>();
        final List<PurchaseData> accepted = new ArrayList<>();
        new GoogleInAppBillManager(app).requestPurchase("issue_42", InAppBillingManager.ProductType2.inapp, null,
                new InAppBillingManager.PurchaseListener() {
                    @Override
                    public boolean acceptPurchase(PurchaseData purchaseData) {
                        accepted.add(purchaseData);
                        return true;
                    }

                    @Override
                    public void onPurchaseFailed(int errorType, String logs, boolean amazonPurchaseFailed) {
                        failures.add(errorType);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(accepted.isEmpty());
        assertEquals(1, failures.size());
        assertEquals(3, (int) failures.get(0));
    }
}
