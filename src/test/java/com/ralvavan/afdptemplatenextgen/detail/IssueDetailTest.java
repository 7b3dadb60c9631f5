package com.ralvavan.afdptemplatenextgen.detail;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3: an issue's detail screen, opened with the intent a store cell builds, shows the issue
 * kept in the kiosk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueDetailTest {

    @Test
    public void issueDetailShowsTheCachedIssue() throws Exception {
        ContentServer server = AppStart.start();
        AppStart.keepSampleIssue(server, false);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = StoreKitApplication.getInstance().getIntentFactory().downloadIntent(context);
        intent.putExtra("EXTRA_ITEM_ID", "sample");
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        NextGenDetailActivity detail = Robolectric.buildActivity(NextGenDetailActivity.class, intent).setup().get();

        AppStart.await(() -> "Sample issue: the Roman roads".equals(String.valueOf(detail.getTitle())));
        assertEquals("Sample issue: the Roman roads", detail.getTitle().toString());
    }
}
