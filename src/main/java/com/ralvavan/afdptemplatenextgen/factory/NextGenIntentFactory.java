/*
 * Maps each navigation target of the store kit to an activity of this app. Library, store, voucher
 * and account all open the main kiosk activity, downloads open the detail activity, and issues
 * open the splash screen. Each method returns a fresh explicit Intent with no extras or flags, so
 * any data or flags must be added by the caller.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentProvider;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;

public class NextGenIntentFactory extends ModuleIntentProvider implements IntentFactory
{
    /**
     * Settings and profile open the same settings activity. (The store's subscriptionIntent opens
     * the subscription screen.)
     */
    @Override
    public Intent settingsIntent(Context context)
    {
        return new Intent(context, NextGenKioskMainActivity.NextGenSettingsActivity.class);
    }

    @Override
    public Intent profileIntent(Context context)
    {
        return new Intent(context, NextGenKioskMainActivity.NextGenSettingsActivity.class);
    }

    @Override
    public Intent libraryIntent(Context context)
    {
        // Library, store, voucher and account share this target, and the intent carries nothing
        // that says which section should be shown.
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent storeIntent(Context context)
    {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent voucherIntent(Context context)
    {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent accountIntent(Context context)
    {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent downloadIntent(Context context)
    {
        return new Intent(context, NextGenDetailActivity.class);
    }

    @Override
    public Intent issueIntent(Context context)
    {
        // The issue target reuses the splash screen, the same activity that
        // NotificationTaskFactory opens from download notifications.
        return new Intent(context, NextGenKioskSplashscreenActivity.class);
    }
}
