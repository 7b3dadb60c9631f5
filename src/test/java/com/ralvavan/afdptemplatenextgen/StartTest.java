package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start (job 1), and the README's start command: the app's own application (NextGenApplication,
 * through TestNextGenApplication), then the launcher activity that the manifest names, with the
 * content server stand-in on localhost. Prints what the first screen shows and writes a PNG of it
 * (target/first-screen.png, or the path in -Dstart.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** The analytics libraries read strings by the ids they hold as numbers: those must be the app's. */
    @Test
    public void resourceIdsHeldAsNumbersNameTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_name),
                context.getString(com.ralvavan.facebookanalyticslibrary.ResourceIds.StringIds.app_name));
    }

    @Test
    public void launcherShowsTheSplashScreenAndConnectsToTheServer() throws IOException {
        ContentServer server = AppStart.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(NextGenKioskSplashscreenActivity.class.getName(), launch.getComponent().getClassName());

        Activity first = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class, launch).setup().get();
        // The splash screen loads the connection's configuration and registers the install.
        long end = System.currentTimeMillis() + 10000;
        while (!server.getOperations().contains("hello") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        View screen = first.getWindow().getDecorView();
        System.out.println("First screen: " + first.getClass().getSimpleName() + " " + describe(screen));
        File png = new File(System.getProperty("start.png", "target/first-screen.png"));
        write(screen, png);
        System.out.println("PNG: " + png.getAbsolutePath());

        assertTrue(server.getOperations().toString(), server.getOperations().contains("hello"));
        assertTrue(first.findViewById(R.id.splash_logo_container).isShown());
    }

    /** The shown views of the screen: their texts, or their kinds where they have none. */
    private static String describe(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder shown = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        } else {
            shown.append('<').append(view.getClass().getSimpleName()).append("> ");
        }
        return shown.toString();
    }

    private static void write(View view, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
