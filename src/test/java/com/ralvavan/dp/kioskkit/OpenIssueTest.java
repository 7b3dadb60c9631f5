package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.kioskwidgets.KioskServer;
import com.ralvavan.dp.kioskwidgets.KioskTestApplication;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.storekit.StoreKitApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Opening an issue of the library marks it read in the kiosk cache, and it stays in the library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskTestApplication.class)
public class OpenIssueTest {

    @Test
    public void openedIssueIsReadAndStaysInTheLibrary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KioskKitController controller = KioskKitController.getInstance(context);
        SampleIssue.keep(controller, SampleIssue.contentUrl(KioskServer.start()), true);
        IssueService issues = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        issues.openReader(activity, SampleIssue.load(issues), "sample-content", null);
        KioskServer.await(() -> controller.getIssueById("sample").isRead());

        assertTrue(controller.getIssueById("sample").isInLibrary());
    }
}
