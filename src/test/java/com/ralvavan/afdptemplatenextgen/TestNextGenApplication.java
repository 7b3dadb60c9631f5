package com.ralvavan.afdptemplatenextgen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.DeviceInfo;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.reader.ReaderStatsTracker;
import com.ralvavan.dp.reader.engine.search.SearchIndexManager;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenManager;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Test support: the app's own application, which Robolectric takes in its place by this name
 * (Test + the manifest's application class), with the one thing a device always has and the
 * host lacks: a folder for the app's native libraries, where Fresco's SoLoader looks. Each test
 * is a new start of the app (see {@link #forgetEarlierStart()}); its requests are answered and its
 * background tasks done before it ends (see {@link #finishRequests()}).
 */
public class TestNextGenApplication extends NextGenApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        forgetEarlierStart();
        readSessionOfThisInstall();
        File lib = new File(getCacheDir(), "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        setUpGraphicsOnMainThread();
        super.onCreate();
    }

    /**
     * Robolectric's native graphics set up their JNI class references (file descriptors, NIO
     * buffers) on their first use, unguarded against another thread using them meanwhile: a
     * picture decoded on the main thread (the reader's video poster) while Fresco decodes a cover
     * on its own thread aborted the process ("Class not found: java/nio/FloatBuffer"). The main
     * thread sets them up first, before the app starts any thread (a file descriptor decoded; in
     * the legacy graphics this does nothing).
     */
    private void setUpGraphicsOnMainThread() {
        File probe = new File(getCacheDir(), "graphics-probe");
        try {
            probe.createNewFile();
            try (FileInputStream in = new FileInputStream(probe)) {
                BitmapFactory.decodeFileDescriptor(in.getFD());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // What is delivered may start more (a kiosk answer refreshes the download states): rounds.
        for (int round = 0; round < 3; round++) {
            finishRequests();
            finishBackgroundTasks();
        }
    }

    /**
     * The app's background tasks (AsyncTask's serial executor: the kiosk's download states...; the
     * kiosk controller's own, which keeps the server's answers) end within the test that started
     * them, and what they post is delivered there (it would otherwise reach the next test's start,
     * and a kiosk cache closed).
     */
    public static void finishBackgroundTasks() {
        finish(AsyncTask.SERIAL_EXECUTOR);
        if (KioskKitController.peekInstance() != null) {
            finish(ReflectionHelpers.<Executor>getField(KioskKitController.peekInstance(), "executor"));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finish(Executor tasks) {
        CountDownLatch done = new CountDownLatch(1);
        tasks.execute(done::countDown);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The connection outlives a test: the requests a test leaves on their way are answered within
     * it (their answers would otherwise reach the next test's start, and a controller gone).
     */
    public static void finishRequests() {
        try {
            Object connection = ReflectionHelpers.getStaticField(ConnectionManager.class, "sInstance");
            if (connection == null) {
                return;
            }
            Field queue = ConnectionManager.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            Object requests = queue.get(connection);
            if (requests == null) {
                return;
            }
            // The app's queue keeps its requests in its own set.
            Field current = requests.getClass().getDeclaredField("currentRequests");
            current.setAccessible(true);
            Set<?> inFlight = (Set<?>) current.get(requests);
            long end = System.currentTimeMillis() + 10000;
            while (!inFlight.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A request whose answer could not be delivered (its listener threw, which fails the
            // test) never leaves the set: it is dropped, so that later tests don't wait on it.
            synchronized (inFlight) {
                inFlight.clear();
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The connection outlives a test, but each test's app is a new install: its session (token
     * and account) and its install id are read again from this install's preferences, as a new
     * process reads them; the identity provider that an earlier start's server named is not this
     * install's (it has none until its server names one).
     */
    private void readSessionOfThisInstall() {
        try {
            Object connection = ReflectionHelpers.getStaticField(ConnectionManager.class, "sInstance");
            if (connection == null) {
                return;
            }
            Field sessionStore = ConnectionManager.class.getDeclaredField("sessionStore");
            sessionStore.setAccessible(true);
            Constructor<UserData> userData = UserData.class.getDeclaredConstructor(Context.class);
            userData.setAccessible(true);
            sessionStore.set(connection, userData.newInstance(this));
            Field deviceInfo = ConnectionManager.class.getDeclaredField("deviceInfo");
            deviceInfo.setAccessible(true);
            Constructor<DeviceInfo> device = DeviceInfo.class.getDeclaredConstructor(Context.class);
            device.setAccessible(true);
            deviceInfo.set(connection, device.newInstance(this));
            Object applicationData = ReflectionHelpers.getField(connection, "metadataStore");
            ReflectionHelpers.setField(applicationData, "identityProvider", null);
            ReflectionHelpers.setField(applicationData, "identityProviderJson", "");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What a test's start of the app leaves in the process's singletons goes before the next one:
     * the kiosk controller (after the tasks it has queued), the local broadcast receivers (the
     * first context's manager keeps them), the reader's search index (it keeps the folder of
     * its first caller) and the download manager (its listeners, the issue services of earlier
     * starts, pass on the progress of later downloads to the screens those starts left), the
     * push controller (it registers its push receiver with the context it was first made with),
     * the reading stats tracker (it listens to the first reader that made it, if left open) and the
     * next-gen reflow's manager (it keeps the reader that opened it, and its server the port).
     */
    public static void forgetEarlierStart() {
        try {
            KioskKitController earlier = KioskKitController.peekInstance();
            KioskKitController.shutdown();
            if (earlier != null) {
                Field executor = KioskKitController.class.getDeclaredField("executor");
                executor.setAccessible(true);
                ((ExecutorService) executor.get(earlier)).awaitTermination(5, TimeUnit.SECONDS);
            }
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            Field searchIndex = SearchIndexManager.class.getDeclaredField("instance");
            searchIndex.setAccessible(true);
            searchIndex.set(null, null);
            Field downloads = ZaveDownloadManager.class.getDeclaredField("_instance");
            downloads.setAccessible(true);
            downloads.set(null, null);
            Field push = PushController.class.getDeclaredField("mInstance");
            push.setAccessible(true);
            push.set(null, null);
            ReaderStatsTracker.reset();
            Field reflow = ReflowNextGenManager.class.getDeclaredField("sInstance");
            reflow.setAccessible(true);
            if (reflow.get(null) != null) {
                ((ReflowNextGenManager) reflow.get(null)).destroy();
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
