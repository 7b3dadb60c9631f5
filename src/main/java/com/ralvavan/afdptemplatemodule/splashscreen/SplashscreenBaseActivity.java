/*
 * Extends the module splash with StoreKit setup: initialize requires a StoreKitApplication and
 * applies the app config while the kiosk is not loaded. Before routing a network error, it also
 * installs the store's wait-cover and placeholder banner drawables.
 */
package com.ralvavan.afdptemplatemodule.splashscreen;

import android.app.Application;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.StoreKitAppConfig;

import es.rba.historianationalgeographic.android.R;

public class SplashscreenBaseActivity extends ModuleSplashscreenActivity {

	protected StoreKitAppConfig helper;

	/**
	 * Caches whatever createAppConfig supplies; while the cache is null, each call asks
	 * createAppConfig again.
	 */
	protected StoreKitAppConfig getAppConfig() {
		if (helper == null) {
			helper = createAppConfig();
		}
		return helper;
	}

	public StoreKitAppConfig createAppConfig() {
		return null;
	}

	@Override
	protected void initialize() {

		// Runs first so the controller exists before splashViewModel is read below.
		super.initialize();

		Application applicationContext = (Application) getApplicationContext();

		if (applicationContext instanceof StoreKitApplication) {
			if (!splashViewModel.isKioskLoaded()) {
				getAppConfig().configure((StoreKitApplication) applicationContext);
			}
		} else {
			throw new RuntimeException("Your Application class should inherit from StoreKitApplication");
		}

		if (!splashViewModel.isKioskLoaded()) {
			getAppConfig();
		}
	}

	@Override
	public void onNetworkError(@NonNull ConnectionError connectionError) {
		// Set the drawables used by the store
		StoreKitApplication.getInstance().setWaitCoverDrawable(getResources().getDrawable(R.drawable.wait_cover));
		StoreKitApplication.getInstance().setPlaceholderBannerDrawable(getResources().getDrawable(R.drawable.placeholder_banner));
		super.onNetworkError(connectionError);
	}
}
