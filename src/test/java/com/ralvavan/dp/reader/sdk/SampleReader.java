package com.ralvavan.dp.reader.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the sample issue of the server stand-in in the reader, as the app's launcher does, and
 * listens to the reader's event bus.
 */
public final class SampleReader {

    private SampleReader() {
    }

    /**
     * Copies the sample issue into the folder and opens it; returns once the document is shown.
     */
    public static ReaderActivity open(File folder) throws Exception {
        return open(folder, new Bundle());
    }

    /**
     * Same, with the reader options the app adds to its intent.
     */
    public static ReaderActivity open(File folder, Bundle options) throws Exception {
        return start(folder, options).get();
    }

    /**
     * Same, giving the controller that takes the reader on through its life.
     */
    public static ActivityController<ReaderActivity> start(File folder, Bundle options) throws Exception {
        FileUtils.copyDirectory(new File("stubs/server-data/issues/sample"), folder);
        IssueData issue = new IssueData();
        issue.setIssueId("sample");
        issue.setIssueTitle("History");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("ExtraDocumentPath", folder.getAbsolutePath())
                .putExtra("ExtraIssueData", issue)
                .putExtras(options);
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        ReaderActivity reader = controller.get();
        long end = System.currentTimeMillis() + 10000;
        while (reader.getReaderView() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("the sample issue is shown", reader.getReaderView());
        return controller;
    }

    /**
     * @return the events the reader's bus hands to its listeners from now on.
     */
    public static List<ReaderModel.ReaderItem> listen(ReaderActivity reader) {
        final List<ReaderModel.ReaderItem> items = new ArrayList<ReaderModel.ReaderItem>();
        ((EventBusServiceImpl) reader.getService(6)).addListener(new ReaderModel.ActionHandler() {
            @Override
            public void handle(@NonNull AVEReaderContext context, @NonNull ReaderModel.ReaderItem item) {
                items.add(item);
            }
        });
        return items;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run a second, drawing the window at each step as the screen would (the
     * fades and the pagers move on while they are drawn).
     */
    public static void settle(ReaderActivity reader) {
        View window = reader.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            window.draw(canvas);
        }
    }
}
