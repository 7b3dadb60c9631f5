package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.CachedSampleIssue;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.stubs.server.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support for the screens after the start: the server stand-in on localhost, and the
 * launcher activity run as the app starts it, so the splash screen's kiosk controller has built
 * and published the services that later screens use.
 */
public final class AppStart {

    /** One server for the run: the connection's singletons keep the address they first loaded. */
    private static ContentServer server;

    private AppStart() {
    }

    /** Starts the server stand-in (once) and points the app at it; tests leave it running for the next. */
    public static ContentServer server() throws IOException {
        if (server == null) {
            server = ContentServer.start(ContentServer.defaultDataDir(), 0);
        }
        ConnectionConfig.serverUrl = server.getCoreUrl();
        return server;
    }

    /** Starts the server stand-in (once), points the app at it and runs the launcher activity. */
    public static ContentServer start() throws IOException {
        server();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class, launch).setup();
        // The connection's singletons outlive a test: the splash connects ("hello") only in the
        // first test of a run, but builds the kiosk services in each.
        await(() -> StoreKitApplication.getInstance().getKioskKitServiceFactory() != null
                && StoreKitApplication.getInstance().getStoreKitControllerFactory() != null);
        // The configuration keeps the server address it was loaded with: load it again here.
        final boolean[] loaded = {false};
        ConnectionHelper.getInstance(context).loadConfig(null, flag -> loaded[0] = true);
        await(() -> loaded[0]);
        return server;
    }

    /**
     * Starts the server stand-in (once), runs the launcher activity as a user's tap does and,
     * once the splash screen has opened its next screen (the home, after hello and the session),
     * runs that screen and returns it.
     */
    public static Activity home() throws IOException {
        return home(server());
    }

    /** As {@link #home()}, with a server stand-in of the test's own over the data folder. */
    public static Activity home(File data) throws IOException {
        return home(ContentServer.start(data, 0));
    }

    /** As {@link #home()}, with the app pointed at the given server (one over its own data). */
    public static Activity home(ContentServer server) {
        ConnectionConfig.serverUrl = server.getCoreUrl();
        Context context = RuntimeEnvironment.getApplication();
        // The configuration keeps the server address it was first loaded with (an earlier test's
        // server may have loaded it): load it again with this one.
        final boolean[] loaded = {false};
        ConnectionHelper.getInstance(context).loadConfig(null, flag -> loaded[0] = true);
        await(() -> loaded[0]);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class, launch).setup().get();
        return next(splash);
    }

    /** Waits for the activity to start another one, then runs that one and returns it. */
    public static Activity next(Activity from) {
        final Intent[] started = {null};
        await(() -> started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            Activity next = Robolectric.buildActivity(type, started[0]).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the server's sample issue and its content source in the kiosk cache as a fetch of them
     * keeps them (title "history", source "sample-content" at the server's zip of the issue).
     */
    public static Issue keepSampleIssue(ContentServer server, boolean inLibrary) {
        CachedSampleIssue.keepTitle(RuntimeEnvironment.getApplication());
        return CachedSampleIssue.keep(RuntimeEnvironment.getApplication(), server, inLibrary);
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first shown text view under the view that shows the text, or null. */
    public static View textView(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper, moving its clock, until the condition holds: at most 1000 rounds of
     * 20 ms on the looper's clock and 10 ms of real time, which the server's answers need.
     */
    public static void await(BooleanSupplier condition) {
        for (int round = 0; round < 1000 && !condition.getAsBoolean(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
