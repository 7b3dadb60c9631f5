package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.ralvavan.dp.kioskwidgets.KioskServer;
import com.ralvavan.dp.kioskwidgets.KioskTestApplication;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.stubs.server.ContentServer;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Download an issue and keep it (job 5): the kiosk's issue service downloads the sample issue's
 * content from the server, unzips it where the reader opens it, and the issue loaded again later
 * reads as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskTestApplication.class)
public class IssueDownloadTest {

    @Test
    public void sampleIssueIsDownloadedUnzippedAndStaysDownloaded() throws Exception {
        ContentServer server = KioskServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SampleIssue.keep(KioskKitController.getInstance(context), SampleIssue.contentUrl(server), false);
        IssueService issues = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        IssueKiosk sample = SampleIssue.load(issues);

        issues.checkStorageAndDownload(context, sample, "sample-content", null);
        KioskPart part = sample.getPart("sample-content");
        KioskServer.await(part::isDownloaded);

        String folder = ZaveDownloadManager.getInstance(context).getFinalDestPath(IssueKioskUtils.buildKey(sample, "sample-content"));
        assertTrue(new File(folder, "document.xml").exists());
        assertTrue(new File(folder, "images/photo.png").exists());
        assertEquals(100, part.getGlobalProgress());
        // Loaded again (as the library loads it), the issue reads as downloaded.
        assertTrue(SampleIssue.load(issues).getPart("sample-content").isDownloaded());
    }
}
