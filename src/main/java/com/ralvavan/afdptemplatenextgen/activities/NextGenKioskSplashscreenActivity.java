/*
 * Shows a splash screen that, on leaving, may first display a full-screen interstitial ad before
 * moving on to NextGenKioskMainActivity. onCreate locks phones to portrait, points the ad library
 * at the phone or tablet base URL, and builds the interstitial view with its state listener and
 * response handler. When the base class calls proceedToNext, the ad is loaded only if the enable
 * flag and all four device-specific ad strings are set; otherwise navigation continues at once.
 * Base navigation then runs either from the ad's state listener or from a failed load, and the
 * adLoading flag keeps repeated proceedToNext calls from starting a second load.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.splashscreen.SplashscreenBaseActivity;
import com.ralvavan.afdptemplatenextgen.factory.NextGenHostFactory;
import com.ralvavan.storekit.activity.StoreKitAppConfig;
import com.ralvavan.utils.view.StoreModelUtils;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import es.rba.historianationalgeographic.android.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity that display the Splashcreen
 */
public class NextGenKioskSplashscreenActivity extends SplashscreenBaseActivity
{
    /**
     * Created in onCreate by setupInterstitial and released in onDestroy, so onDestroy depends on
     * onCreate having run first.
     */
    protected SASInterstitialView interstitialView;
    protected SASAdView.AdResponseHandler adResponseHandler;
    protected View contentView;
    /**
     * Fallback flag read by isActivityDestroyed on platforms older than API 17, where
     * Activity.isDestroyed is not available.
     */
    private Boolean destroyed = false;
    /**
     * True from the moment loadSmartAd claims a load until the response handler reports completion
     * or failure.
     */
    protected AtomicBoolean adLoading = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (StoreModelUtils.isSmartphone(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        destroyed = false;
        setupAdsBaseUrl();
        setupInterstitial();
    }

    @Override
    public Class getHomeActivityClass()
    {
        return NextGenKioskMainActivity.class;
    }

    @Override
    protected View createContentView()
    {
        // Kept so the interstitial state listener can hide the splash content before navigation.
        contentView = super.createContentView();
        return contentView;
    }

    @Override
    public StoreKitAppConfig createAppConfig()
    {
        return new NextGenHostFactory();
    }

    @Override
    protected void proceedToNext()
    {
        // With ads configured, base navigation is deferred to the interstitial callbacks instead
        // of running here.
        if (hasSmartAdsConfig())
        {
            hideKeyboard();
            loadSmartAd();
        } else
        {
            super.proceedToNext();
        }
    }

    @Override
    protected void onDestroy()
    {
        destroyed = true;
        // interstitialView is non-null only after onCreate, so this call relies on onCreate having
        // completed.
        interstitialView.onDestroy();
        super.onDestroy();
    }

    private void setupAdsBaseUrl()
    {
        SASAdView.enableLogging();
        // The base URL uses the same target string that the phone or tablet configuration check
        // requires to be non-empty.
        if (StoreModelUtils.isSmartphone(this))
        {
            SASAdView.setBaseUrl(getResources().getString(R.string.smartads_target_phone));
        } else
        {
            SASAdView.setBaseUrl(getResources().getString(R.string.smartads_target));
        }
    }

    private void setupInterstitial()
    {
        interstitialView = new SASInterstitialView(this);
        LinearLayout loader = new LinearLayout(this);
        loader.setBackgroundColor(Color.WHITE);
        interstitialView.setLoaderView(loader);

        interstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener()
        {
            @Override
            public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent)
            {
                // Only event type 2 is acted on and every other type is ignored. For type 2 the
                // splash content is hidden, and the base proceedToNext runs unless the activity is
                // already destroyed, so no navigation starts after teardown.
                switch (stateChangeEvent.getType())
                {
                    case 2:
                        contentView.setVisibility(View.INVISIBLE);
                        if (!isActivityDestroyed())
                        {
                            // The qualified super call reaches base navigation directly; calling
                            // this class's override instead would start another ad load.
                            NextGenKioskSplashscreenActivity.super.proceedToNext();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        adResponseHandler = new SASAdView.AdResponseHandler()
        {
            @Override
            public void adLoadingCompleted(SASAdElement sasAdElement)
            {
                // Success only releases the flag; navigation waits for the state listener.
                adLoading.set(false);
            }

            @Override
            public void adLoadingFailed(Exception e)
            {
                adLoading.set(false);
                // A failed load navigates at once, so the splash does not wait on the state
                // listener for an ad that did not load.
                NextGenKioskSplashscreenActivity.super.proceedToNext();
            }
        };
    }

    private boolean isActivityDestroyed()
    {
        // JELLY_BEAN_MR1 is API 17, the first level with Activity.isDestroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return isDestroyed();
        } else
        {
            return destroyed;
        }
    }

    private void loadSmartAd()
    {
        // getAndSet returns the previous value, so only a call that finds no load in progress
        // continues. For example, two quick proceedToNext calls start a single load.
        if (!adLoading.getAndSet(true))
        {
            Resources res = getResources();
            String siteID, pageID, formatID, tag;
            if (StoreModelUtils.isSmartphone(this))
            {
                siteID = res.getString(R.string.smartads_site_id_phone);
                pageID = res.getString(R.string.smartads_page_id_phone);
                formatID = res.getString(R.string.smartads_format_id_phone);
                tag = res.getString(R.string.smartads_target_phone);
            } else
            {
                siteID = res.getString(R.string.smartads_site_id);
                pageID = res.getString(R.string.smartads_page_id);
                formatID = res.getString(R.string.smartads_format_id);
                tag = res.getString(R.string.smartads_target);
            }

            // Site and format IDs must parse as integers. hasSmartAdsConfig only checks that they
            // are non-empty, so a non-numeric value throws NumberFormatException here.
            interstitialView.loadAd(Integer.parseInt(siteID), pageID, Integer.parseInt(formatID), true, "", adResponseHandler);
        }
    }

    private boolean hasPhoneSmartAdsConfig()
    {
        final Resources resources = getResources();
        // Short-circuits: when the enable flag is false no string is read, and each of the four
        // phone strings must be non-empty.
        return resources.getBoolean(R.bool.app_enable_smartads)
                && !TextUtils.isEmpty(resources.getString(R.string.smartads_site_id_phone))
                && !TextUtils.isEmpty(resources.getString(R.string.smartads_page_id_phone))
                && !TextUtils.isEmpty(resources.getString(R.string.smartads_format_id_phone))
                && !TextUtils.isEmpty(resources.getString(R.string.smartads_target_phone));
    }

    private boolean hasTabletSmartAdsConfig()
    {
        final Resources resources = getResources();
        return resources.getBoolean(R.bool.app_enable_smartads)
                && !TextUtils.isEmpty(resources.getString(R.string.smartads_site_id))
                && !TextUtils.isEmpty(resources.getString(R.string.smartads_page_id))
                && !TextUtils.isEmpty(resources.getString(R.string.smartads_format_id))
                && !TextUtils.isEmpty(resources.getString(R.string.smartads_target));
    }

    public boolean hasSmartAdsConfig()
    {
        // Uses the same smartphone test as setupAdsBaseUrl and loadSmartAd, so the strings checked
        // are the ones later loaded.
        return StoreModelUtils.isSmartphone(this) ? hasPhoneSmartAdsConfig() : hasTabletSmartAdsConfig();
    }
}
