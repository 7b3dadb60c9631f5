/*
 * Runs background synchronization of reader annotations for the current user when the kiosk
 * controller becomes ready or returns a string result. A static registry maps service config
 * classes to annotation entity factory classes. prepareSync uses the factory registered for the
 * controller's config to build the AnnotationSyncManager once, then registers an intent listener
 * that runs one more sync on the next intent. startSync calls notifyChange with the stored login
 * on a serial AsyncTask, and onLogout clears that login.
 */
package com.ralvavan.afdptemplatemodule.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralvavan.dp.annotations.dynamodb.DynamoDBSynchronizationServiceFactory;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.services.aws.CognitoConfig;
import com.ralvavan.dp.connection.services.aws.ServiceConfig;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.DocumentListener;
import com.ralvavan.dp.kioskkit.callback.ProductListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.reader.model.annotations.AnnotationEntitiesFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationSyncManager;
import com.ralvavan.dp.reader.model.annotations.payload.ExtrasHolder;
import com.ralvavan.events.EventBus;
import com.ralvavan.framework.intent.IntentCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncManager implements DocumentListener, ProductListener {

	/**
	 * Keyed by config class; the static block registers CognitoConfig with the DynamoDB factory
	 * before any instance exists.
	 */
	private static final Map<Class, Class> serviceFactories = new HashMap<>();
	static {
		registerFactory(CognitoConfig.class, DynamoDBSynchronizationServiceFactory.class);
	}
	private AsyncTask<Object, Object, Object> syncTask = null;
	private String userLogin;
	private AnnotationSyncManager syncService;
	private Context context;

	public SyncManager(Context context) {
		this.context = context;
	}

	/**
	 * Register the given factory class for the given config class.
	 * @param configClass Config class compatible with the factory class.
	 * @param factoryClass Factory class compatible with the config class.
	 */
	public static void registerFactory(Class<? extends ServiceConfig> configClass, Class<? extends AnnotationEntitiesFactory> factoryClass) {
		// The first registration wins, and later calls for the same config class are ignored.
		if (!serviceFactories.containsKey(configClass)) {
			serviceFactories.put(configClass, factoryClass);
		}
	}

	/**
	 * @param configClass Config class for which to return the registered factory.
	 * @return Factory class matching the given config class. Null if no factory was registered.
	 */
	public static Class<? extends AnnotationEntitiesFactory> getFactory(Class<? extends ServiceConfig> configClass) {
		return serviceFactories.get(configClass);
	}

	public void prepareSync(KioskKitController kioskKitController) {

		// The sync service is built only once, and only when the controller and its config are
		// present. Its label is the registered factory's class name and its values come from the
		// config.
		if (syncService == null) {
			if (kioskKitController != null && kioskKitController.getServiceConfig() != null) {
				ExtrasHolder holder = new ExtrasHolder();
				holder.setLabel(getFactory(kioskKitController.getServiceConfig().getClass()).getName());
				holder.setValues(kioskKitController.getServiceConfig().getValues());

				syncService = new AnnotationSyncManager(context, holder);
			}
		}

		// Start the sync once on the next intent, then stop listening
		EventBus.getInstance().register(IntentCallback.class, new IntentCallback() {
			@Override
			public void handleIntent(Intent intent) {
				startSync();
				EventBus.getInstance().unregister(IntentCallback.class, this);
			}
		});
	}

	public void startSync() {
		// A new task starts only when the service exists and no earlier task is still RUNNING;
		// SERIAL_EXECUTOR runs the tasks one after another.
		if (syncService != null && (syncTask == null || syncTask.getStatus() != AsyncTask.Status.RUNNING)) {
			syncTask = new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					try {
						// Exceptions from notifyChange are printed and swallowed; userLogin is
						// null here after onLogout.
						syncService.notifyChange(userLogin, context.getApplicationContext().getPackageName());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object o) {
					super.onPostExecute(o);
				}
			};
			syncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
	}

	@Override
	public void onStringResult(KioskKitController kioskKitController, String pIssueViewUrl, ConnectionError error) {
		// This handler and onReady both refresh the login, build the service if it is missing and
		// then sync at once.
		this.userLogin = kioskKitController.getUserId();
		prepareSync(kioskKitController);
		startSync();
	}

	@Override
	public void onIssuesFetched(List<Issue> list) {

	}

	@Override
	public void onReady(KioskKitController kioskKitController) {
		this.userLogin = kioskKitController.getUserId();
		prepareSync(kioskKitController);
		startSync();
	}

	@Override
	public void onConnectError(KioskKitController kioskKitController, ConnectionError error) {

	}

	@Override
	public void onError(KioskKitController kioskKitController, ConnectionError error) {

	}

	@Override
	public void onInitialized(KioskKitController kioskKitController) {

	}

	@Override
	public void onReadyError(KioskKitController kioskKitController, ConnectionError error) {

	}

	@Override
	public void onLogout(KioskKitController kioskKitController, ConnectionError error) {
		// Only the login is cleared; the sync service stays built for later syncs.
		this.userLogin = null;
	}
}
