package com.ralvavan.afdptemplatemodule.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.factory.NextGenIntentFactory;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.stubs.server.ContentServer;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 6: opening a library issue from the home goes through the issue service to ReaderLauncher,
 * which starts the reader on the issue.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderLauncherTest {

    @Test
    public void openingALibraryIssueStartsTheReader() throws Exception {
        ContentServer server = AppStart.start();
        AppStart.keepSampleIssue(server, true);
        NextGenKioskMainActivity home = Robolectric.buildActivity(NextGenKioskMainActivity.class,
                new NextGenIntentFactory().libraryIntent(RuntimeEnvironment.getApplication())).setup().get();
        IssueService issues = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        AtomicReference<IssueKiosk> loaded = new AtomicReference<>();
        issues.loadIssue("sample", 0x1, (kiosk, flags, error) -> loaded.set(kiosk));
        AppStart.await(() -> loaded.get() != null && loaded.get().isReady());

        // The issue's content, downloaded and unzipped where the download manager leaves it.
        String key = IssueKioskUtils.buildKey(loaded.get(), "sample-content");
        FileUtils.copyDirectory(new File("stubs/server-data/issues/sample"),
                new File(ZaveDownloadManager.getInstance(home).getFinalDestPath(key)));

        issues.openReader(home, loaded.get(), "sample-content", null);
        AtomicReference<Intent> started = new AtomicReference<>();
        AppStart.await(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && !next.getComponent().getClassName().startsWith("com.ralvavan.afdptemplate")) {
                started.set(next);
            }
            return started.get() != null;
        });
        assertEquals(ReaderPrivateActivity.class.getName(), started.get().getComponent().getClassName());
        assertEquals(ZaveDownloadManager.getInstance(home).getFinalDestPath(key),
                started.get().getStringExtra("ExtraDocumentPath"));
    }
}
