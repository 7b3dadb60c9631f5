package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.LoginManager;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.Predicate;

/**
 * The start (job 1), and the README's start command: the app's own application (NextGenApplication,
 * through TestNextGenApplication), then the launcher activity that the manifest names, with the
 * content server stand-in on localhost. Prints what the first screen shows and writes a PNG of it
 * (target/first-screen.png, or the path in -Dstart.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The analytics libraries read strings by the ids they hold as numbers: those must be the app's. */
    @Test
    public void resourceIdsHeldAsNumbersNameTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_name),
                context.getString(com.ralvavan.facebookanalyticslibrary.ResourceIds.StringIds.app_name));
    }

    @Test
    public void launcherOpensTheHomeWithTheStoresTitles() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(NextGenKioskSplashscreenActivity.class.getName(), launch.getComponent().getClassName());

        // Splash screen, hello, session, then the home, once it has loaded its elements: the store
        // lays them out, and none shows its loading ProgressBar any more.
        Activity home = AppStart.home();
        View screen = home.getWindow().getDecorView();
        ViewGroup store = home.findViewById(R.id.store_element_recycler_view);
        try {
            AppStart.await(() -> store.getChildCount() > 0 && !loading(screen));
            // The covers come after, from the server's image service.
            AppStart.await(() -> coverShown(screen));
        } catch (AssertionError notLoaded) {
            // The screen is printed and written as it is, then checked below.
        }
        String shown = describe(screen);
        System.out.println("First screen: " + home.getClass().getSimpleName() + " " + shown);
        File png = new File(System.getProperty("start.png", "target/first-screen.png"));
        write(screen, png);
        System.out.println("PNG: " + png.getAbsolutePath());

        assertEquals(NextGenKioskMainActivity.class, home.getClass());
        assertFalse(shown, loading(screen));
        assertTrue(AppStart.server().getOperations().toString(), AppStart.server().getOperations().contains("hello"));
        // The store tab lists the catalog's titles, as the server's store model places them.
        assertTrue(shown, shown.contains("History Magazine"));
    }

    /**
     * A first start without network (no session yet, the server out of reach) leaves the splash
     * screen up; the network's return asks it to retry, which connects and opens the home.
     */
    @Test
    public void retryAfterAStartWithoutNetworkOpensTheHome() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ContentServer server = AppStart.server();
        ContentServer unreachable = ContentServer.start(ContentServer.defaultDataDir(), 0);
        unreachable.stop();
        LoginManager login = ConnectionManager.getInstance(context).getLoginHandler();
        login.logout();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        loadConfig(unreachable.getCoreUrl());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.await(() -> !login.isLoggingIn());

        loadConfig(server.getCoreUrl());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(NextGenKioskMainActivity.class, AppStart.next(splash).getClass());
    }

    /** Points the app at the server and loads its configuration again, which keeps the address. */
    private static void loadConfig(String coreUrl) {
        ConnectionConfig.serverUrl = coreUrl;
        final boolean[] loaded = {false};
        ConnectionHelper.getInstance(RuntimeEnvironment.getApplication()).loadConfig(null, flag -> loaded[0] = true);
        AppStart.await(() -> loaded[0]);
    }

    /** Whether a loading ProgressBar (the store's, or one of its elements') is shown under the view. */
    private static boolean loading(View view) {
        return anyShown(view, shown -> shown.getId() == R.id.sk_progressBar_container);
    }

    /** Whether a shown cover (a drawee) under the view holds its image. */
    private static boolean coverShown(View view) {
        return anyShown(view, shown -> shown instanceof SimpleDraweeView && ((SimpleDraweeView) shown).getHierarchy().hasImage());
    }

    /** Whether the view, or one under it, is shown and matches. */
    private static boolean anyShown(View view, Predicate<View> match) {
        if (view.isShown() && match.test(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (anyShown(((ViewGroup) view).getChildAt(i), match)) {
                    return true;
                }
            }
        }
        return false;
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
        // Drawn twice, as a device draws its frames: a cover's image fades in from its first draw.
        view.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
