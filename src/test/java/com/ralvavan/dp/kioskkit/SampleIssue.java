package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.KioskServer;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.stubs.server.ContentServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test support: the server's sample issue and its content source, kept in the kiosk cache as a
 * fetch of them keeps them, and the issue as the kiosk's issue service loads it from there.
 */
final class SampleIssue {

    private SampleIssue() {
    }

    /** The address of the sample issue's content on the server. */
    static String contentUrl(ContentServer server) {
        return server.getCoreUrl().replace("/applicationController.php", "") + "/content/sample.zip";
    }

    static Issue keep(KioskKitController controller, String url, boolean inLibrary) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", "sample");
        fields.put("name", "Sample issue: the Roman roads");
        fields.put("titleId", "history");
        fields.put("titleBundleId", "history");
        fields.put("titleName", "History Magazine");
        Issue issue = controller.createIssue(null, new Publication(fields));
        issue.setInLibrary(inLibrary);
        controller.saveIssue(issue);
        Map<String, Object> source = new HashMap<>();
        source.put("id", "sample-content");
        source.put("type", "CONTENT");
        source.put("kind", "SINGLE_PART");
        source.put("format", "avemag");
        source.put("version", 1);
        source.put("url", url);
        controller.saveSource(new Source(issue, new SourceInfo(source, "sample", "avemag")));
        return issue;
    }

    static IssueKiosk load(IssueService issues) {
        AtomicReference<IssueKiosk> loaded = new AtomicReference<>();
        // Flag 1: from the kiosk cache.
        issues.loadIssue("sample", 0x1, (kiosk, flags, error) -> loaded.set(kiosk));
        KioskServer.await(() -> loaded.get() != null && loaded.get().isReady());
        return loaded.get();
    }
}
