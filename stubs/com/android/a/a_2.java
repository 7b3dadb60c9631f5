package com.android.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an obfuscated activity tracker (not served), written from its callers
 * (StoreKitApplication registers it as ActivityLifecycleCallbacks, KioskRefresher listens to it):
 * it counts the started activities and tells its listeners when the app comes to the foreground
 * ({@link a_3#a()}, the first activity started) and when it goes to the background
 * ({@link a_3#b()}, the last activity stopped).
 */
public class a_2 implements Application.ActivityLifecycleCallbacks {

    /**
     * Listener of the foreground/background changes.
     */
    public interface a_3 {

        /** The app came to the foreground. */
        void a();

        /** The app went to the background. */
        void b();
    }

    private final List<a_3> listeners = new ArrayList<a_3>();
    private int started;

    /**
     * Adds a listener.
     */
    public void a(a_3 listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        if (started == 1) {
            for (a_3 listener : new ArrayList<a_3>(listeners)) {
                listener.a();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0) {
            started--;
            if (started == 0) {
                for (a_3 listener : new ArrayList<a_3>(listeners)) {
                    listener.b();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
