/*
 * Sets up the framework for an application: DensityUtils gets the display metrics, then
 * FrescoManager, ConcealUtils and CrashReporter are initialized in that order. ACRA crash
 * reporting is added only when the given build-config class reports DEBUG as false. DEBUG is read
 * by reflection, so if it cannot be read the build is treated as a release build and reporting is
 * set up.
 */
package com.ralvavan.framework.utils;

import android.app.Application;
import android.util.Log;

import com.ralvavan.framework.utils.conceal.ConcealUtils;
import com.ralvavan.framework.utils.crash.CrashReporter;
import com.ralvavan.framework.utils.fresco.FrescoManager;
import com.ralvavan.framework.utils.view.DensityUtils;

import org.acra.ACRA;
import org.acra.b_2;
import org.acra.sender.HttpSender;

import java.lang.reflect.Field;

public class FrameworkInitializer {

    public static void init(Application application, Class buildConfigClass) {

        prepare();

        DensityUtils.setDisplayMetrics(application.getResources().getDisplayMetrics());

        FrescoManager.init(application);

        ConcealUtils.init(application);

        CrashReporter.init(application.getApplicationContext());

        boolean debug = false;
        try {
            // getField finds only a public DEBUG field, and getBoolean with a null target works
            // only for a static field; either failure lands in the catch below.
            Field buildConfigDebugField = buildConfigClass.getField("DEBUG");
            debug = buildConfigDebugField.getBoolean(null);
        } catch (Exception e) {
            Log.e("AFramework", "Couldn't resolve BuildConfig.DEBUG.");
            e.printStackTrace();
        }

        // Crash reporting is only set up for release builds
        if (!debug) {
            setupCrashReporting(application, buildConfigClass);
        }
    }

    private static void prepare() {

        // Nothing to prepare for now.
    }

    public static void setupCrashReporting(Application application, final Class buildConfigClass) {
        // The anonymous b_2 subclass passes the build-config class, HTTP PUT, JSON, a URL and two
        // further strings through its initializer block.
        ACRA.init(application, new b_2() {
            {
                a(buildConfigClass);
                a(HttpSender.Method.PUT);
                a(HttpSender.Type.JSON);
                a("https://crash-reports.example/acra-templates/_design/acra-storage/_update/report");
                b("ACRA_LOGIN_PLACEHOLDER");
                c("ACRA_PASSWORD_PLACEHOLDER");
            }
        });
    }
}
