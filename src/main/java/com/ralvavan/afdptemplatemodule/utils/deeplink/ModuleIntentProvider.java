/*
 * Implements ModuleIntentFactory by mapping destinations onto three activities: settings and
 * profile open SettingsActivity; library, store, voucher and account open HomeKioskActivity;
 * issueIntent opens ModuleSplashscreenActivity. Each call returns a new explicit intent with no
 * extras, so callers that share an activity must add flags to tell destinations apart.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.settings.SettingsActivity;
import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSplashscreenActivity;
import com.ralvavan.storekit.util.navigation.DefaultIntentFactory;

public class ModuleIntentProvider extends DefaultIntentFactory
        implements ModuleIntentFactory {

    @Override
    public Intent settingsIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public Intent profileIntent(Context context) {
        // Profile resolves to the same activity as settings.
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public Intent libraryIntent(Context context) {
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent storeIntent(Context context) {
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent voucherIntent(Context context) {
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent accountIntent(Context context) {
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent issueIntent(Context context) {
        // Issues open the splash screen activity rather than the kiosk.
        return new Intent(context, ModuleSplashscreenActivity.class);
    }
}
