/*
 * Hosts the settings screen. On phones it locks portrait, takes an optional title from the launch
 * intent, and inflates its layout into the toolbar activity's content frame. It then builds an
 * ordered list of setting keys from the app configuration and places a SettingsFragment built from
 * them in the container. A connectivity retry asks that fragment to refresh. The home button
 * performs up navigation, or acts as back when no parent is declared.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.storekit.activity.StoreKitToolbarActivity;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;
import com.ralvavan.storekit.fragment.Refreshable;
import com.ralvavan.utils.view.StoreModelUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;

public class SettingsActivity extends StoreKitToolbarActivity {

    /**
     * Kept so the connectivity retry callback can reach the fragment that is currently shown.
     */
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StoreModelUtils.isSmartphone(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent arguments = getIntent();
        if (arguments != null) {
            // A missing or empty extra leaves the activity's default title in place.
            String title = arguments.getStringExtra("EXTRA_ACTIVITY_TITLE");

            if (!TextUtils.isEmpty(title))
                setTitle(title);
        }

        // The layout must be attached before the transaction below, because it provides the
        // R.id.container view that the fragment is placed into.
        LayoutInflater.from(this).inflate(R.layout.activity_settings, getContentFrame(), true);

        fragment = registerExpiredSessionReceiver();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    protected ConnectivityNotifier createStoreKitHelper() {
        return new ConnectivityNotifier(this) {
            @Override
            public void onRetryRequested(Context context, Intent intent) {

                // SettingsFragment implements Refreshable, so a retry rebuilds its rows from the
                // stored keys.
                if (fragment instanceof Refreshable)
                    ((Refreshable) fragment).refresh();

            }

            @Override
            public View getAnchorView() {
                return coordinatorLayout;
            }
        };
    }

    /**
     * Builds the fragment from the keys returned by checkAppInitialized(). Subclasses can override
     * this to supply a different SettingsFragment.
     */
    protected SettingsFragment registerExpiredSessionReceiver() {
        return SettingsFragment.newInstance(checkAppInitialized());
    }

    /**
     * - First check if Analytics settings are enabled - analytics
     * - Then check if Push is enabled - settingsPush
     * - Then check if Restore in-app is enabled - settingsRestore
     * - Then check if a Need Help Email is set - settingsContactSupport
     * - Then add the other settings items
     *
     * @return a list with all the views to display in the layout
     */
    public ArrayList<String> checkAppInitialized() {

        // Insertion order is display order. Up to four conditional keys come first, followed by
        // four keys that are always added. Example: with only push and restore enabled, the result
        // is settingsPush, settingsRestore, settingsAbout, settingsLicences, settingsLegal,
        // privacyPolicy. Each key must match a case in SettingsFragment.populateSettings, or it
        // yields no row.
        ArrayList<String> returnArray = new ArrayList<>();
        //Analytics
        if (AppConfig.isAnalyticsSettingsViewEnabled(this)) returnArray.add("analytics");

        //Push Notification
        if (AppConfig.isPushEnabled(this)) returnArray.add("settingsPush");

        // Restore in app
        if (AppConfig.isRestoreEnabled(this)) returnArray.add("settingsRestore");

        //Need Help Email
        if (AppConfig.hasNeedHelpEmail(this)) returnArray.add("settingsContactSupport");

        // Show All
        returnArray.add("settingsAbout");
        returnArray.add("settingsLicences");
        returnArray.add("settingsLegal");
        returnArray.add("privacyPolicy");

        return returnArray;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The parent intent comes from the parent declared for this activity. When there
                // is none, the else branch below falls back to back navigation.
                Intent upIntent = NavUtils.getParentActivityIntent(this);

                // When the parent is not in the current task, the parent's back stack is
                // synthesized in a new task instead of navigating within this one.
                if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else if (upIntent != null) {
                    NavUtils.navigateUpTo(this, upIntent);
                } else {
                    onBackPressed();
                }

                // Home is reported as handled, so the superclass does not also process it.
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }
}
