/*
 * Acts as the process-wide entry point to the remote content service. A lazily created singleton
 * builds one ConnectionManager and a set of requesters around it, loads the portal configuration
 * on a background task, and then forwards each public call to one requester. Nearly every response
 * first passes through handleError, which tracks server availability: a 503 marks the server down,
 * broadcasts the change locally and starts polling the core URL on a background looper thread
 * until it answers with another status, while any other outcome marks it up again. Callers must
 * run startBackgroundLooper for that polling to happen, and isAuthenticated throws until the
 * configuration has loaded. After a successful load, a repeating task on the shared handler
 * notifies the connection listener when no configured bundle is registered, and static helpers at
 * the end map the device's density and screen diagonal to cached size buckets.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionConfig.IssueAvailability;
import com.ralvavan.dp.connection.ConnectionConfig.ProductScope;
import com.ralvavan.dp.connection.analytics.AnalyticsEvent;
import com.ralvavan.dp.connection.analytics.MessageSender;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.exception.ConnectionHelperNotInitializedException;
import com.ralvavan.dp.connection.listener.ActionCallback;
import com.ralvavan.dp.connection.listener.BooleanCallback;
import com.ralvavan.dp.connection.listener.ErrorCallback;
import com.ralvavan.dp.connection.listener.DataCallback;
import com.ralvavan.dp.connection.listener.FlagCallback;
import com.ralvavan.dp.connection.listener.ListCallback;
import com.ralvavan.dp.connection.listener.ItemsCallback;
import com.ralvavan.dp.connection.listener.MessageErrorCallback;
import com.ralvavan.dp.connection.listener.result.CancelErrorCallback;
import com.ralvavan.dp.connection.listener.result.ErrorMessageCallback;
import com.ralvavan.dp.connection.listener.result.ErrorOnlyCallback;
import com.ralvavan.dp.connection.listener.result.PagedCallback;
import com.ralvavan.dp.connection.listener.result.SimpleErrorCallback;
import com.ralvavan.dp.connection.listener.result.SuccessErrorCallback;
import com.ralvavan.dp.connection.listener.category.ContentListCallback;
import com.ralvavan.dp.connection.listener.category.ItemBatchCallback;
import com.ralvavan.dp.connection.listener.category.ItemCallback;
import com.ralvavan.dp.connection.listener.category.ItemListCallback;
import com.ralvavan.dp.connection.listener.publication.ContentLinkCallback;
import com.ralvavan.dp.connection.listener.publication.NamedErrorCallback;
import com.ralvavan.dp.connection.listener.publication.NamedItemCallback;
import com.ralvavan.dp.connection.listener.publication.NamedListCallback;
import com.ralvavan.dp.connection.listener.publication.NamedPagedCallback;
import com.ralvavan.dp.connection.listener.publication.PagedListCallback;
import com.ralvavan.dp.connection.listener.status.FailureCallback;
import com.ralvavan.dp.connection.listener.status.ResetErrorCallback;
import com.ralvavan.dp.connection.listener.status.StatusErrorCallback;
import com.ralvavan.dp.connection.listener.session.SessionCallback;
import com.ralvavan.dp.connection.listener.store.MapCallback;
import com.ralvavan.dp.connection.listener.issue.RecordListStateCallback;
import com.ralvavan.dp.connection.listener.issue.RecordCallback;
import com.ralvavan.dp.connection.listener.issue.RecordListCallback;
import com.ralvavan.dp.connection.listener.issue.RecordTitleCallback;
import com.ralvavan.dp.connection.listener.issue.RecordNamedCallback;
import com.ralvavan.dp.connection.listener.message.MessageCallback;
import com.ralvavan.dp.connection.tincan.lrs.LrsConfig;
import com.ralvavan.dp.connection.model.AccountCredentials;
import com.ralvavan.dp.connection.model.AccountCredentials.ConnectionType2;
import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.Publication2;
import com.ralvavan.dp.connection.model.RemoteUserData;
import com.ralvavan.dp.connection.model.RemoteUserData.RemoteUserDataKey;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.ValueHolder;
import com.ralvavan.dp.connection.model.query.CategoryQuery;
import com.ralvavan.dp.connection.model.filter.Filter2;
import com.ralvavan.dp.connection.model.filter.SortOrder;
import com.ralvavan.dp.connection.model.portal.PortalConfig;
import com.ralvavan.dp.connection.model.portal.PortalEntry;
import com.ralvavan.dp.connection.model.portal.PortalItem;
import com.ralvavan.dp.connection.model.portal.PortalSettings;
import com.ralvavan.dp.connection.model.product.ProductType2;
import com.ralvavan.dp.connection.model.storeelement.StoreModelInfo;
import com.ralvavan.dp.connection.issues.CatalogService;
import com.ralvavan.dp.connection.issues.CatalogService.CategoryItemsResult;
import com.ralvavan.dp.connection.issues.ConnectionRequester;
import com.ralvavan.dp.connection.issues.FeaturedItemsService;
import com.ralvavan.dp.connection.issues.IssueRequester;
import com.ralvavan.dp.connection.issues.IssueRequester.IssueAndSource;
import com.ralvavan.dp.connection.issues.LibraryIssueRequester;
import com.ralvavan.dp.connection.network.services.PublicationRequester;
import com.ralvavan.dp.connection.issues.PurchaseRequestManager;
import com.ralvavan.dp.connection.network.services.StoreModelService;
import com.ralvavan.dp.connection.network.services.TextRequester;
import com.ralvavan.dp.connection.issues.UserDataRequestManager;
import com.ralvavan.dp.connection.services.aws.ServiceConfig;
import com.ralvavan.dp.connection.utils.CertificateLoader;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The constructor is private, so getInstance is the only way to obtain an object; the instance
 * fields belong to that single object, and the static fields are shared with the static helpers.
 */
public final class ConnectionHelper {

    /**
     * Application context stored by the constructor; it is static because the static broadcast
     * helper and the analytics event in registerAppInstall read it.
     */
    private static Context appContext;
    private static ConnectionHelper instance;
    /**
     * Becomes true only when a configuration load finishes with a non-null PortalSettings;
     * isAuthenticated checks it.
     */
    private boolean initialized;
    /**
     * Notified on every tick of the retry chain that scheduleUpdateCheck starts.
     */
    private ActionCallback connectionListener;
    /**
     * Receives the outcome of a configuration load only when loadConfig was given no callback of
     * its own.
     */
    private BooleanCallback initListener;
    /**
     * Receives the result of registerAppInstall when that call passes no callback.
     */
    private ErrorCallback readyListener;
    /**
     * Set by ConfigLoader from a loaded certificate and null until the first load finishes; the
     * reconnect poll requests its core URL.
     */
    private PortalSettings config;

    /**
     * Created in the constructor before loadConfig runs, because the load task uses it.
     */
    private ConfigLoader configLoader;

    private ConnectionErrorFactory errorHandler;
    /**
     * These fields either come from the shared ConnectionManager or are built around it in the
     * constructor, and each public fetch or update method forwards to one of them.
     */
    private UserData statusManager;
    private ApplicationData dataStore;
    private DeviceInfo connectivityChecker;
    private LoginManager installTracker;
    private MessageSender installLogger;
    private AccountService postService;
    private CatalogService catalogService;
    private IssueRequester issueService;
    private FeaturedItemsService collectionService;
    private LibraryIssueRequester statisticsService;
    private NotificationConnector locationService;
    private PurchaseRequestManager historyService;
    private UserDataRequestManager bookmarkService;
    private ConnectionRequester profileService;
    private StoreModelService languageService;
    private PublicationRequester channelService;
    private TextRequester textService;

    /**
     * Handler of the background looper thread. It stays null until the thread started by
     * startBackgroundLooper has run Looper.prepare, and scheduleReconnect does nothing while it is
     * null.
     */
    private static Handler backgroundHandler;
    /**
     * Shared handler that runs the retry chain and receives the re-posted reconnect attempts from
     * the polling thread.
     */
    private static final Handler mainHandler = SafeHandler.getInstance().createHandler();
    /**
     * Guards startBackgroundLooper so that it creates at most one looper thread per process.
     */
    private static boolean threadStarted = false;
    /**
     * Key passed to the configuration load that the constructor starts; a null value selects
     * ConfigLoader.load instead of loadWithKey.
     */
    private static String configName = null;

    /**
     * Creates the instance on first use from the application context, so the singleton does not
     * keep a caller's activity alive; later calls ignore their context argument.
     */
    public static ConnectionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts a thread that prepares a looper, publishes a Handler for it in backgroundHandler and
     * then loops for the life of the thread, so the reconnect poll's blocking request runs off the
     * shared handler.
     */
    public static void startBackgroundLooper() {
        mainHandler.getLooper();
        // Second and later calls return without starting another thread.
        if (!threadStarted) {
            threadStarted = true;
            Thread backgroundThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Looper.prepare must run before new Handler(), which binds to the current
                    // thread's looper.
                    Looper.prepare();
                    ConnectionHelper.backgroundHandler = new Handler();
                    // Blocks here and processes the runnables posted to backgroundHandler.
                    Looper.loop();
                }
            });
            backgroundThread.start();
        }
    }

    public static boolean debugMode = false;
    /**
     * Copies debugMode's value when the class is initialized, which is false; assigning debugMode
     * later leaves this field unchanged.
     */
    public static final boolean debugEnabled = debugMode;

    /**
     * Wires every service to one ConnectionManager and then starts the asynchronous configuration
     * load. The manager must be assigned before the services that take it are constructed, and
     * configLoader must exist before loadConfig runs.
     */
    private ConnectionHelper(Context context) {
        appContext = context;
        initialized = false;
        initListener = null;
        readyListener = null;
        errorHandler = ConnectionErrorFactory.getInstance(context);

        configLoader = new ConfigLoader();
        manager = ConnectionManager.getInstance(context);
        // The session, metadata, device and login objects come from the manager, so they share its
        // state with the requesters built below.
        statusManager = manager.getSessionStore();
        dataStore = manager.getMetadataStore();
        connectivityChecker = manager.getDeviceInfo();
        installTracker = manager.getLoginHandler();
        installLogger = new MessageSender(manager);
        postService = new AccountService(manager);
        catalogService = new CatalogService(manager);
        issueService = new IssueRequester(manager, appContext);
        collectionService = new FeaturedItemsService(manager, appContext);
        statisticsService = new LibraryIssueRequester(manager);
        locationService = new NotificationConnector(manager);
        historyService = new PurchaseRequestManager(manager);
        bookmarkService = new UserDataRequestManager(manager);
        profileService = new ConnectionRequester(manager);
        languageService = new StoreModelService(manager, appContext);
        channelService = new PublicationRequester(manager);
        textService = new TextRequester(manager);
        // Runs with no callback, so the result reaches only initListener, and only if one is set
        // by the time the load finishes.
        loadConfig(configName, null);
    }

    /**
     * Loads the configuration on a background task and reports success when the task completes. A
     * non-null key loads with that key and null uses the default load. Calling it again replaces
     * the stored configuration and reinitialises the manager.
     */
    public void loadConfig(String configName2, BooleanCallback callback) {
        new BaseAsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                return loadConfigInBackground(params);
            }

            @Override
            public void onPostExecute(Boolean result) {
                onConfigLoaded(result);
            }

            // Success means only that a PortalSettings object was stored; its contents are not
            // checked here.
            protected Boolean loadConfigInBackground(Void... params) {
                if (configName2 != null) {
                    configLoader.loadWithKey(ConnectionHelper.appContext, configName2);
                } else {
                    configLoader.load(ConnectionHelper.appContext);
                }
                return configLoader.isLoaded();
            }

            protected void onConfigLoaded(Boolean result) {
                super.onPostExecute(result);
                // A failed reload sets initialized back to false, so isAuthenticated starts
                // throwing again.
                ConnectionHelper.this.initialized = result;
                if (ConnectionHelper.this.initialized) {
                    // Only a successful load can start the bundle check and its retry chain.
                    ConnectionHelper.this.scheduleUpdateCheck();
                }
                // The explicit callback takes precedence: when one is given, initListener is not
                // notified for this load.
                if (callback != null) {
                    callback.onResult(ConnectionHelper.this.initialized);
                } else if (ConnectionHelper.this.initListener != null) {
                    ConnectionHelper.this.initListener.onResult(ConnectionHelper.this.initialized);
                }
            }
        }.submit(new Void[0]);
    }

    /**
     * Assigned in the constructor before any service is built; every requester and
     * ConfigLoader.loadWithKey use it.
     */
    private ConnectionManager manager;
    
    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Must be set before the constructor's load finishes to receive that first result; it also
     * receives later loads started without a callback.
     */
    public void setInitListener(BooleanCallback callback) {
        this.initListener = callback;
    }

    // Starts the periodic notifications when none of the configured bundles is registered.
    private void scheduleUpdateCheck() {
        boolean hasBundle = false;
        // An empty registeredItems list skips the check, so no retry chain starts.
        if (!ConnectionConfig.registeredItems.isEmpty()) {
            // Names are compared by exact equality, and only against the entries of the first
            // configuration. For example, with bundles [a, b] and registered items [b], hasBundle
            // becomes true and nothing is scheduled.
            for (String bundleName : configLoader.getBundleNames()) {
                for (String registeredItem : ConnectionConfig.registeredItems) {
                    if (bundleName.equals(registeredItem)) {
                        hasBundle = true;
                    }
                }
            }
            // retryStarted stops a second successful load from starting a parallel chain.
            if (!hasBundle && !retryStarted) {
                retryStarted = true;
                scheduleRetry(true);
            }
        }
    }

    // Reschedules itself, shortening the delay step by step down to one minute.
    private void scheduleRetry(boolean immediate) {
        // The delay is read when the runnable is posted, and the runnable shortens it before
        // reposting. Starting from 300001, the immediate first run sets 300000 and reposts after
        // five minutes. That run sets 120000 and the next sets 60000, and every later run keeps
        // 60000, so ticks fall at 0, 5, 7, 8, 9 minutes and so on.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ConnectionHelper.retryDelayMs > 300000) {
                    ConnectionHelper.retryDelayMs = 300000;
                } else if (ConnectionHelper.retryDelayMs == 300000) {
                    ConnectionHelper.retryDelayMs = 120000;
                } else if (ConnectionHelper.retryDelayMs == 120000) {
                    ConnectionHelper.retryDelayMs = 60000;
                }
                if (ConnectionHelper.this.connectionListener != null) {
                    ConnectionHelper.this.connectionListener.onComplete();
                }
                // Reposting happens whether or not a listener is set.
                ConnectionHelper.this.scheduleRetry(false);
            }
        }, immediate ? 0 : retryDelayMs);
    }

    /**
     * Starts one above 300000 so that the first tick enters the first branch and lands exactly on
     * 300000, which the later equality checks depend on.
     */
    private static long retryDelayMs = 300001;

    // Set once the retry chain has been started, so later loads do not start another chain.
    private boolean retryStarted = false;

    /**
     * The callback runs on the shared handler's thread at every retry tick.
     */
    public final void setConnectionListener(ActionCallback callback) {
        this.connectionListener = callback;
    }

    public void setReadyListener(ErrorCallback callback) {
        this.readyListener = callback;
    }

    public UserData getStatusManager() {
        return this.statusManager;
    }

    /**
     * This getter and the ones that follow return what the metadata store holds at call time,
     * without checking whether loading has finished.
     */
    public LrsConfig getCatalogSnapshot() {
        return this.dataStore.getPurchaseConfig();
    }

    public ServiceConfig getSubscriptionInfo() {
        return this.dataStore.getProductConfig();
    }

    @NonNull
    public SocialSharingData getAccount() {
        return this.dataStore.getSettings();
    }

    @Nullable
    public ValueHolder getProfile() {
        return this.dataStore.getIdentityProvider();
    }

    @Nullable
    public SessionData getDeviceInfo() {
        return this.dataStore.getSession();
    }

    @NonNull
    public ApplicationData getDataStore() {
        return this.dataStore;
    }

    public ApplicationData.LibraryMode getSyncState() {
        return this.dataStore.getLibraryMode();
    }

    /**
     * Throws ConnectionHelperNotInitializedException until a load has succeeded. After that, it
     * returns true only when the first configuration has an item whose name contains the
     * no-branding marker.
     */
    public boolean isAuthenticated() {
        ensureInitialized();
        return this.configLoader.hasNoBrandingPermission();
    }

    /**
     * In this class only isAuthenticated calls it; the other methods call their requesters whether
     * or not loading has finished.
     */
    private void ensureInitialized() {
        if (!this.initialized) {
            throw new ConnectionHelperNotInitializedException("ConnectionHelper is not initialized.");
        }
    }

    public boolean isConnected() {
        // Returns the isTester result of the manager's device info; no network check is made here.
        return this.connectivityChecker.isTester();
    }

    public ConnectionErrorFactory getErrorHandler() {
        return this.errorHandler;
    }

    /**
     * This getter and the next two return time values held by the manager: the server time offset,
     * the sync time and the server time in milliseconds.
     */
    public long getMaxRetryCount() {
        return this.manager.getServerTimeOffset();
    }

    public long getNetworkTimeout() {
        return this.manager.getSyncTime();
    }

    public long getCacheTimeout() {
        return this.manager.getServerTimeMillis();
    }

    public boolean isRemoteAvailable() {
        // Delegates to the login handler's logged-in state.
        return this.installTracker.isLoggedIn();
    }

    /**
     * A 503 marks the server unavailable and schedules a poll, and any other result, whether
     * success or a different error, marks it available. For example, a 503 followed by a 404
     * broadcasts false and then true.
     */
    private void handleError(@NonNull ConnectionError response) {
        if (response.getErrorCode() == ConnectionError.ErrorCode.ServerError503) {
            setServerAvailable(false);
            scheduleReconnect();
            return;
        }
        setServerAvailable(true);
    }

    // Polls the core URL until the server no longer answers with 503.
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the background looper thread, so the blocking connect stays off the shared
            // handler.
            HTTPRequest request = new HTTPRequest(ConnectionHelper.this.config.getCoreUrl());
            request.connect();
            if (request.getHttpResponseCode() == 503) {
                // Rescheduling goes through the shared handler and then back onto the background
                // handler with a new random delay.
                ConnectionHelper.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionHelper.this.scheduleReconnect();
                    }
                });
                return;
            }
            // Any status other than 503 ends the polling; setServerAvailable broadcasts only if
            // the stored state was false.
            ConnectionHelper.setServerAvailable(true);
        }
    };

    /**
     * The delay is a random 5000 to 9999 ms; for example, Math.random() = 0.42 gives 2100 + 5000 =
     * 7100 ms. Removing pending callbacks first leaves at most one poll queued, so repeated 503
     * responses do not stack polls.
     */
    public void scheduleReconnect() {
        int timeout = ((int) (Math.random() * 5000.0d)) + 5000;
        // If the looper thread has not been started, the call is dropped and no poll happens.
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacks(this.pollRunnable);
            backgroundHandler.postDelayed(this.pollRunnable, timeout);
        }
    }

    /**
     * Inner helper that reads and writes the outer instance's config field; getBundleNames and
     * hasNoBrandingPermission look only at the first configuration in it.
     */
    private class ConfigLoader {

        private boolean isLoaded() {
            // True once any PortalSettings has been assigned, even one with no configurations.
            return ConnectionHelper.this.config != null;
        }

        private void load(Context context) {
            loadWithKey(context, null);
        }

        private void loadWithKey(Context context, String key) {
            // Called from the background task; a null key is passed unchanged to both the
            // certificate loader and manager.init.
            ConnectionHelper.this.config = new PortalSettings(CertificateLoader.loadCertificate(context, key));
            // The requesters read the manager's own copy of the configuration.
            ConnectionHelper.this.manager.init(key);
        }

        private List<String> getBundleNames() {
            ArrayList<String> bundleNames = new ArrayList<>();
            // Returns an empty list when nothing is loaded or the configuration list is empty.
            // Otherwise it returns one name per entry of the first configuration, in order, with
            // duplicates kept.
            if (ConnectionHelper.this.config != null && !ConnectionHelper.this.config.getConfigs().isEmpty()) {
                for (PortalEntry entry : ConnectionHelper.this.config.getConfigs().get(0).getEntries()) {
                    bundleNames.add(entry.getName());
                }
            }
            return bundleNames;
        }

        /**
         * Matches by substring, so any item name containing "com.ralvavan.nobranding" counts.
         * This is false when nothing is loaded.
         */
        private boolean hasNoBrandingPermission() {
            if (ConnectionHelper.this.config == null || ConnectionHelper.this.config.getConfigs().isEmpty()) {
                return false;
            }
            for (PortalItem item : ConnectionHelper.this.config.getConfigs().get(0).getItems()) {
                if (item.getName().contains("com.ralvavan.nobranding")) {
                    return true;
                }
            }
            return false;
        }
    }

    // Broadcasts a change of server availability only when the state actually changes.
    private static void setServerAvailable(boolean available) {
        // serverAvailable starts true, so the first 503 broadcasts false and repeated 503s
        // broadcast nothing more until another result arrives.
        if (serverAvailable != available) {
            serverAvailable = available;
            Bundle data = new Bundle();
            data.putBoolean("serverAvailable", available);
            broadcastServerStatus(data);
        }
    }

    private static void broadcastServerStatus(Bundle data) {
        // Sent only within the app through LocalBroadcastManager, with the action error503Intent
        // and the new state under the serverAvailable extra; receivers must register for that
        // action.
        Intent localIntent = new Intent("error503Intent");
        localIntent.putExtras(data);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(localIntent);
    }

    /**
     * Starts true; only the static setter reads and writes it.
     */
    private static boolean serverAvailable = true;

    /**
     * Like most methods below, this forwards its arguments to one requester, passes the response
     * error through handleError and then hands it to the optional callback; a null callback still
     * updates server availability.
     */
    public void updateAccount(String accountId, String password, ConnectionType2 type, Map<String, Object> parameters, boolean appInstall, final ErrorOnlyCallback callback) {
        this.postService.createAccount(accountId, password, type, parameters, appInstall, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onErrorOnly(error);
                }
            }
        });
    }

    /**
     * Calls linkDevice on the account service and reports only the error.
     */
    public void updateProfile(@NonNull String accountId, @Nullable String password, @NonNull ConnectionType2 type, @Nullable final SuccessErrorCallback callback) {
        this.postService.linkDevice(accountId, password, type, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onSuccessError(error);
                }
            }
        });
    }

    /**
     * Forwards only the account id, to linkDeviceWithId.
     */
    public void deleteAccount(@NonNull String accountId, @Nullable final SuccessErrorCallback callback) {
        this.postService.linkDeviceWithId(accountId, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onSuccessError(error);
                }
            }
        });
    }

    /**
     * Forwards to unlinkDevice; the password and type may be null.
     */
    public void submitFeedback(@NonNull String accountId, @Nullable String password, @Nullable ConnectionType2 type, @Nullable final CancelErrorCallback callback) {
        this.postService.unlinkDevice(accountId, password, type, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onCancelError(error);
                }
            }
        });
    }

    /**
     * Reduces the response to one flag, which is true exactly when ConnectionError.isNoError
     * holds.
     */
    public void fetchSession(@Nullable final FlagCallback callback) {
        this.postService.updateRights(new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onStateChanged(ConnectionError.isNoError(error));
                }
            }
        });
    }

    /**
     * Unlike the other forwarding methods, this skips handleError, so a 503 here neither marks the
     * server down nor starts polling.
     */
    public void resetPassword(@NonNull String accountId, final SimpleErrorCallback callback) {
        this.postService.resetPassword(accountId, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                if (callback != null) {
                    callback.onSimpleError(error);
                }
            }
        });
    }

    public void fetchAllTitles(@Nullable final ItemListCallback callback) {
        // Every read call in this class passes the same 2 and null as its first two arguments.
        this.catalogService.getAllCategories(2, null, new ResultCallback<List<Category2>>() {
            @Override
            public void onResult(@Nullable List<Category2> categories, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onItemList(categories, status, error);
                }
            }
        });
    }

    /**
     * Fetches one category by id; the callback gets the category and error but no status code.
     */
    public void fetchTitle(@NonNull String categoryId, @Nullable final ItemCallback callback) {
        this.catalogService.getCategoryById(2, null, categoryId, new ResultCallback<Category2>() {
            @Override
            public void onResult(@Nullable Category2 category, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onItem(category, error);
                }
            }
        });
    }

    /**
     * Makes at most one callback per response. An error goes to onCount. Otherwise the first
     * result's issues, titles or subcategories are offered in that priority, each only when it is
     * non-empty and allowed by the query's scope, and onTotal is called when none qualifies.
     */
    public void fetchCategories(@NonNull CategoryQuery categoryQuery, @Nullable final ItemBatchCallback callback) {
        final ProductScope productType = categoryQuery.getSource();
        this.catalogService.getCategoryItems(2, null, categoryQuery, new ResultCallback<List<CategoryItemsResult>>() {
            @Override
            public void onResult(@Nullable List<CategoryItemsResult> subCategories, int status, @NonNull ConnectionError error) {
                boolean showTitles;
                boolean showSubCategories;
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    if (!ConnectionError.isNoError(error)) {
                        callback.onCount(status, error);
                        return;
                    }
                    // Only the first result in the list is examined.
                    CategoryItemsResult values = subCategories.get(0);
                    // ALL enables all three kinds, while ISSUE, TITLE and SUBCATEGORY each enable
                    // one.
                    boolean showIssues = productType == ProductScope.ALL || productType == ProductScope.ISSUE;
                    if (productType == ProductScope.ALL || productType == ProductScope.TITLE) {
                        showTitles = true;
                    } else {
                        showTitles = false;
                    }
                    if (productType == ProductScope.ALL || productType == ProductScope.SUBCATEGORY) {
                        showSubCategories = true;
                    } else {
                        showSubCategories = false;
                    }
                    // Example: with scope TITLE and both issues and titles non-empty, showIssues
                    // is false, so the titles go to onRemoved; with scope ALL the issues win.
                    if (!values.getIssues().isEmpty() && showIssues) {
                        callback.onItemsPage(values.getIssues(), values.getCategories(), status, error);
                    } else if (!values.getTitles().isEmpty() && showTitles) {
                        callback.onRemoved(values.getTitles(), values.getCategories(), status, error);
                    } else if (!values.getCategories().isEmpty() && showSubCategories) {
                        callback.onItemsBatch(values.getCategories(), status, error);
                    } else {
                        callback.onTotal(status, error);
                    }
                }
            }
        });
    }

    /**
     * Returns the navigation menu entries as a list of categories.
     */
    public void fetchAllIssues(@Nullable final ListCallback callback) {
        this.catalogService.getNavigationMenu(2, null, new ResultCallback<List<Category2>>() {
            @Override
            public void onResult(@Nullable List<Category2> menuItems, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onList(menuItems, status, error);
                }
            }
        });
    }

    /**
     * Fetches the given issues in one request; options may be null.
     */
    public void fetchIssuesByIds(@NonNull List<String> issueIds, @Nullable Map<String, Object> options, @Nullable final ContentListCallback callback) {
        this.issueService.fetchIssuesByIds(2, null, issueIds, options, new ResultCallback<List<Publication>>() {
            @Override
            public void onResult(@Nullable List<Publication> issues, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onContentList(issues, error);
                }
            }
        });
    }

    /**
     * The offset and limit go to the requester unchanged, after the title, start date, range and
     * options.
     */
    public void fetchIssuesByDate(@NonNull final String titleId, @Nullable Date startDate, @NonNull IssueAvailability range, @Nullable Map<String, Object> options, @Nullable final NamedListCallback callback, int offset, int limit) {
        this.issueService.fetchIssuesForTitle(2, null, titleId, startDate, range, options, offset, limit, new ResultCallback<List<Publication>>() {
            @Override
            public void onResult(@Nullable List<Publication> issues, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    // A NamedPagedCallback also receives the raw status; a plain NamedListCallback
                    // gets only the title id, issues and error.
                    if (callback instanceof NamedPagedCallback) {
                        ((NamedPagedCallback) callback).onNamedPage(titleId, issues, status, error);
                    } else {
                        callback.onNamedList(titleId, issues, error);
                    }
                }
            }
        });
    }

    /**
     * Credentials are built only when loginOrDeviceToken is non-null, and credential and type may
     * still be null in them.
     */
    public void fetchArticle(@NonNull String titleId, @Nullable String loginOrDeviceToken, @Nullable String credential, @Nullable ConnectionType2 type, @Nullable Map<String, Object> options, @Nullable final ContentLinkCallback callback) {
        AccountCredentials login = null;
        if (loginOrDeviceToken != null) {
            login = new AccountCredentials(loginOrDeviceToken, credential, type);
        }
        this.issueService.fetchIssueAndSource(2, null, titleId, login, options, new ResultCallback<IssueAndSource>() {
            @Override
            public void onResult(@Nullable IssueAndSource result, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback == null) {
                    return;
                }
                // An error or a null result yields null for both issue and source, so the callback
                // never receives half a result.
                if (!ConnectionError.isNoError(error) || result == null) {
                    callback.onContent(null, null, error);
                } else {
                    callback.onContent(result.issue, result.source, error);
                }
            }
        });
    }

    /**
     * Follows the same flow as fetchArticle but asks for the latest issue and source; here
     * publicationId decides whether credentials are sent.
     */
    public void fetchArticleWithKey(@NonNull String issueId, @Nullable String publicationId, @Nullable ConnectionType2 type, @Nullable String credential, @Nullable Map<String, Object> options, @Nullable final ContentLinkCallback callback) {
        AccountCredentials login = null;
        if (publicationId != null) {
            login = new AccountCredentials(publicationId, credential, type);
        }
        this.issueService.fetchLatestIssueAndSource(2, null, issueId, login, options, new ResultCallback<IssueAndSource>() {
            @Override
            public void onResult(@Nullable IssueAndSource result, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback == null) {
                    return;
                }
                if (!ConnectionError.isNoError(error) || result == null) {
                    callback.onContent(null, null, error);
                } else {
                    callback.onContent(result.issue, result.source, error);
                }
            }
        });
    }

    /**
     * The product id is captured so that the callback can tell apart responses for different
     * products.
     */
    public void fetchTitleInfo(@NonNull final String productInfoId, @NonNull String issueId, @Nullable final NamedItemCallback namedItemCallback) {
        this.issueService.fetchSource(2, null, productInfoId, issueId, new ResultCallback<SourceInfo>() {
            @Override
            public void onResult(@Nullable SourceInfo source, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (namedItemCallback != null) {
                    namedItemCallback.onNamedItem(productInfoId, source, error);
                }
            }
        });
    }

    /**
     * relatedName and id are echoed back to the callback together with the items.
     */
    public void fetchRelated(@NonNull final String relatedName, @NonNull final String id, @Nullable final DataCallback callback) {
        this.collectionService.getFeaturedItems(2, null, relatedName, id, new ResultCallback<List<ItemInfo>>() {
            @Override
            public void onResult(@Nullable List<ItemInfo> items, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onData(relatedName, id, items, error);
                }
            }
        });
    }

    /**
     * Reads one page of the library; headers may be null.
     */
    public void fetchPagedIssues(int offset, int limit, @Nullable Map<String, Object> headers, @Nullable final PagedListCallback callback) {
        this.statisticsService.fetchIssuesInLibrary(2, null, offset, limit, headers, new ResultCallback<List<Publication>>() {
            @Override
            public void onResult(@Nullable List<Publication> items, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onPagedList(items, status, error);
                }
            }
        });
    }

    /**
     * Forwards the device token and the optional channel list to subscribeToNotifications.
     */
    public void syncDevice(@NonNull String deviceToken, @Nullable List<String> channels, @Nullable final StatusErrorCallback callback) {
        this.locationService.subscribeToNotifications(deviceToken, channels, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onStatusError(error);
                }
            }
        });
    }

    /**
     * A null location is passed on unchanged.
     */
    public void updateLocation(@Nullable Location location, @Nullable final FailureCallback callback) {
        this.locationService.updateLocation(location, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Calls unsubscribeFromNotifications with no arguments.
     */
    public void syncAllDevices(@Nullable final ResetErrorCallback callback) {
        this.locationService.unsubscribeFromNotifications(new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onReset(error);
                }
            }
        });
    }

    /**
     * Passes the receipt, currency, token and onlyGoogle flag to acquireIssue; the callback gets
     * the id back, with null as its third argument.
     */
    public void addFavorite(final String id, String receipt, String currency, String token, boolean onlyGoogle, final NamedErrorCallback callback) {
        this.historyService.acquireIssue(id, receipt, currency, token, onlyGoogle, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onNamedError(id, error, null);
                }
            }
        });
    }

    /**
     * Calls acquireIssueWithSubscription and reports in the same way as addFavorite.
     */
    public void removeFavorite(final String id, @Nullable Map<String, Object> options, final NamedErrorCallback callback) {
        this.historyService.acquireIssueWithSubscription(id, options, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onNamedError(id, error, null);
                }
            }
        });
    }

    /**
     * Always passes a metadata map to onLoaded, empty unless more results are flagged.
     */
    public void fetchFilteredIssues(int offset, int limit, @Nullable Map<String, Object> headers, @Nullable Filter2 filters, @Nullable SortOrder sorting, @Nullable final com.ralvavan.dp.connection.listener.ResultCallback callback) {
        this.historyService.getAcquiredIssues(2, null, offset, limit, headers, filters, sorting, new ResultCallback<List<Publication>>() {
            @Override
            public void onResult(@Nullable List<Publication> items, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    HashMap<String, Object> metadata = new HashMap<>();
                    // 0x20000 in the status flags more results to load
                    if (ConnectionError.isNoError(error) && (131072 & status) > 0) {
                        // Example: status 131272 (0x20000 + 200) with no error sets moreToLoad;
                        // the same status with an error leaves the map empty.
                        metadata.put("moreToLoad", true);
                    }
                    callback.onLoaded(items, metadata, error);
                }
            }
        });
    }

    /**
     * The name is echoed to the callback together with the subscriptions.
     */
    public void fetchFeed(final String name, final RecordNamedCallback callback) {
        this.historyService.getTitleSubscriptions(2, null, name, new ResultCallback<List<ProductInfo>>() {
            @Override
            public void onResult(@Nullable List<ProductInfo> items, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onNamedRecords(name, items, error);
                }
            }
        });
    }

    /**
     * Fetches every subscription of the user, with no paging.
     */
    public void fetchAllFeeds(final ItemsCallback callback) {
        this.historyService.getAllUserSubscriptions(2, null, new ResultCallback<List<ProductInfo>>() {
            @Override
            public void onResult(@Nullable List<ProductInfo> items, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onItems(items, error);
                }
            }
        });
    }

    /**
     * Unpaged form that passes -1 for both offset and limit.
     */
    public void fetchPublications(@NonNull List<String> categoryFilter, List<ProductType2> entitlements, SessionCallback callback) {
        fetchPublicationsPaged(categoryFilter, entitlements, -1, -1, callback);
    }

    /**
     * Unlike fetchFilteredIssues, this computes the more-to-load flag from the status even when
     * the response is an error.
     */
    private void fetchPublicationsPaged(@NonNull List<String> categoryFilter, List<ProductType2> entitlements, int offset, int limit, final SessionCallback callback) {
        this.historyService.getProductsFromSku(2, null, categoryFilter, entitlements, offset, limit, new ResultCallback<List<ProductInfo>>() {
            @Override
            public void onResult(@Nullable List<ProductInfo> items, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onSession(items, (131072 & status) > 0, error);
                }
            }
        });
    }

    /**
     * The callback receives productInfoReference first and productInfoId second, followed by the
     * error and null.
     */
    public void fetchBundle(final String productInfoId, final String productInfoReference, String description, String purchaseReference, String entitlement, boolean unregisterOthers, final RecordTitleCallback callback) {
        this.historyService.subscribeToTitle(productInfoId, productInfoReference, description, purchaseReference, entitlement, unregisterOthers, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onRecordTitle(productInfoReference, productInfoId, error, null);
                }
            }
        });
    }

    /**
     * fallbackName is not sent; it is only handed back to the callback with the error.
     */
    public void restoreTransaction(String entitlement, String productInfoId, final String fallbackName, String currency, boolean onlyGoogle, final ErrorMessageCallback callback) {
        this.historyService.restoreTransaction(entitlement, productInfoId, currency, onlyGoogle, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onErrorMessage(error, fallbackName);
                }
            }
        });
    }

    /**
     * Sends the token through useVoucher and echoes it to the callback.
     */
    public void fetchSubscriptionStatus(final String serverSubscriptionToken, final MessageErrorCallback callback) {
        this.historyService.useVoucher(serverSubscriptionToken, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onMessageError(serverSubscriptionToken, error);
                }
            }
        });
    }

    /**
     * pagedCallback is required and is called without a null check, and the page number and size
     * are echoed back. Example: page 3 with 20 per page asks for offset 60, so records 60 to 79.
     */
    public void fetchRecords(@NonNull final RemoteUserDataKey userDataKey, final int pageNumber, final int itemsPerPage, @NonNull final PagedCallback pagedCallback) {
        // The service takes the page's offset (its first record) and its size (the limit).
        this.bookmarkService.getAllRemoteUserData(2, null, userDataKey, pageNumber * itemsPerPage, itemsPerPage, new ResultCallback<List<RemoteUserData>>() {
            @Override
            public void onResult(@Nullable List<RemoteUserData> items, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                pagedCallback.onPage(userDataKey, pageNumber, itemsPerPage, status, error, items);
            }
        });
    }

    /**
     * Fetches the records for the key from the given version on; -1 for page and size tells the
     * callback the result is not paged.
     */
    public void fetchRecordsSince(@NonNull final RemoteUserDataKey userDataKey, long version, @NonNull final PagedCallback pagedCallback) {
        this.bookmarkService.getAllRemoteUserDataSince(2, null, userDataKey, version, new ResultCallback<List<RemoteUserData>>() {
            @Override
            public void onResult(@Nullable List<RemoteUserData> items, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                pagedCallback.onPage(userDataKey, -1, -1, status, error, items);
            }
        });
    }

    /**
     * Fetches the records with the given ids, which are also reported with -1 page and size.
     */
    public void fetchRecordsByIds(@NonNull final RemoteUserDataKey userDataKey, @NonNull Collection<String> ids, @NonNull final PagedCallback pagedCallback) {
        this.bookmarkService.getRemoteUserDataByKeys(2, null, userDataKey, ids, new ResultCallback<List<RemoteUserData>>() {
            @Override
            public void onResult(@Nullable List<RemoteUserData> items, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                pagedCallback.onPage(userDataKey, -1, -1, status, error, items);
            }
        });
    }

    /**
     * Takes no callback, so the response only affects server availability through handleError.
     */
    public void pushRecords(@NonNull RemoteUserDataKey userDataKey, @NonNull Collection<RemoteUserData> items) {
        this.bookmarkService.putRemoteUserDataCollection(userDataKey, items, new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
            }
        });
    }

    /**
     * Sends the AppInstallation analytics event after every login response, whatever its error,
     * and skips handleError; the explicit callback takes precedence over readyListener.
     */
    public void registerAppInstall(final ErrorCallback callback) {
        this.installTracker.login(new ResultCallback<Void>() {
            @Override
            public void onResult(@Nullable Void resource2, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.installLogger.send(new AnalyticsEvent(ConnectionHelper.appContext).setActionName("AppInstallation"));
                if (callback != null) {
                    callback.onError(error);
                } else if (ConnectionHelper.this.readyListener != null) {
                    ConnectionHelper.this.readyListener.onError(error);
                }
            }
        });
    }

    /**
     * The callback's second argument is always null here.
     */
    public void fetchLocalizedItem(@NonNull String assetFileName, Locale locale, @Nullable final MapCallback callback) {
        this.languageService.fetchStoreModel(2, null, assetFileName, locale, new ResultCallback<StoreModelInfo>() {
            @Override
            public void onResult(@Nullable StoreModelInfo storeModelInfo, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onMapItem(storeModelInfo, null, error);
                }
            }
        });
    }

    /**
     * As in fetchLocalizedItem, the callback's second argument is always null.
     */
    public void fetchLocalizedList(@NonNull String assetFileName, @Nullable final MapCallback callback) {
        this.languageService.fetchStoreModelList(2, null, assetFileName, new ResultCallback<List<StoreModelInfo>>() {
            @Override
            public void onResult(@Nullable List<StoreModelInfo> storeModelInfoList, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onMapList(storeModelInfoList, null, error);
                }
            }
        });
    }

    /**
     * Unfiltered form that passes a null token filter list.
     */
    public void fetchDevices(boolean appInstall, int offset, int limit, @Nullable RecordListCallback callback) {
        fetchDevicesFiltered(null, appInstall, offset, limit, callback);
    }

    /**
     * A RecordListStateCallback also learns whether bit 0x20000 of the status is set, even on
     * error; other callbacks get only the records and error.
     */
    public void fetchDevicesFiltered(List<String> deviceTokenFilters, boolean appInstall, int offset, int limit, @Nullable final RecordListCallback callback) {
        this.channelService.fetchPublications(2, null, deviceTokenFilters, appInstall, offset, limit, new ResultCallback<List<Publication2>>() {
            @Override
            public void onResult(@Nullable List<Publication2> activities, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    if (callback instanceof RecordListStateCallback) {
                        ((RecordListStateCallback) callback).onRecordsState(activities, error, (131072 & status) > 0);
                    } else {
                        callback.onRecords(activities, error);
                    }
                }
            }
        });
    }

    /**
     * Fetches one record for the account token.
     */
    public void fetchMember(@NonNull String accountToken, @Nullable final RecordCallback callback) {
        this.channelService.fetchPublication(2, null, accountToken, new ResultCallback<Publication2>() {
            @Override
            public void onResult(@Nullable Publication2 record, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onRecord(record, error);
                }
            }
        });
    }

    /**
     * Fetches the text for a key and hands it to the callback with the error.
     */
    public void fetchMessage(@NonNull String key, @Nullable final MessageCallback callback) {
        this.textService.fetchText(key, new ResultCallback<String>() {
            @Override
            public void onResult(@Nullable String message, int status, @NonNull ConnectionError error) {
                ConnectionHelper.this.handleError(error);
                if (callback != null) {
                    callback.onMessage(message, error);
                }
            }
        });
    }

    /**
     * Each bucket is computed once per process; later calls return the cached value whatever
     * context is passed.
     */
    private static String densityBucket;
    private static String screenSizeBucket;

    /**
     * Maps density to a bucket: below 141 gives ldpi, 141 to 180 gives mdpi, 181 to 270 gives
     * hdpi, and 271 and above gives xhdpi. Example: 160 gives mdpi and 320 gives xhdpi.
     */
    public static String getDensityBucket(Context context) {
        if (TextUtils.isEmpty(densityBucket)) {
            densityBucket = "hdpi";
            int density = DeviceUtils.getDensity(context);
            if (density < 141) {
                densityBucket = "ldpi";
            } else if (density >= 141 && density < 181) {
                densityBucket = "mdpi";
            } else if (density >= 181 && density < 271) {
                densityBucket = "hdpi";
            } else if (density >= 271) {
                densityBucket = "xhdpi";
            }
        }
        return densityBucket;
    }

    /**
     * Buckets the diagonal: under 3 is small, 3 to under 5 is normal, 5 to under 7 is large, 7 to
     * under 11 is xlarge, and 11 and above is 2xlarge.
     */
    public static String getScreenSizeBucket(Context context) {
        if (TextUtils.isEmpty(screenSizeBucket)) {
            screenSizeBucket = "normal";
            Point screenOrientation = DeviceUtils.getDisplaySize(context);
            double density = DeviceUtils.getDensity(context);
            // Screen diagonal in inches
            double screenInches = Math.sqrt((screenOrientation.x * screenOrientation.x) + (screenOrientation.y * screenOrientation.y)) / density;
            // Example: 1080 by 1920 pixels at density 440 gives sqrt(4852800) ≈ 2202.9, divided by
            // 440 ≈ 5.01, so large. A NaN diagonal matches no branch and keeps normal.
            if (screenInches < 3.0d) {
                screenSizeBucket = "small";
            } else if (screenInches >= 3.0d && screenInches < 5.0d) {
                screenSizeBucket = "normal";
            } else if (screenInches >= 5.0d && screenInches < 7.0d) {
                screenSizeBucket = "large";
            } else if (screenInches >= 7.0d && screenInches < 11.0d) {
                screenSizeBucket = "xlarge";
            } else if (screenInches >= 11.0d) {
                screenSizeBucket = "2xlarge";
            }
        }
        return screenSizeBucket;
    }
}
