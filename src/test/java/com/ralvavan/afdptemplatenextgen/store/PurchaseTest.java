package com.ralvavan.afdptemplatenextgen.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.RequestQueue;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.TestNextGenApplication;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionItemView;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * Job 4 from the home: buy an issue from its detail (at the store's price), restore (an issue and a
 * subscription) from the settings, redeem a voucher from the drawer. The device's Play Store answers with the billing stand-in (unpaid); only these
 * tests mark an item paid or owned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PurchaseTest {

    private static final String SILK_ROAD = "The silk road";
    private static final String DOWNLOAD = "Issue detail download text";
    private static final String SUBSCRIBE = "Issue detail subscribe to text";
    private static final String SUBSCRIBER = "Issue detail subscription subscriber text";

    private ContentServer server;

    @Before
    public void playStoreInstalled() throws Exception {
        installPlayStore();
        server = AppStart.server();
    }

    /** The Play store's billing service as a device has it: the billing stand-in, unpaid. */
    public static void installPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName playBilling = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(playBilling);
        shadowOf(app.getPackageManager()).addIntentFilterForService(playBilling,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(playBilling, new IInAppBillingService.Unpaid());
    }

    @After
    public void nothingPaid() {
        IInAppBillingService.Stub.paid.clear();
        IInAppBillingService.Stub.owned.clear();
    }

    @Test
    public void buyUnpaidStaysLockedAndPaidSendsItsReceiptWhichUnlocks() throws Exception {
        Activity detail = IssueScreens.detail(AppStart.home(), SILK_ROAD);
        // The store's price of the issue's sku (the billing stand-in's data).
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Collections.singletonList("Buy $3.99")));
        IssueScreens.tap(detail, "Buy $3.99");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestNextGenApplication.finishRequests();
        assertEquals(Collections.singletonList("Buy $3.99"), IssueScreens.buttons(detail));
        assertFalse(server.getOperations().contains("issue/add"));

        IInAppBillingService.Stub.paid.add("issue.history.2");
        IssueScreens.tap(detail, "Buy $3.99");
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Collections.singletonList(DOWNLOAD)));
        assertTrue(server.getOperations().contains("issue/add"));
    }

    @Test
    public void restoreFromSettingsSendsTheStoreReceiptsWhichUnlock() throws Exception {
        Activity home = AppStart.home();
        AlertDialog nothingOwned = restoreFromSettings(home);
        assertFalse(server.getOperations().contains("purchase/restore"));
        assertFalse(nothingOwned.findViewById(R.id.restore_message_error).isShown());

        // The title's detail is open while the purchases are restored; its subscription row shows
        // the store's price.
        Activity subscribed = IssueScreens.detail(home, "Wolves of the north");
        AppStart.await(() -> IssueScreens.buttons(subscribed).equals(Arrays.asList("Buy $4.49", SUBSCRIBE)));
        assertEquals("$34.99", subscriptionPrice(subscribed));
        IInAppBillingService.Stub.owned.add("issue.history.2");
        IInAppBillingService.Stub.owned.add("sub.nature.year");
        AlertDialog restored = restoreFromSettings(home);
        assertTrue(server.getOperations().contains("purchase/restore"));
        assertFalse(restored.findViewById(R.id.restore_message_error).isShown());
        // The restored subscription is kept as a bought one is: the open detail shows it, and its
        // title's issue is taken with it.
        AppStart.await(() -> IssueScreens.buttons(subscribed).contains(SUBSCRIBER));
        IssueScreens.tap(subscribed, "Buy $4.49");
        AppStart.await(() -> IssueScreens.buttons(subscribed).get(0).equals(DOWNLOAD));
        Activity detail = IssueScreens.detail(home, SILK_ROAD);
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Collections.singletonList(DOWNLOAD)));
    }

    /** Taps the detail's Subscribe and returns the price of the first row of the title's subscriptions. */
    private static String subscriptionPrice(Activity detail) {
        IssueScreens.tap(detail, SUBSCRIBE);
        Activity subscriptions = AppStart.next(detail);
        View screen = subscriptions.getWindow().getDecorView();
        AppStart.await(() -> ReaderScreen.find(screen, SubscriptionItemView.class) != null);
        String price = ((TextView) ReaderScreen.find(screen, SubscriptionItemView.class).findViewById(R.id.subscription_price)).getText().toString();
        subscriptions.finish();
        return price;
    }

    @Test
    public void redeemShowsTheServersRefusalsAndAKnownCodeUnlocksItsIssue() throws Exception {
        Activity home = AppStart.home();
        Dialog dialog = IssueScreens.redeemDialog(home);
        View validate = dialog.findViewById(R.id.redeemValidateTextView);
        assertFalse(validate.isEnabled());
        // The server refuses an unknown code (602) and a used one (601): the app says so.
        String notValid = home.getString(R.string.dp_connection_error_voucher_not_valid);
        assertEquals(notValid, refusal(dialog, "NOPE-0000"));
        assertEquals(notValid, refusal(dialog, "SPENT-0001"));

        ((EditText) dialog.findViewById(R.id.redeemCodeEditText)).setText("WELCOME-2026");
        int sent = server.getOperations().size();
        validate.performClick();
        AppStart.await(() -> !dialog.isShowing());
        // The user's rights are updated (rights/update); the device stays subscribed to pushes.
        AppStart.await(() -> server.getOperations().subList(sent, server.getOperations().size()).contains("rights/update"));
        assertFalse(server.getOperations().subList(sent, server.getOperations().size()).contains("notification/unsubscribe"));
        Activity detail = IssueScreens.detail(home, "Sample issue: the Roman roads");
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Collections.singletonList(DOWNLOAD)));
    }

    @Test
    public void redeemDialogClosedBeforeTheServerAnswersStillTakesTheAnswer() throws Exception {
        Activity home = AppStart.home();
        // A tap outside closes the dialog while the server still checks the code.
        TextView error = closedWhileRedeeming(home, "NOPE-0000").findViewById(R.id.redeemErrorTextView);
        AppStart.await(() -> error.length() > 0);
        int sent = server.getOperations().size();
        closedWhileRedeeming(home, "CLOSED-0004");
        // The code is redeemed all the same: the user's rights are updated.
        AppStart.await(() -> server.getOperations().subList(sent, server.getOperations().size()).contains("rights/update"));
    }

    /**
     * Sends the code from the Redeem dialog and closes it with a tap outside; the connection's
     * queue is held meanwhile, so the answer comes after the dialog has gone.
     */
    private static Dialog closedWhileRedeeming(Activity home, String code) {
        Dialog dialog = IssueScreens.redeemDialog(home);
        ((EditText) dialog.findViewById(R.id.redeemCodeEditText)).setText(code);
        RequestQueue requests = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ConnectionManager.class, "sInstance"), "requestQueue");
        requests.stop();
        dialog.findViewById(R.id.redeemValidateTextView).performClick();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        requests.start();
        return dialog;
    }

    /** Sends the code from the Redeem dialog and returns the error it shows. */
    private static String refusal(Dialog dialog, String code) {
        TextView error = dialog.findViewById(R.id.redeemErrorTextView);
        error.setText("");
        ((EditText) dialog.findViewById(R.id.redeemCodeEditText)).setText(code);
        dialog.findViewById(R.id.redeemValidateTextView).performClick();
        AppStart.await(() -> error.isShown() && error.length() > 0);
        assertTrue(dialog.isShowing());
        return error.getText().toString();
    }

    /** Drawer, Settings, the restore row, Yes; returns the dialog once the restore has ended. */
    private static AlertDialog restoreFromSettings(Activity home) throws Exception {
        IssueScreens.drawer(home, "Settings");
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        AppStart.await(() -> settings.findViewById(R.id.restore_control) != null);
        settings.findViewById(R.id.restore_control).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppStart.await(() -> dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled()
                && !dialog.getButton(Dialog.BUTTON_NEGATIVE).isShown());
        TestNextGenApplication.finishRequests();
        return dialog;
    }
}
