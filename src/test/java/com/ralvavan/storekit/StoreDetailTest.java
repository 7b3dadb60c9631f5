package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 3: the store's detail intent for an issue opens the detail screen, which shows the issue the
 * kiosk keeps while it asks the server for a fresh copy (refused here: the server cannot read the
 * issue id, which travels in the encoded payload).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class StoreDetailTest {

    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = StoreSetup.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void issueDetailShowsTheKeptIssue() {
        StoreKitApplication app = StoreKitApplication.getInstance();
        Issue issue = new Issue();
        issue.setId("sample");
        issue.setName("The Sample Issue");
        issue.setTitleBundleId("history");
        KioskKitController.getInstance(app).saveIssue(issue, false);

        Intent intent = app.getIntentFactory().downloadIntent(app);
        intent.putExtra("EXTRA_ITEM_ID", "sample");
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        final Activity detail = Robolectric.buildActivity(StoreKitDetailActivity.class, intent).setup().get();
        StoreSetup.await(() -> server.getOperations().contains("issue/getByIds")
                && "The Sample Issue".contentEquals(detail.getTitle()));

        assertEquals("The Sample Issue", detail.getTitle().toString());
        assertTrue(server.getOperations().contains("title/get"));
    }
}
