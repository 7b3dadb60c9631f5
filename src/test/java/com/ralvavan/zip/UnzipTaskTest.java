/*
 * Tests UnzipTask and UnzipService on zip files built in a temporary folder. Each task test
 * registers listeners for completion and for exceptions, executes the task, then polls for up to 5
 * s while idling the main looper, where the outcomes are delivered. Free space is set with
 * ShadowStatFs on the external storage directory, and with none free the task reports an error.
 * The service test starts UnzipService with an intent naming the zip and the target folder and
 * waits for its listener's onFinished.
 */
package com.ralvavan.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.exceptions.NoSpaceAvailableException;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Unzip: a downloaded package is extracted into its folder by the unzip task, through a temporary
 * folder, and the task reports its outcome to its listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class UnzipTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Arguments come in pairs, an entry name followed by its UTF-8 text; a name with a slash such
     * as "pages/p1.xml" makes an entry in a subfolder. The file is always "issue.zip", so each
     * test builds only one zip.
     */
    private File zipOf(String... namesAndContents) throws Exception {
        File zip = folder.newFile("issue.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (int i = 0; i < namesAndContents.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndContents[i]));
            out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
        return zip;
    }

    /** Runs the task; returns the exception it reported, or null once it has completed. */
    private Exception run(UnzipTask task) throws Exception {
        // Holds either the string "completed" or the reported exception; the wait stops once
        // either is set.
        final AtomicReference<Object> outcome = new AtomicReference<Object>();
        GenericEvent<Object> completed = new GenericEvent<Object>() {
            @Override
            public void performed(Object sender, EventArgs<Object> args) {
                outcome.set("completed");
            }
        };
        GenericEvent<Exception> failed = new GenericEvent<Exception>() {
            @Override
            public void performed(Object sender, EventArgs<Exception> args) {
                outcome.set(args.getValue());
            }
        };
        // The listeners are added as weak listeners; the local variables keep them reachable while
        // run is waiting.
        task.addWeakCompleteListener(completed);
        task.addWeakExceptionListener(failed);
        task.execute();
        long end = System.currentTimeMillis() + 5000;
        // Sleeping lets the task's background work advance, and idling delivers the listener calls
        // posted to the main looper; if there is still no outcome after 5 s, the assertion below
        // fails.
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no outcome", outcome.get() != null);
        return outcome.get() instanceof Exception ? (Exception) outcome.get() : null;
    }

    @Test
    public void packageIsExtractedIntoItsFolder() throws Exception {
        // Registers 100000 total, free and available blocks, so there is room to extract.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File zip = zipOf("documentInfo.xml", "<doc/>", "pages/p1.xml", "<page n=\"1\"/>");
        File target = new File(folder.getRoot(), "issue");

        // After this run the subfolder is kept in the extracted tree, a ".nomedia" file is added,
        // the "_tmp" folder is gone and the zip is deleted.
        assertEquals(null, run(new UnzipTask(context, zip.getAbsolutePath(), target.getAbsolutePath(), true, false)));

        assertEquals("<page n=\"1\"/>", FileUtils.readFileToString(new File(target, "pages/p1.xml"), StandardCharsets.UTF_8));
        assertTrue(new File(target, ".nomedia").exists());
        assertFalse(new File(target.getAbsolutePath() + "_tmp").exists());
        assertFalse(zip.exists());
    }

    @Test
    public void fullStorageIsReportedAndNothingIsExtracted() throws Exception {
        // With zero free and available blocks, the task reports NoSpaceAvailableException and no
        // target folder is created.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        File zip = zipOf("documentInfo.xml", "<doc/>");
        File target = new File(folder.getRoot(), "issue");

        Exception reported = run(new UnzipTask(context, zip.getAbsolutePath(), target.getAbsolutePath(), false, false));

        assertTrue(String.valueOf(reported), reported instanceof NoSpaceAvailableException);
        assertFalse(target.exists());
    }

    @Test
    public void serviceTellsItsListenerWhenAZipIsExtracted() throws Exception {
        File zip = zipOf("documentInfo.xml", "<doc/>");
        File target = new File(folder.getRoot(), "issue");
        final AtomicReference<String> finished = new AtomicReference<String>();
        // The listener is registered statically on UnzipService; only onFinished records anything,
        // namely the target path it receives.
        UnzipService.addListener(new UnzipService.UnzipListener() {
            public void onStarted(String zipFilePath, int nbEntries) {}
            public void onProgress(String zipFilePath, int entryIndex, int nbEntries) {}
            public void onCancelled(String zipFilePath, String targetPath) {}
            public void onFinished(String targetPath, String error) {
                finished.set(targetPath);
            }
        });

        Intent intent = new Intent(context, UnzipService.class)
                .putExtra("toUnzipPath", zip.getAbsolutePath()).putExtra("targetPath", target.getAbsolutePath());
        // The service is created and sent one start command; the wait loop doesn't idle the main
        // looper, so the test relies on onFinished being called without the main queue running.
        Robolectric.buildService(UnzipService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 5000;
        while (finished.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }

        assertEquals(target.getAbsolutePath(), finished.get());
        assertEquals("<doc/>", FileUtils.readFileToString(new File(target, "documentInfo.xml"), StandardCharsets.UTF_8));
    }
}
