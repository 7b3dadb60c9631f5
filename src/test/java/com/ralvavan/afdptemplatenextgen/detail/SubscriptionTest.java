package com.ralvavan.afdptemplatenextgen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.store.PurchaseTest;
import com.ralvavan.afdptemplatenextgen.TestNextGenApplication;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.storekit.view.automatic.SubscriptionAutomaticView;
import com.ralvavan.storekit.view.detailview.subscription.NewSubscriptionActivity;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionItemView;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Buy a subscription (job 4) from an issue's detail, as a user does: its Subscribe button opens
 * the title's subscriptions (from the title's reply); the Play Store answers unpaid, so nothing is
 * granted; once paid, the receipt goes to the server and the title's issue is taken with it. The
 * store's subscription element opens its products (by sku, from the server) too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SubscriptionTest {

    private static final String SUBSCRIBE = "Issue detail subscribe to text";
    private static final String SUBSCRIBER = "Issue detail subscription subscriber text";

    @Before
    public void playStore() {
        PurchaseTest.installPlayStore();
    }

    @After
    public void forgetPaid() {
        IInAppBillingService.Stub.paid.clear();
    }

    @Test
    public void subscribeFromTheIssueDetailUnlocksTheTitlesIssueOncePaid() throws Exception {
        Activity detail = IssueScreens.detail(AppStart.home(), "Wolves of the north");
        ContentServer server = AppStart.server();
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Arrays.asList("Buy $4.49", SUBSCRIBE)));
        IssueScreens.tap(detail, SUBSCRIBE);
        Activity subscriptions = AppStart.next(detail);
        assertTrue(subscriptions instanceof NewSubscriptionActivity);
        View screen = subscriptions.getWindow().getDecorView();
        AppStart.await(() -> ReaderScreen.find(screen, SubscriptionItemView.class) != null);
        assertTrue(AppStart.texts(screen).contains(SUBSCRIBE));

        // Unpaid: the store cancels, nothing goes to the server, and the issue stays to buy.
        int before = server.getOperations().size();
        ReaderScreen.find(screen, SubscriptionItemView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IssueScreens.tap(detail, "Buy $4.49");
        shadowOf(Looper.getMainLooper()).idle();
        TestNextGenApplication.finishRequests();
        List<String> unpaid = server.getOperations().subList(before, server.getOperations().size());
        assertFalse(unpaid.contains("title/subscribe") || unpaid.contains("issue/selectIssue"));
        assertEquals("Buy $4.49", IssueScreens.buttons(detail).get(0));

        // Paid: the server reads the receipt; the title's issue is then taken with the subscription.
        IInAppBillingService.Stub.paid.add("sub.nature.year");
        ReaderScreen.find(screen, SubscriptionItemView.class).performClick();
        AppStart.await(() -> AppStart.texts(screen).contains(SUBSCRIBER));
        subscriptions.finish();
        // The store's refresh after the subscription is kept before the next tap (an issue list
        // answered before the take but kept after it would show the issue to buy again).
        TestNextGenApplication.finishRequests();
        TestNextGenApplication.finishBackgroundTasks();
        IssueScreens.tap(detail, "Buy $4.49");
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Arrays.asList("Issue detail download text", SUBSCRIBER)));
        List<String> paid = server.getOperations().subList(before, server.getOperations().size());
        assertTrue(paid.contains("title/subscribe") && paid.contains("issue/selectIssue"));
    }

    @Test
    public void theStoresSubscriptionElementListsItsProductsFromTheServer() throws Exception {
        Activity home = AppStart.home();
        View store = home.findViewById(R.id.store_element_recycler_view);
        AppStart.await(() -> ReaderScreen.find(store, SubscriptionAutomaticView.class) != null);
        ReaderScreen.find(store, SubscriptionAutomaticView.class).performClick();
        View screen = AppStart.next(home).getWindow().getDecorView();
        AppStart.await(() -> ReaderScreen.find(screen, SubscriptionItemView.class) != null);
        assertTrue(AppStart.texts(screen).contains(SUBSCRIBE));
        assertTrue(AppStart.server().getOperations().contains("applicationProduct/get"));
    }
}
