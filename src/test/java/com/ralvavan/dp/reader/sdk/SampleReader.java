package com.ralvavan.dp.reader.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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
        return startCopied(folder, options);
    }

    /**
     * Same, on a copy of the sample issue already in the folder (which the test may have changed).
     */
    public static ActivityController<ReaderActivity> startCopied(File folder, Bundle options) throws Exception {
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
     * @return the next reader that the screen starts (the screens it started before are passed)
     */
    public static Intent nextReader(Activity screen) {
        AtomicReference<Intent> started = new AtomicReference<>();
        AppStart.await(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(ReaderPrivateActivity.class.getName())) {
                started.set(next);
            }
            return started.get() != null;
        });
        return started.get();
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
     * Two fingers are put on the screen at the given parts of the window's width and height and
     * held there for a second (the clipping gesture, where the reader lets it).
     */
    public static void holdTwoFingers(ReaderActivity reader, float x0Part, float y0Part, float x1Part, float y1Part) {
        View window = reader.getWindow().getDecorView();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = {{x0Part, y0Part}, {x1Part, y1Part}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = window.getWidth() * points[i][0];
            coords[i].y = window.getHeight() * points[i][1];
        }
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        settle(reader);
    }

    /**
     * Runs the search services that the reader has started, in the order it started them, as the
     * system runs them (the index of the issue, then its indexation), until they are done.
     */
    public static void runSearchServices() {
        Application application = RuntimeEnvironment.getApplication();
        KioskSearchIntentService service = Robolectric.buildService(KioskSearchIntentService.class).create().get();
        Intent request;
        for (int id = 1; (request = shadowOf(application).getNextStartedService()) != null; id++) {
            service.onStartCommand(request, 0, id);
        }
        // They run on the service's own threads; it stops itself once they are done.
        AppStart.await(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * A finger taps the screen at the given parts of the window's width and height, and the
     * reader waits until a second tap is no longer possible (the tap is then confirmed).
     */
    public static void tap(ReaderActivity reader, float xPart, float yPart) {
        View window = reader.getWindow().getDecorView();
        float x = window.getWidth() * xPart;
        float y = window.getHeight() * yPart;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle(reader);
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
