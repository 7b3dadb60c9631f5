package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Download an issue and keep it (job 5): the kiosk's issue service downloads the sample issue's
 * content from the server, unzips it where the reader opens it, and the issue loaded again later
 * reads as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskTestApplication.class)
public class IssueDownloadTest {

    /** The sample issue and its content source, kept in the kiosk cache as a fetch of them keeps them. */
    private static void keepSampleIssue(KioskKitController controller, ContentServer server) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", "sample");
        fields.put("name", "Sample issue: the Roman roads");
        Issue issue = controller.createIssue(null, new Publication(fields));
        controller.saveIssue(issue);
        Map<String, Object> source = new HashMap<>();
        source.put("id", "sample-content");
        source.put("type", "CONTENT");
        source.put("kind", "SINGLE_PART");
        source.put("format", "avemag");
        source.put("version", 1);
        source.put("url", server.getCoreUrl().replace("/applicationController.php", "") + "/content/sample.zip");
        controller.saveSource(new Source(issue, new SourceInfo(source, "sample", "avemag")));
    }

    private static IssueKiosk load(IssueService issues) {
        AtomicReference<IssueKiosk> loaded = new AtomicReference<>();
        // Flag 1: from the kiosk cache.
        issues.loadIssue("sample", 0x1, (kiosk, flags, error) -> loaded.set(kiosk));
        KioskServer.await(() -> loaded.get() != null && loaded.get().isReady());
        return loaded.get();
    }

    @Test
    public void sampleIssueIsDownloadedUnzippedAndStaysDownloaded() throws Exception {
        ContentServer server = KioskServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        keepSampleIssue(KioskKitController.getInstance(context), server);
        IssueService issues = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        IssueKiosk sample = load(issues);

        issues.checkStorageAndDownload(context, sample, "sample-content", null);
        KioskPart part = sample.getPart("sample-content");
        KioskServer.await(part::isDownloaded);

        String folder = ZaveDownloadManager.getInstance(context).getFinalDestPath(IssueKioskUtils.buildKey(sample, "sample-content"));
        assertTrue(new File(folder, "document.xml").exists());
        assertTrue(new File(folder, "images/photo.png").exists());
        assertEquals(100, part.getGlobalProgress());
        // Loaded again (as the library loads it), the issue reads as downloaded.
        assertTrue(load(issues).getPart("sample-content").isDownloaded());
    }
}
