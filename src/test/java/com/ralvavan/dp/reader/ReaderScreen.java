package com.ralvavan.dp.reader;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralvavan.framework.utils.fresco.FrescoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/**
 * The reader screen opened on a copy of the sample issue, as the app starts it, with what the
 * tests look for in its views.
 */
public final class ReaderScreen {

    private ReaderScreen() {
    }

    /**
     * Starts the reader on the issue in the folder and waits until the issue is shown.
     */
    public static ReaderActivity open(File issueFolder) throws InterruptedException {
        // The images of the reader go through Fresco, which the app starts; its SoLoader looks
        // for the app's native libraries, which a device always has.
        if (!Fresco.hasBeenInitialized()) {
            File lib = new File(issueFolder.getParentFile(), "lib");
            lib.mkdirs();
            RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
            FrescoManager.init(RuntimeEnvironment.getApplication());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("ExtraDocumentPath", issueFolder.getAbsolutePath());
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && activity.getReaderView() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        if (activity.getReaderView() == null) {
            throw new AssertionError("the reader did not show the issue");
        }
        idle();
        return activity;
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @return the first view of the type under the root (the root included), or null
     */
    public static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return the first view of the type in the reader screen, or null
     */
    public static <T> T find(ReaderActivity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }
}
