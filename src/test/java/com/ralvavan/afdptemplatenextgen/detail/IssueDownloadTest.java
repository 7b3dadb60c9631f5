package com.ralvavan.afdptemplatenextgen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import es.rba.historianationalgeographic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * Download an issue (job 5) from its detail screen, as a user with a voucher for it does: the
 * Download button fetches (telling how much is downloaded) and unzips the server's content, Cancel
 * stops a download under way, and Read opens the reader on the downloaded issue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class IssueDownloadTest {

    private static final String DOWNLOAD = "Issue detail download text";
    private static final String CANCEL = "Issue detail cancel text";
    private static final String READ = "Issue detail read text";
    private static final String SUBSCRIBE = "Issue detail subscribe to text";

    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void downloadButtonDownloadsCancelStopsAndReadOpensTheReader() throws Exception {
        Activity home = AppStart.home();
        IssueScreens.redeem(home, "DOWNLOAD-0005");
        Activity detail = IssueScreens.detail(home, "Sample issue: the Roman roads");
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Collections.singletonList(DOWNLOAD)));
        File folder = new File(ZaveDownloadManager.getInstance(detail).getFinalDestPath("_sample_sample-content"));

        // Downloading (its task held back, as a slow download is): Cancel stops it.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        IssueScreens.tap(detail, DOWNLOAD);
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Arrays.asList("Downloading", CANCEL)) || tasks.runNext() && false);
        IssueScreens.tap(detail, CANCEL);
        ShadowPausedAsyncTask.overrideExecutor(null);
        tasks.runAll();
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Collections.singletonList(DOWNLOAD)));
        assertFalse(new File(folder, "document.xml").exists());

        // Downloaded (the detail tells how much on the way, its tasks run one by one) and unzipped
        // where the reader opens it; the reader opens once it is there.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        IssueScreens.tap(detail, DOWNLOAD);
        TextView progress = detail.findViewById(R.id.sk_issue_progress_text);
        AppStart.await(() -> progress.length() > 0 || tasks.runNext() && false);
        assertTrue(progress.getText().toString(), progress.getText().toString().matches("Downloaded [0-9]+ %"));
        ShadowPausedAsyncTask.overrideExecutor(null);
        tasks.runAll();
        AppStart.await(() -> IssueScreens.buttons(detail).get(0).equals(READ));
        assertTrue(new File(folder, "document.xml").exists());
        assertTrue(new File(folder, "images/photo.png").exists());
        assertEquals("sample", SampleReader.nextReader(detail).getStringExtra("ExtraIssueID"));

        IssueScreens.tap(detail, READ);
        Intent reader = SampleReader.nextReader(detail);
        assertEquals(folder.getPath(), new File(reader.getStringExtra("ExtraDocumentPath")).getPath());
    }

    @Test
    public void contentTheServerLacksIsRefusedAndTheIssueStaysToDownload() throws Exception {
        Activity home = AppStart.home();
        IssueScreens.redeem(home, "DOWNLOAD-0404");
        Activity detail = IssueScreens.detail(home, "Wolves of the north");
        // Its title offers a subscription: the detail shows its Subscribe button beside.
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Arrays.asList(DOWNLOAD, SUBSCRIBE)));

        // The issue has no cover (its download's notification keeps the app's icon).
        IssueScreens.tap(detail, DOWNLOAD);
        AppStart.await(() -> AppStart.textView(detail.getWindow().getDecorView(), "Download error") != null);
        AppStart.await(() -> IssueScreens.buttons(detail).equals(Arrays.asList(DOWNLOAD, SUBSCRIBE)));
        assertFalse(new File(ZaveDownloadManager.getInstance(detail).getFinalDestPath("_nature-1_nature-1-content"), ".downloaded").exists());
    }
}
