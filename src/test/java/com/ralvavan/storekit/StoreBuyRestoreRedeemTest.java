package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.afdptemplatemodule.ui.redeem.RedeemDialogPresenter;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.StringListener;
import com.ralvavan.dp.kioskkit.callback.TextListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.ProductPrice;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.resources.AppResources;
import com.ralvavan.storekit.controller.callback.restore.RestoreListener;
import com.ralvavan.storekit.controller.impl.restore.RestoreController;
import com.ralvavan.storekit.controller.impl.restore.RestoreResult;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 4 through the app's own paths, with Google Play's unpaid billing stand-in and the server
 * stand-in: buying an issue, restoring purchases, redeeming a voucher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class StoreBuyRestoreRedeemTest {

    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = StoreSetup.start();
        Application app = StoreKitApplication.getInstance();
        ComponentName playBilling = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(playBilling);
        shadowOf(app.getPackageManager()).addIntentFilterForService(playBilling,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(playBilling, new IInAppBillingService.Unpaid());
    }

    @After
    public void stop() {
        IInAppBillingService.Stub.paid.clear();
        IInAppBillingService.Stub.owned.clear();
        server.stop();
    }

    @Test
    public void buyingAnIssueStaysLockedUnpaidAndAPaidReceiptGoesToTheServer() {
        StoreKitApplication app = StoreKitApplication.getInstance();
        Issue issue = new Issue();
        issue.setId("sample");
        issue.setTitleBundleId("history");
        issue.setSku(new ProductPrice.ProductPriceBuilder("issue_42").build());
        KioskKitController.getInstance(app).saveIssue(issue, false);
        IssueKiosk kiosk = new IssueKiosk(issue);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<ConnectionError> errors = buy(activity, kiosk);
        assertEquals(ConnectionError.ErrorCode.UserCancelNoError, errors.get(0).getErrorCode());
        assertFalse(kiosk.isAcquired());
        assertFalse(server.getOperations().contains("issue/add"));

        // Only a test marks a buy paid: the store's receipt then goes to the server, whose
        // refusal keeps the issue locked (the purchase check stays in force).
        IInAppBillingService.Stub.paid.add("issue_42");
        errors = buy(activity, kiosk);
        assertTrue(server.getOperations().contains("issue/add"));
        assertFalse(ConnectionError.isNoError(errors.get(0)));
        assertFalse(kiosk.isAcquired());
        assertFalse(KioskKitController.getInstance(app).getIssueById("sample").isAcquired());
    }

    private List<ConnectionError> buy(Activity activity, IssueKiosk kiosk) {
        final List<ConnectionError> errors = new ArrayList<>();
        StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService().purchaseIssueWithCallback(activity, kiosk,
                SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormat.AVEMAG, new TextListener() {
                    @Override
                    public void onSuccess(String id, String message) {
                        errors.add(ConnectionError.noError);
                    }

                    @Override
                    public void onError(String id, ConnectionError error, boolean alreadyBought) {
                        errors.add(error);
                    }
                });
        StoreSetup.await(() -> !errors.isEmpty());
        return errors;
    }

    @Test
    public void restoreSendsTheOwnedReceiptToTheServerAndTellsItsListener() {
        IInAppBillingService.Stub.owned.add("issue_42");
        final List<Integer> counts = new ArrayList<>();
        final List<RestoreResult> results = new ArrayList<>();
        new RestoreController().restorePurchases(new RestoreListener() {
            @Override
            public void onRestoreResult(RestoreResult result) {
                results.add(result);
            }

            @Override
            public void onRestoreComplete(boolean hasIssueToRestore, int indexOfIssue, int totalOfIssue) {
            }

            @Override
            public void onCount(int count) {
                counts.add(count);
            }
        });
        StoreSetup.await(() -> !results.isEmpty());

        assertTrue(counts.contains(2));
        assertTrue(server.getOperations().contains("purchase/restore"));
        assertEquals(RestoreResult.GENERIC_ERROR, results.get(0));
        assertFalse(KioskKitController.getInstance(StoreKitApplication.getInstance()).isRestoring());
    }

    @Test
    public void voucherRefusalReachesTheUserAsTheServersMessage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<ConnectionError> errors = new ArrayList<>();
        new RedeemDialogPresenter().showRedeemDialogWithCallback(activity.getSupportFragmentManager(), null,
                new StringListener() {
                    @Override
                    public void onString(String value) {
                    }

                    @Override
                    public void onStringError(String key, ConnectionError error) {
                        errors.add(error);
                    }
                });
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("redeem");
        ((TextView) dialog.getDialog().findViewById(AppResources.Ids.redeemCodeEditText)).setText("WELCOME-2026");
        dialog.getDialog().findViewById(AppResources.Ids.redeemValidateTextView).performClick();
        StoreSetup.await(() -> !errors.isEmpty());

        assertTrue(server.getOperations().contains("voucher/redeem"));
        TextView errorView = (TextView) dialog.getDialog().findViewById(AppResources.Ids.redeemErrorTextView);
        // The server cannot read the code from the app's encoded payload: its refusal is shown with
        // the error code's own message.
        assertEquals(ConnectionError.ErrorCode.MissingFieldsError, errors.get(0).getErrorCode());
        assertFalse(errorView.getText().toString().isEmpty());
        assertEquals(errors.get(0).getDescription(), errorView.getText().toString());
    }
}
