package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.LoginManager;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.BooleanCallback;
import com.ralvavan.dp.connection.listener.MessageErrorCallback;
import com.ralvavan.dp.connection.listener.ErrorCallback;
import com.ralvavan.dp.connection.listener.FlagCallback;
import com.ralvavan.dp.connection.listener.category.ContentListCallback;
import com.ralvavan.dp.connection.listener.issue.RecordCallback;
import com.ralvavan.dp.connection.listener.issue.RecordListCallback;
import com.ralvavan.dp.connection.listener.issue.RecordTitleCallback;
import com.ralvavan.dp.connection.listener.publication.PagedListCallback;
import com.ralvavan.dp.connection.listener.category.ItemBatchCallback;
import com.ralvavan.dp.connection.listener.category.ItemCallback;
import com.ralvavan.dp.connection.listener.category.ItemListCallback;
import com.ralvavan.dp.connection.listener.message.MessageCallback;
import com.ralvavan.dp.connection.listener.publication.ContentLinkCallback;
import com.ralvavan.dp.connection.listener.publication.NamedErrorCallback;
import com.ralvavan.dp.connection.listener.publication.NamedListCallback;
import com.ralvavan.dp.connection.listener.result.ErrorMessageCallback;
import com.ralvavan.dp.connection.listener.result.CancelErrorCallback;
import com.ralvavan.dp.connection.listener.result.ErrorOnlyCallback;
import com.ralvavan.dp.connection.listener.result.SimpleErrorCallback;
import com.ralvavan.dp.connection.listener.result.SuccessErrorCallback;
import com.ralvavan.dp.connection.listener.status.ResetErrorCallback;
import com.ralvavan.dp.connection.listener.status.StatusErrorCallback;
import com.ralvavan.dp.connection.listener.session.SessionCallback;
import com.ralvavan.dp.connection.model.AccountCredentials;
import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.Publication2;
import com.ralvavan.dp.connection.model.RemoteUserData;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.product.ProductType2;
import com.ralvavan.dp.connection.model.filter.Filter2;
import com.ralvavan.dp.connection.model.filter.SortOrder;
import com.ralvavan.dp.connection.services.aws.ServiceConfig;
import com.ralvavan.dp.kioskkit.callback.BooleanListener;
import com.ralvavan.dp.kioskkit.callback.CategoryItemListener;
import com.ralvavan.dp.kioskkit.callback.CategoryListener;
import com.ralvavan.dp.kioskkit.callback.DocumentListener;
import com.ralvavan.dp.kioskkit.callback.ErrorActionListener;
import com.ralvavan.dp.kioskkit.callback.FlagListener;
import com.ralvavan.dp.kioskkit.callback.IssueListener;
import com.ralvavan.dp.kioskkit.callback.IssueProductListener;
import com.ralvavan.dp.kioskkit.callback.IssueReadyListener;
import com.ralvavan.dp.kioskkit.callback.LegacyIssueListener;
import com.ralvavan.dp.kioskkit.callback.MapListener;
import com.ralvavan.dp.kioskkit.callback.ProductErrorListener;
import com.ralvavan.dp.kioskkit.callback.ProductListener;
import com.ralvavan.dp.kioskkit.callback.PurchaseResultListener;
import com.ralvavan.dp.kioskkit.callback.RetryListener;
import com.ralvavan.dp.kioskkit.callback.StringListener;
import com.ralvavan.dp.kioskkit.callback.TextListener;
import com.ralvavan.dp.kioskkit.callback.item.ItemListListener;
import com.ralvavan.dp.kioskkit.callback.product.ProductListListener;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseListListener;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseStringListener;
import com.ralvavan.dp.kioskkit.callback.status.StringErrorListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.ProductPrice;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.grouping.GroupType;
import com.ralvavan.dp.kioskkit.remote.callback.CatalogListener;
import com.ralvavan.framework.stats.StatsEntry;
import com.ralvavan.store.inapp.InAppBillingManager;
import com.ralvavan.store.inapp.StoreManagerRegistry;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.RestoredItem;
import com.ralvavan.utils.firebase.FirebaseUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The kiosk's central controller, one per process (getInstance). It keeps the store's titles,
 * issues, sources and products in the ORMLite cache (KioskDatabaseHelper), asks the server for
 * them through ConnectionHelper, and tells its registered listeners about sessions, purchases and
 * loads. query and get methods read the cache only; request and load methods go to the server,
 * store what comes back and then answer the listener on the main thread.
 */
public class KioskKitController {

    /**
     * When set, IssueKiosk picks a subscription on its own, without asking the user.
     */
    public static boolean autoSubscribe = false;

    private static KioskKitController instance;

    private static final String PREFERENCES = "KioskKitController";

    final Context context;
    final KioskConnection connection;
    final KioskDatabaseHelper database;
    private final ConnectionHelper helper;
    private final ConnectionManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final KioskSession session;

    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    private final List<ProductListener> productListeners = new CopyOnWriteArrayList<>();
    private final List<FlagListener> flagListeners = new CopyOnWriteArrayList<>();
    private final List<PurchaseResultListener> purchaseListeners = new CopyOnWriteArrayList<>();
    private ErrorCallback errorListener;
    private InAppBillingManager billing;
    private SkuListLoader skuListLoader;

    private boolean ready;
    private boolean restoring;
    private boolean online;

    private KioskKitController(Context context) {
        this.context = context;
        helper = ConnectionHelper.getInstance(context);
        manager = ConnectionManager.getInstance(context);
        connection = new KioskConnection(context);
        database = new KioskDatabaseHelper(context);
        session = new KioskSession(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
        // The connection loads its configuration as it starts: the flag listeners hear the outcome.
        helper.setInitListener(new BooleanCallback() {
            @Override
            public void onResult(boolean flag) {
                notifyFlag(flag);
            }
        });
        // The store's billing, from which the skus' prices are loaded as they are kept.
        post(new Runnable() {
            @Override
            public void run() {
                billing(new StoreManagerRegistry.StoreInitListener() {
                    @Override
                    public void onInitResult(InAppBillingManager manager, boolean success) {
                        skuListLoader = new SkuListLoader(KioskKitController.this.context, manager, database.getProductPriceDao());
                    }
                });
            }
        });
    }

    public static synchronized KioskKitController getInstance(Context context) {
        if (instance == null) {
            instance = new KioskKitController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the controller if one has been made, else null (no controller is made)
     */
    public static synchronized KioskKitController peekInstance() {
        return instance;
    }

    /**
     * Closes the cache and drops the controller; the next getInstance makes a new one.
     */
    public static synchronized void shutdown() {
        if (instance != null) {
            final KioskKitController closing = instance;
            // The cache is closed after the writes already queued have run.
            closing.executor.execute(new Runnable() {
                @Override
                public void run() {
                    closing.database.close();
                }
            });
            closing.executor.shutdown();
            instance = null;
        }
    }

    // ---INITIALISATION

    /**
     * Loads the connection's configuration if needed, then answers whether it is there.
     */
    public void initialize(final FlagListener listener) {
        if (helper.isInitialized()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onFlag(true);
                }
            });
        } else {
            helper.loadConfig(null, new BooleanCallback() {
                @Override
                public void onResult(boolean flag) {
                    if (listener != null) listener.onFlag(flag);
                    notifyFlag(flag);
                }
            });
        }
    }

    /**
     * Loads the titles of the store and tells the product listeners when the kiosk is ready.
     */
    public void launchInitialization() {
        for (ProductListener listener : productListeners) listener.onInitialized(this);
        requestTitlesLimited(false, 0, 0, true, new CatalogListener() {
            @Override
            public void onTitlesLoaded(List<Title> titles, ConnectionError error) {
                ready = ConnectionError.isNoError(error);
                for (ProductListener listener : productListeners) {
                    if (ready) {
                        listener.onReady(KioskKitController.this);
                    } else {
                        listener.onReadyError(KioskKitController.this, error);
                    }
                }
            }
        });
    }

    /**
     * Loads the store again (after a retry); the kiosk id and name are those last loaded, null for
     * the whole store, whose titles come again from the server.
     */
    public void reload(String kioskId, String kioskName) {
        launchInitialization();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Whether this process's kiosk is online: its flag listeners have heard the connection's
     * configuration loaded and a session is there.
     */
    public boolean isOnline() {
        return online && helper.isRemoteAvailable();
    }

    public boolean isRestoring() {
        return restoring;
    }

    // ---LISTENERS

    public void addListener(DocumentListener listener) {
        if (!documentListeners.contains(listener)) documentListeners.add(listener);
    }

    public void removeListener(DocumentListener listener) {
        documentListeners.remove(listener);
    }

    public void addDocumentListener(DocumentListener listener) {
        addListener(listener);
    }

    public void addListener(FlagListener listener) {
        registerFlagListener(listener);
    }

    /**
     * The listener hears each load of the connection's configuration; if it is loaded already, at
     * once (posted).
     */
    public void registerFlagListener(final FlagListener listener) {
        if (!flagListeners.contains(listener)) flagListeners.add(listener);
        if (helper.isInitialized()) {
            post(new Runnable() {
                @Override
                public void run() {
                    online = true;
                    listener.onFlag(true);
                }
            });
        }
    }

    /**
     * Registers the listener and starts a restore unless one runs: the store's billing gives the
     * user's purchases, each receipt goes to the server, then every listener hears the end
     * (onPurchaseFailed, noError when restored) and is dropped.
     */
    public void addListener(PurchaseResultListener listener) {
        purchaseListeners.add(listener);
        if (restoring) return;
        restoring = true;
        billing(new StoreManagerRegistry.StoreInitListener() {
            @Override
            public void onInitResult(InAppBillingManager manager, boolean success) {
                manager.setRestoreListener(new InAppBillingManager.RestoreListener() {
                    @Override
                    public void onRestored(final List<RestoredItem> items) {
                        for (PurchaseResultListener l : purchaseListeners) l.onPurchasesLoaded(items, ConnectionError.noError);
                        if (items.isEmpty()) {
                            endRestore(new ConnectionError(ConnectionError.ErrorCode.NoTransactionsToRestore, ""));
                            return;
                        }
                        final ConnectionError[] last = {ConnectionError.noError};
                        final int[] answered = {0};
                        for (int i = 0; i < items.size(); i++) {
                            final RestoredItem item = items.get(i);
                            final int index = i;
                            helper.restoreTransaction(item.getReceiptData(), item.getSignature(), item.getExtraData(), item.getOrderId(),
                                    item.isSandbox(), new ErrorMessageCallback() {
                                @Override
                                public void onErrorMessage(ConnectionError error, String name) {
                                    for (PurchaseResultListener l : purchaseListeners) {
                                        if (ConnectionError.isNoError(error)) l.onItemPurchased(item, index, items.size());
                                        else l.onPurchaseResult(item, index, items.size(), error);
                                    }
                                    if (!ConnectionError.isNoError(error)) last[0] = error;
                                    Runnable answer = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (++answered[0] == items.size()) endRestore(last[0]);
                                        }
                                    };
                                    // The restore ends once each restored subscription is kept.
                                    if (ConnectionError.isNoError(error)) keepRestoredSubscription(name, answer);
                                    else answer.run();
                                }
                            });
                        }
                    }

                    @Override
                    public void onRestoreFailed(int errorType, String logs) {
                        endRestore(billingError(errorType, logs));
                    }
                });
            }
        });
    }

    /**
     * A purchase restored (its store sku): a subscription product of that sku (asked of the server)
     * is kept as subscribed, as a bought one is; then runs kept. It is kept in the background with
     * the cache's other writes (on the main thread it could wait for the cache's connection, held
     * by a background write that waited for it).
     */
    private void keepRestoredSubscription(String sku, final Runnable kept) {
        requestProductsBySku(Collections.singletonList(sku), ProductType2.SUBSCRIPTION_PRODUCT, new ItemListListener() {
            @Override
            public void onItemsLoaded(final List<Product2> products, boolean cancelled, ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        for (Product2 product : products) saveSubscribed(product);
                        post(kept);
                    }
                });
            }
        });
    }

    private void endRestore(ConnectionError error) {
        restoring = false;
        for (PurchaseResultListener l : purchaseListeners) {
            purchaseListeners.remove(l);
            l.onPurchaseFailed(error);
        }
    }

    /**
     * The store's billing backend (Amazon for store id 4, else Google Play), made on first use;
     * the listener hears it once it is initialised.
     */
    private void billing(final StoreManagerRegistry.StoreInitListener listener) {
        if (billing != null) {
            listener.onInitResult(billing, true);
            return;
        }
        StoreManagerRegistry registry = new StoreManagerRegistry();
        registry.register("4".equals(ConnectionConfig.storeId) ? StoreManagerRegistry.StoreType.AMAZON : StoreManagerRegistry.StoreType.GOOGLE);
        registry.initialize(context, new StoreManagerRegistry.StoreInitListener() {
            @Override
            public void onInitResult(InAppBillingManager manager, boolean success) {
                billing = manager;
                listener.onInitResult(manager, success);
            }
        });
    }

    /**
     * A billing failure type as the app's error: 3 the user cancelled, 5 a consumable already
     * bought.
     */
    private static ConnectionError billingError(int errorType, String logs) {
        ConnectionError.ErrorCode code = errorType == 3 ? ConnectionError.ErrorCode.UserCancelNoError
                : errorType == 5 ? ConnectionError.ErrorCode.ConsumableAlreadyBoughtError : ConnectionError.ErrorCode.UnknownError;
        return new ConnectionError(code, logs);
    }

    public void addProductListener(ProductListener listener) {
        if (!productListeners.contains(listener)) productListeners.add(listener);
    }

    public void removeProductListener(ProductListener listener) {
        productListeners.remove(listener);
    }

    public void setErrorCallback(ErrorCallback listener) {
        errorListener = listener;
        helper.setReadyListener(new ErrorCallback() {
            @Override
            public void onError(ConnectionError error) {
                if (errorListener != null) errorListener.onError(error);
            }
        });
    }

    private void notifyFlag(boolean flag) {
        online = flag;
        for (FlagListener listener : flagListeners) listener.onFlag(flag);
    }

    /**
     * Tells the product listeners that the cached issues changed.
     */
    void notifyDataChanged() {
        List<Issue> issues = getInLibraryIssues();
        for (ProductListener listener : productListeners) listener.onIssuesFetched(issues);
    }

    // ---ACCOUNT AND SESSION

    public UserData getAccount() {
        return manager.getSessionStore();
    }

    KioskConnection.AccountManager getAccountManager() {
        return connection.getAccountManager();
    }

    public LoginManager getLoginDetails() {
        return manager.getLoginHandler();
    }

    public KioskSession getSession() {
        return session;
    }

    public SocialSharingData getProfile() {
        return helper.getAccount();
    }

    public ServiceConfig getServiceConfig() {
        return helper.getSubscriptionInfo();
    }

    public ConnectionManager getRequestQueue() {
        return manager;
    }

    /**
     * @return the e-mail of the signed-in account, or null
     */
    public String getUserId() {
        AccountCredentials credentials = getAccount().getAccount();
        return credentials != null ? credentials.getEmail() : null;
    }

    public boolean isSignedIn() {
        return getAccount().isConnected();
    }

    /**
     * Whether the connection has its session (the app said hello to the server).
     */
    public boolean isSessionValid() {
        return helper.isRemoteAvailable();
    }

    /**
     * Signs in (links the account to the device); the document listeners get the result (onStringResult with the user id).
     */
    public void login(final String username, String password, AccountCredentials.ConnectionType2 type) {
        helper.updateProfile(username, password, type, new SuccessErrorCallback() {
            @Override
            public void onSuccessError(ConnectionError error) {
                for (DocumentListener listener : documentListeners) {
                    listener.onStringResult(KioskKitController.this, username, error);
                }
            }
        });
    }

    /**
     * Connects (or registers, isNewUser) an account; a failure goes to onConnectError.
     */
    public void connectWithParams(String email, AccountCredentials.ConnectionType2 type, String password,
                                  Map<String, Object> tokens, boolean isNewUser) {
        helper.updateAccount(email, password, type, tokens, isNewUser, new ErrorOnlyCallback() {
            @Override
            public void onErrorOnly(ConnectionError error) {
                for (DocumentListener listener : documentListeners) {
                    listener.onConnectError(KioskKitController.this, error);
                }
            }
        });
    }

    /**
     * Logs out (unlinks the account from the device); the document listeners get onLogout.
     */
    public void clearSession() {
        AccountCredentials account = getAccount().getAccount();
        if (account == null) {
            for (DocumentListener listener : documentListeners) {
                listener.onLogout(KioskKitController.this, ConnectionError.noError);
            }
            return;
        }
        helper.submitFeedback(account.getEmail(), account.getPassword(), account.getConnectionType(), new CancelErrorCallback() {
            @Override
            public void onCancelError(ConnectionError error) {
                for (DocumentListener listener : documentListeners) {
                    listener.onLogout(KioskKitController.this, error);
                }
            }
        });
    }

    /**
     * Signs in with an identity provider's answer (single sign-on): links the device with the
     * account that the answer names; the document listeners get the result (onStringResult with the
     * answer).
     */
    public void removeLibrary(final String libId) {
        helper.deleteAccount(libId, new SuccessErrorCallback() {
            @Override
            public void onSuccessError(ConnectionError error) {
                for (DocumentListener listener : documentListeners) {
                    listener.onStringResult(KioskKitController.this, libId, error);
                }
            }
        });
    }

    /**
     * Asks the server for a message under a key (the address of the SAML log-in page of an identity
     * provider's entity id); the listener gets the message with the error.
     */
    public void requestWithErrorCallback(final String key, final StringErrorListener listener) {
        helper.fetchMessage(key, new MessageCallback() {
            @Override
            public void onMessage(String message, ConnectionError error) {
                if (listener != null) listener.onStringError(message, error);
            }
        });
    }

    /**
     * Asks for a password reset for an e-mail.
     */
    public void requestWithListener(String email, SimpleErrorCallback callback) {
        helper.resetPassword(email, callback);
    }

    public void updateUserRights(final BooleanListener listener) {
        helper.fetchSession(new FlagCallback() {
            @Override
            public void onStateChanged(boolean flag) {
                if (listener != null) listener.onResult(flag);
            }
        });
    }

    /**
     * Sends a voucher code to the server; onString gets the code when it is accepted.
     */
    public void redeemVoucher(final String code, final StringListener listener) {
        helper.fetchSubscriptionStatus(code, new MessageErrorCallback() {
            @Override
            public void onMessageError(String message, ConnectionError error) {
                if (listener == null) return;
                if (ConnectionError.isNoError(error)) {
                    listener.onString(code);
                } else {
                    listener.onStringError(code, error);
                }
            }
        });
    }

    public Object getAnnotationData() {
        return helper.getProfile();
    }

    /**
     * The reader's education (TinCan LRS) settings, or null.
     */
    public Object getEducationData() {
        return helper.getCatalogSnapshot();
    }

    /**
     * The account data handed to the reader.
     */
    public UserData getUserData() {
        return getAccount();
    }

    // ---READING STATS (UserData rows of type READING_HISTORY, one per issue)

    private com.ralvavan.dp.kioskkit.model.UserData getReadingHistory(String issueId) {
        try {
            return database.getUserDataDao().getDao().queryForId(issueId);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Where the user left a source of an issue; an empty entry when never read.
     */
    public StatsEntry.ReadingHistoryEntry getReadingHistoryEntry(String issueId, String sourceId) {
        com.ralvavan.dp.kioskkit.model.UserData history = getReadingHistory(issueId);
        StatsEntry.ReadingHistoryEntry entry = null;
        if (history != null && history.getMetadata() != null) {
            entry = com.ralvavan.dp.kioskkit.model.UserData.findSource(history.getMetadata(), sourceId);
        }
        return entry != null ? entry : new StatsEntry.ReadingHistoryEntry();
    }

    /**
     * The location last read in an issue across its sources, or null.
     */
    public String getUserKey(String issueId) {
        com.ralvavan.dp.kioskkit.model.UserData history = getReadingHistory(issueId);
        return history != null && history.getMetadata() != null
                ? com.ralvavan.dp.kioskkit.model.UserData.getCrossLocation(history.getMetadata()) : null;
    }

    /**
     * Start time of a reading session that opens now.
     */
    public long getStatsAccountId() {
        return System.currentTimeMillis();
    }

    /**
     * Time spent in a reading session that opens now.
     */
    public long getStatsDeviceId() {
        return 0;
    }

    /**
     * Adds a reading session (from the reader) to its issue's reading history.
     */
    public void saveReadingStats(final StatsEntry entry) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                com.ralvavan.dp.kioskkit.model.UserData history = getReadingHistory(entry.getName());
                long now = System.currentTimeMillis();
                String metadata = com.ralvavan.dp.kioskkit.model.UserData.recordSession(
                        history != null ? history.getMetadata() : null, entry, now);
                database.getUserDataDao().createOrUpdate(new com.ralvavan.dp.kioskkit.model.UserData(
                        RemoteUserData.RemoteUserDataKey.READING_HISTORY, new RemoteUserData(entry.getName(), metadata, now)));
            }
        });
    }

    // ---PUSH

    public void subscribeToPush(ErrorActionListener listener) {
        subscribeToPushTopics(null, listener);
    }

    /**
     * Registers this device for pushes, with its push token, on the given topics (all when null).
     */
    public void subscribeToPushTopics(final List<String> topics, final ErrorActionListener listener) {
        FirebaseUtils.getToken(context, new FirebaseUtils.FirebaseListener() {
            @Override
            public void onTokenReceived(String token, FirebaseApp firebaseApp) {
                helper.syncDevice(token != null ? token : "", topics, new StatusErrorCallback() {
                    @Override
                    public void onStatusError(ConnectionError error) {
                        if (listener == null) return;
                        if (ConnectionError.isNoError(error)) {
                            listener.onSuccess();
                        } else {
                            listener.onError(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unregisters this device; a failure asks the listener to retry.
     */
    public void unsubscribeFromPush(final RetryListener listener) {
        helper.syncAllDevices(new ResetErrorCallback() {
            @Override
            public void onReset(ConnectionError error) {
                if (listener == null) return;
                if (ConnectionError.isNoError(error)) {
                    listener.onSuccess();
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    // ---CACHE: WRITES

    void saveTitle(Title title) {
        database.getTitleDao().createOrUpdate(title);
    }

    boolean saveIssue(Issue issue) {
        if (issue == null) return false;
        try {
            // The sku is a foreign row of its own: it is kept beside the issue, which holds its id.
            if (!issue.hasNoSku()) savePrices(Collections.singletonList(issue.getSku()));
            database.getIssueDao().getDao().createOrUpdate(issue);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps an issue's state (read, read date...) in the cache; with clear, its old row is
     * dropped first, so that nothing of it stays.
     */
    public void saveIssue(Issue issue, boolean clear) {
        if (clear && issue != null) {
            try {
                database.getIssueDao().getDao().deleteById(issue.getId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        saveIssue(issue);
    }

    /**
     * Products from the server (a title's subscriptions, or those asked for by sku) kept in the
     * cache, each with its price row; a product's subscribed flag, once kept, stays.
     */
    void saveProducts(List<ProductInfo> infos) {
        List<Product2> products = new ArrayList<>();
        List<ProductPrice> skus = new ArrayList<>();
        for (ProductInfo info : infos) {
            products.add(Product2.fromRemoteProduct(info));
            skus.add(products.get(products.size() - 1).getSku());
        }
        savePrices(skus);
        database.getProductDao().createOrUpdateAllWithStatements(products, new KeepProductSubscribedTrigger());
    }

    /**
     * Skus kept in the price table, each with the store's price (SkuListLoader: the table's, then
     * the store's billing's, once the billing is there).
     */
    private void savePrices(final List<ProductPrice> skus) {
        List<String> ids = new ArrayList<>();
        for (ProductPrice sku : skus) ids.add(sku.getProductId());
        if (skuListLoader != null) skuListLoader.loadSkuList(ids, 259, new ResultCallback<List<ProductPrice>>() {
            @Override
            public void onResult(List<ProductPrice> prices, int flags, ConnectionError error) {
                if (prices == null) return;
                for (ProductPrice price : prices) {
                    for (ProductPrice sku : skus) if (sku.equals(price)) sku.setPrice(price.getPrice());
                    database.getProductPriceDao().createOrUpdate(price);
                }
            }
        });
        for (ProductPrice sku : skus) database.getProductPriceDao().createOrUpdate(sku);
    }

    void saveSource(Source source) {
        if (source != null) database.getSourceDao().createOrUpdate(source);
    }

    Issue createIssue(Title title, Publication publication) {
        Issue issue = Issue.fromRemoteIssue(publication);
        issue.setTitle(title);
        database.getIssueDao().assignForeignCollection(issue, "sources");
        return issue;
    }

    /**
     * Keeps the issue's state in the cache as saveIssue(issue, clear) does (the issue service
     * calls it so after the reader opens an issue, and with clear after a purchase).
     */
    public void setItemFlag(Issue item, boolean value) {
        saveIssue(item, value);
    }

    /**
     * Marks an issue as in the library (or not) in the cache.
     */
    private void setInLibrary(Issue item, boolean value) {
        item.setInLibrary(value);
        saveIssue(item);
    }

    private List<Issue> saveIssues(List<Publication> publications) {
        List<Issue> issues = new ArrayList<>();
        if (publications == null) return issues;
        for (Publication publication : publications) {
            Title title = null;
            if (publication.getTitleInfo() != null) {
                title = Title.fromTitleData(publication.getTitleInfo());
                saveTitle(title);
            } else {
                title = getTitle(publication.getTitleBundleId());
            }
            Issue issue = createIssue(title, publication);
            if (saveIssue(issue)) issues.add(issue);
            // Its sources are kept beside it, as CategoryBuilder keeps them (a source listed
            // without its address keeps the one fetched before: KeepSourceHashTrigger).
            for (SourceInfo source : publication.getSources()) saveSource(new Source(issue, source));
            try {
                issue.getSources().refreshCollection();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return issues;
    }

    // ---CACHE: READS

    public Issue getIssueById(String issueId) {
        try {
            return database.getIssueDao().getDao().queryForId(issueId);
        } catch (SQLException e) {
            return null;
        }
    }

    public List<Issue> getIssuesByIds(Set<String> ids) {
        try {
            return database.getIssueDao().getDao().queryBuilder().where().in("id", ids).query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The issues with the given ids; options names the columns the caller needs (e.g. "readDate").
     * Every column of an issue row is read, so the named ones are always there.
     */
    public List<Issue> getIssuesWithOptions(Set<String> ids, Map<String, Boolean> options) {
        return getIssuesByIds(ids);
    }

    public List<Issue> getTitleIssues(String titleId) {
        return getTitleIssuesPage(titleId, 0);
    }

    public List<Issue> getTitleIssuesPage(String titleId, long limit) {
        try {
            com.j256.ormlite.stmt.QueryBuilder<Issue, String> query = database.getIssueDao().getDao().queryBuilder();
            query.orderBy("publicationDate", false).where().eq("_title_id", titleId);
            if (limit > 0) query.limit(limit);
            return query.query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public List<Issue> getCategoryIssues(String categoryId, long limit) {
        List<Issue> issues = new ArrayList<>();
        try {
            String sql = "SELECT issueId FROM CategoryIssue WHERE categoryId = ? ORDER BY issueOrder"
                    + (limit > 0 ? " LIMIT " + limit : "");
            for (String[] row : database.getCategoryIssueDao().getDao().queryRaw(sql, categoryId).getResults()) {
                Issue issue = getIssueById(row[0]);
                if (issue != null) issues.add(issue);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return issues;
    }

    public List<Issue> getInLibraryIssues() {
        try {
            return database.getIssueDao().getDao().queryForEq("inLibrary", true);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The library issues in the cache of the filter's titles (all of them for a filter without
     * titles), sorted and paged.
     */
    public List<Issue> getFilteredIssues(Filter2 filter, SortOrder sortOrder, Long offset, Long limit) {
        try {
            com.j256.ormlite.stmt.QueryBuilder<Issue, String> query = database.getIssueDao().getDao().queryBuilder();
            if (sortOrder != null) query.orderBy(sortOrder.getField(), sortOrder.isAscending());
            com.j256.ormlite.stmt.Where<Issue, String> where = query.where().eq("inLibrary", true);
            List<com.j256.ormlite.stmt.SelectArg> titleIds = new ArrayList<>();
            if (filter != null) for (String titleId : filter.getTitleIds()) titleIds.add(new com.j256.ormlite.stmt.SelectArg(titleId));
            if (!titleIds.isEmpty()) where.and().in("titleBundleId", titleIds);
            if (offset != null && offset > 0) query.offset(offset);
            if (limit != null && limit > 0) query.limit(limit);
            return query.query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public Title getTitle(String titleId) {
        try {
            return database.getTitleDao().getDao().queryForId(titleId);
        } catch (SQLException e) {
            return null;
        }
    }

    public Title getCachedTitle(String titleId) {
        return getTitle(titleId);
    }

    public List<Title> queryTitlesLimited(Long offset, Long limit) {
        try {
            com.j256.ormlite.stmt.QueryBuilder<Title, String> query = database.getTitleDao().getDao().queryBuilder();
            if (offset != null && offset > 0) query.offset(offset);
            if (limit != null && limit > 0) query.limit(limit);
            return query.query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public List<Title> queryTitlesLimitedCached(Long offset, Long limit) {
        return queryTitlesLimited(offset, limit);
    }

    public List<Title> queryTitlesInCategory(String categoryId, int offset) {
        List<Title> titles = new ArrayList<>();
        try {
            String sql = "SELECT titleId FROM CategoryTitle WHERE categoryId = ?"
                    + (offset > 0 ? " LIMIT -1 OFFSET " + offset : "");
            for (String[] row : database.getCategoryTitleDao().getDao().queryRaw(sql, categoryId).getResults()) {
                Title title = getTitle(row[0]);
                if (title != null) titles.add(title);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return titles;
    }

    public Title queryTitleByBundleId(String bundleId) {
        return getTitle(bundleId);
    }

    public List<Title> queryTitlesByBundleIds(List<String> bundleIds, boolean useCache, int offset, int limit) {
        List<Title> titles = new ArrayList<>();
        // An offset of -1 (the last read list asks so) means none, as a limit of -1 does.
        for (int i = Math.max(offset, 0); i < bundleIds.size() && (limit <= 0 || titles.size() < limit); i++) {
            Title title = getTitle(bundleIds.get(i));
            if (title != null) titles.add(title);
        }
        return titles;
    }

    public List<Product2> getTitleSubscriptions(String titleId) {
        List<Product2> products = new ArrayList<>();
        for (Product2 product : getAllProducts()) {
            if (product.getTitleIds() != null && product.getTitleIds().contains(titleId)) products.add(product);
        }
        return products;
    }

    /**
     * The title's subscriptions that this device has bought.
     */
    public List<Product2> getLocalTitleSubscriptions(String titleId) {
        List<Product2> products = new ArrayList<>();
        for (Product2 product : getTitleSubscriptions(titleId)) {
            if (product.isSubscribed()) products.add(product);
        }
        return products;
    }

    /**
     * The title's subscriptions that the user holds (bought on this device or held by the account).
     */
    public List<Product2> getUserTitleSubscriptions(String titleId) {
        List<Product2> products = new ArrayList<>();
        List<String> subscribed = getAccount().getSubscribedProducts();
        for (Product2 product : getTitleSubscriptions(titleId)) {
            if (product.isSubscribed() || subscribed.contains(product.getId())) products.add(product);
        }
        return products;
    }

    public List<Product2> getSubscribedProducts() {
        List<Product2> products = new ArrayList<>();
        List<String> subscribed = getAccount().getSubscribedProducts();
        for (Product2 product : getAllProducts()) {
            if (product.isSubscribed() || subscribed.contains(product.getId())) products.add(product);
        }
        return products;
    }

    public List<Product2> getProductsBySku(Collection<String> skus) {
        List<Product2> products = new ArrayList<>();
        for (Product2 product : getAllProducts()) {
            if (product.getSku() != null && skus.contains(product.getSku().getProductId())) products.add(product);
        }
        return products;
    }

    private List<Product2> getAllProducts() {
        try {
            return database.getProductDao().getDao().queryForAll();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    // ---CATEGORIES (the store's shelves, kept in the Category table under their parent)

    public Category getCachedCategory(String categoryId) {
        try {
            return database.getCategoryDao().getDao().queryForId(categoryId);
        } catch (SQLException e) {
            return null;
        }
    }

    public List<Category> getCategoriesByIds(Collection<String> ids) {
        try {
            return database.getCategoryDao().getDao().queryBuilder().where().in("id", ids).query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public List<Category> getRootCategories(int limit) {
        try {
            com.j256.ormlite.stmt.QueryBuilder<Category, String> query = database.getCategoryDao().getDao().queryBuilder();
            query.where().isNull("categoryParentId");
            if (limit > 0) query.limit((long) limit);
            return query.query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public List<Category> getCachedSubcategories(String categoryId, int limit) {
        return getCachedSubcategories(categoryId, limit, 0);
    }

    private List<Category> getCachedSubcategories(String categoryId, int limit, long offset) {
        try {
            com.j256.ormlite.stmt.QueryBuilder<Category, String> query = database.getCategoryDao().getDao().queryBuilder();
            query.where().eq("categoryParentId", categoryId);
            if (offset > 0) query.offset(offset);
            if (limit > 0) query.limit((long) limit);
            return query.query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    private Category saveCategory(Category2 remote, Category parent) {
        Category category = new Category();
        category.setId(remote.getCategoryId());
        category.setName(remote.getCategoryName());
        category.setDescription(remote.getDescription());
        category.setHeaderText(remote.getHeaderText());
        category.setItemsCount(remote.getItemsCount());
        category.setSubcategoriesCount(remote.getChildCount());
        if (!TextUtils.isEmpty(remote.getTypeContained())) {
            try {
                category.setItemsType(GroupType.valueOf(remote.getTypeContained().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        category.setImagesIds(new com.google.gson.Gson().toJson(remote.getImageIds()));
        category.setHeaderImagesIds(new com.google.gson.Gson().toJson(remote.getHeaderImageIds()));
        category.setMetadatas(new com.google.gson.Gson().toJson(remote.getMetadata()));
        category.setCategoryParent(parent);
        database.getCategoryDao().createOrUpdate(category);
        return category;
    }

    /**
     * The store's top categories from the server, kept in the cache.
     */
    public void loadRootCategories(int pageIndex, final int limit, final CategoryListener listener) {
        helper.fetchAllTitles(new ItemListCallback() {
            @Override
            public void onItemList(final List<Category2> items, int total, final ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (items != null) {
                            for (Category2 item : items) saveCategory(item, null);
                        }
                        final List<Category> categories = getRootCategories(limit);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onRootCategoriesLoaded(categories, 0, error);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The categories of the navigation menu: the store's top categories.
     */
    public void loadNavigationMenuCategories(CategoryListener listener) {
        loadRootCategories(0, 0, listener);
    }

    /**
     * One category from the server, kept in the cache.
     */
    public void loadCategory(final String categoryId, final CategoryItemListener listener) {
        helper.fetchTitle(categoryId, new ItemCallback() {
            @Override
            public void onItem(final Category2 item, final ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (item != null) {
                            Category cached = getCachedCategory(categoryId);
                            saveCategory(item, cached != null ? cached.getCategoryParent() : null);
                        }
                        final Category category = getCachedCategory(categoryId);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onCategoryLoaded(category, error);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The subcategories of a category from the server (a page of them), kept in the cache under
     * their parent.
     */
    public void loadSubcategories(final String categoryId, Map<String, Object> options, int pageIndex, final int limit,
                                  boolean includeHidden, com.ralvavan.dp.connection.ConnectionConfig.ProductScope scope,
                                  final CategoryListener listener) {
        com.ralvavan.dp.connection.model.query.CategoryQuery.CategoryQueryBuilder builder =
                new com.ralvavan.dp.connection.model.query.CategoryQuery.CategoryQueryBuilder(categoryId, scope).setIncludeHidden(includeHidden);
        if (limit > 0) {
            builder.setLimit(limit).setOffset(Math.max(pageIndex, 0) * limit);
        }
        final long pageOffset = limit > 0 ? (long) Math.max(pageIndex, 0) * limit : 0;
        helper.fetchCategories(builder.build(), new ItemBatchCallback() {
            @Override
            public void onCount(int count, ConnectionError error) {
            }

            @Override
            public void onTotal(int count, ConnectionError error) {
            }

            @Override
            public void onItemsPage(List<Publication> items, List<Category2> channels, int timestamp, ConnectionError error) {
                onItemsBatch(channels, timestamp, error);
            }

            @Override
            public void onItemsBatch(final List<Category2> items, int timestamp, final ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        Category parent = getCachedCategory(categoryId);
                        if (items != null) {
                            for (Category2 item : items) saveCategory(item, parent);
                        }
                        final List<Category> subcategories = getCachedSubcategories(categoryId, limit, pageOffset);
                        final int flags = limit > 0 && items != null && items.size() >= limit ? 0x20000 : 0;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onCategoriesLoaded(categoryId, subcategories, flags, error);
                            }
                        });
                    }
                });
            }

            @Override
            public void onRemoved(List<Publication2> items, List<Category2> channels, int timestamp, ConnectionError error) {
            }
        });
    }

    // ---SERVER REQUESTS

    /**
     * Issues by id from the server, kept in the cache.
     */
    public void loadIssues(List<String> ids, Map<String, Object> options, final LegacyIssueListener listener) {
        helper.fetchIssuesByIds(ids, options, new ContentListCallback() {
            @Override
            public void onContentList(final List<Publication> contentList, final ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        final List<Issue> issues = saveIssues(contentList);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onLoaded(null, issues, error);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The issues of a title from the server (a page of them when limit and offset are set), kept
     * in the cache. 0x20000 in the listener's flags: a full page came, more may follow.
     */
    public void loadTitleIssues(final String titleId, java.util.Date startDate, Map<String, Object> options,
                                final IssueProductListener listener, boolean refresh, final int limit, int offset) {
        helper.fetchIssuesByDate(titleId, startDate, com.ralvavan.dp.connection.ConnectionConfig.IssueAvailability.All,
                options, new NamedListCallback() {
                    @Override
                    public void onNamedList(String reference, final List<Publication> pubs, final ConnectionError error) {
                        inBackground(new Runnable() {
                            @Override
                            public void run() {
                                final List<Issue> issues = saveIssues(pubs);
                                final int flags = limit > 0 && issues.size() >= limit ? 0x20000 : 0;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onLoaded(getTitle(titleId), issues, flags, error);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, Math.max(offset, 0), Math.max(limit, 0));
    }

    public void loadTitle(String titleId, ProductErrorListener listener) {
        requestTitle(titleId, listener);
    }

    /**
     * A title from the server, kept in the cache; the listener gets the cached title with the
     * error.
     */
    public void requestTitle(final String titleId, final ProductErrorListener listener) {
        helper.fetchMember(titleId, new RecordCallback() {
            @Override
            public void onRecord(final Publication2 record, final ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (record != null) saveTitle(Title.fromTitleData(record));
                        if (record != null) saveProducts(record.getProducts());
                        final Title title = getTitle(titleId);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onTitleLoaded(title, error);
                            }
                        });
                    }
                });
            }
        });
    }

    public void requestTitleByBundleId(String bundleId, ProductErrorListener listener) {
        requestTitle(bundleId, listener);
    }

    /**
     * The titles of the store from the server (those of the bundle ids when given, a page of
     * them when limit is set), kept in the cache.
     */
    private void fetchTitles(List<String> bundleIds, int offset, int limit, final Runnable then, final ConnectionError[] result) {
        helper.fetchDevicesFiltered(bundleIds, false, Math.max(offset, 0), Math.max(limit, 0), new RecordListCallback() {
            @Override
            public void onRecords(final List<Publication2> records, final ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (records != null) {
                            for (Publication2 record : records) saveTitle(Title.fromTitleData(record));
                        }
                        result[0] = error;
                        then.run();
                    }
                });
            }
        });
    }

    public void requestTitlesLimited(boolean useCache, final int offset, final int limit, boolean refresh,
                                     final CatalogListener listener) {
        final ConnectionError[] result = new ConnectionError[1];
        fetchTitles(null, offset, limit, new Runnable() {
            @Override
            public void run() {
                final List<Title> titles = queryTitlesLimited((long) offset, (long) limit);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onTitlesLoaded(titles, result[0]);
                    }
                });
            }
        }, result);
    }

    public void requestTitlesByBundleIds(final List<String> bundleIds, final boolean useCache, final int offset,
                                         final int limit, boolean refresh, final ProductListListener listener) {
        final ConnectionError[] result = new ConnectionError[1];
        fetchTitles(bundleIds, 0, 0, new Runnable() {
            @Override
            public void run() {
                final List<Title> titles = queryTitlesByBundleIds(bundleIds, useCache, offset, limit);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onTitlesLoaded(titles, false, result[0]);
                    }
                });
            }
        }, result);
    }

    public void requestTitlesInCategory(final String categoryId, String language, final int limit, final int offset,
                                        boolean refresh, com.ralvavan.dp.connection.ConnectionConfig.ProductScope scope,
                                        final CategoryListener listener) {
        requestTitlesLimited(true, offset, limit, refresh, new CatalogListener() {
            @Override
            public void onTitlesLoaded(List<Title> titles, ConnectionError error) {
                if (listener != null) {
                    List<Title> inCategory = queryTitlesInCategory(categoryId, offset);
                    if (limit > 0 && inCategory.size() > limit) inCategory = new ArrayList<>(inCategory.subList(0, limit));
                    listener.onProductsLoaded(categoryId, inCategory, null, inCategory.size(), error);
                }
            }
        });
    }

    /**
     * The issues of a category (a page of them) from the server, kept in the cache with their
     * place in the category; subcategories that come along are kept under it.
     */
    public void loadCategoryIssues(final com.ralvavan.dp.connection.model.query.CategoryQuery query, final CategoryListener listener) {
        final String categoryId = query.getCategoryId();
        helper.fetchCategories(query, new ItemBatchCallback() {
            @Override
            public void onCount(int count, ConnectionError error) {
            }

            @Override
            public void onTotal(int count, ConnectionError error) {
            }

            @Override
            public void onItemsPage(final List<Publication> items, final List<Category2> channels, final int timestamp, final ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        Category category = getCachedCategory(categoryId);
                        if (channels != null) {
                            for (Category2 channel : channels) saveCategory(channel, category);
                        }
                        final List<Issue> issues = saveIssues(items);
                        if (category != null) {
                            int order = query.getOffset();
                            for (Issue issue : issues) {
                                database.getCategoryIssueDao().createOrUpdate(new CategoryIssue(issue, category, order++));
                            }
                        }
                        final List<Category> subcategories = getCachedSubcategories(categoryId, 0);
                        final int flags = query.getLimit() > 0 && items != null && items.size() >= query.getLimit() ? 0x20000 : 0;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onIssuesLoaded(categoryId, issues, subcategories, flags, error);
                            }
                        });
                    }
                });
            }

            @Override
            public void onItemsBatch(List<Category2> items, int timestamp, ConnectionError error) {
                onItemsPage(new ArrayList<Publication>(), items, timestamp, error);
            }

            @Override
            public void onRemoved(List<Publication2> items, List<Category2> channels, int timestamp, final ConnectionError error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onCancelled(0, error);
                    }
                });
            }
        });
    }

    /**
     * The issues of the user's library from the server, kept in the cache as in the library.
     */
    public void loadLibraryIssues(int limit, int offset, Map<String, Object> filters, final IssueProductListener listener) {
        helper.fetchPagedIssues(offset, limit, filters, new PagedListCallback() {
            @Override
            public void onPagedList(final List<Publication> pubs, final int status, final ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        final List<Issue> issues = saveIssues(pubs);
                        for (Issue issue : issues) {
                            setInLibrary(issue, true);
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onLoaded(null, issues, status & 0x20000, error);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The issues the user acquired, filtered and sorted by the server, kept in the cache as in
     * the library; metadata holds "moreToLoad" when more follow.
     */
    public void loadFilteredIssues(final int limit, final int offset, Map<String, Object> filters, final Filter2 filter,
                                   final SortOrder sortOrder, boolean refresh, final MapListener listener) {
        helper.fetchFilteredIssues(offset, limit, filters, filter, sortOrder, new com.ralvavan.dp.connection.listener.ResultCallback() {
            @Override
            public void onLoaded(final List<Publication> pubs, final HashMap<String, Object> metadata, final ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        final List<Issue> issues = saveIssues(pubs);
                        for (Issue issue : issues) {
                            setInLibrary(issue, true);
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onMapLoaded(issues, metadata, error);
                            }
                        });
                    }
                });
            }
        });
    }

    public void requestUserTitleSubscriptions(final String titleId, final PurchaseStringListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSubscriptionsLoaded(titleId, getUserTitleSubscriptions(titleId), ConnectionError.noError);
                }
            }
        });
    }

    public void requestAllUserSubscriptions(final PurchaseListListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPurchasesLoaded(getSubscribedProducts(), ConnectionError.noError);
            }
        });
    }

    /**
     * Products by their store skus from the server (applicationProduct/get), kept in the cache;
     * the listener gets the cached ones with the server's error.
     */
    public void requestProductsBySku(final Collection<String> skus, ProductType2 type, final ItemListListener listener) {
        helper.fetchPublications(new ArrayList<>(skus), Collections.singletonList(type), new SessionCallback() {
            @Override
            public void onSession(final List<ProductInfo> items, boolean more, final ConnectionError error) {
                inBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (items != null) saveProducts(items);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onItemsLoaded(getProductsBySku(skus), true, error);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Buys a subscription product for a title through the store's billing; the receipt goes to the
     * server, which subscribes the user to the title. The listener hears as openItem's does.
     */
    public void purchaseProduct(final Product2 product, final String subscriptionId, final TextListener listener) {
        final HashMap<String, String> payload = new HashMap<>();
        payload.put("subscriptionId", product.getId());
        payload.put("titleId", subscriptionId);
        billing(new StoreManagerRegistry.StoreInitListener() {
            @Override
            public void onInitResult(InAppBillingManager manager, boolean success) {
                manager.requestPurchase(product.getSku().getProductId(), InAppBillingManager.ProductType2.subs, payload,
                        new InAppBillingManager.PurchaseListener() {
                    @Override
                    public boolean acceptPurchase(PurchaseData data) {
                        helper.fetchBundle(product.getId(), subscriptionId, data.getReceiptData(), data.getSignature(),
                                data.getExtraData(), data.isSandbox(), new RecordTitleCallback() {
                            @Override
                            public void onRecordTitle(String id, String state, ConnectionError error, String subid) {
                                if (ConnectionError.isNoError(error)) saveSubscribed(product);
                                if (listener == null) return;
                                if (ConnectionError.isNoError(error)) {
                                    listener.onSuccess(subscriptionId, null);
                                } else {
                                    listener.onError(subscriptionId, error, false);
                                }
                            }
                        });
                        return true;
                    }

                    @Override
                    public void onPurchaseFailed(int errorType, String logs, boolean alreadyBought) {
                        if (listener != null) listener.onError(subscriptionId, billingError(errorType, logs), alreadyBought);
                    }
                });
            }
        });
    }

    /**
     * The latest issue of a title and its source (a push names the title only).
     */
    public void requestIssueAndSourceForTitle(String titleId, IssueListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The request starts on the main thread, where the connection makes its request queue.
        post(new FetchRunnable(this, titleId, listener, params));
    }

    /**
     * An issue, named by a push, of a title, and its source.
     */
    public void requestIssueAndSource(String issueName, String titleId, IssueListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", issueName);
        post(new FetchRunnable(this, titleId, listener, params));
    }

    /**
     * Gets the source of an issue (its download link) and keeps it in the cache.
     */
    public void downloadItem(final Issue item, final String flavour, final IssueReadyListener listener) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                // The source is kept with the cached issue, whose sources are then read again (a
                // wrapped issue has none of its own).
                Issue cached = getIssueById(item.getId());
                final Issue issue = cached != null ? cached : item;
                // The request starts on the main thread, where the connection makes its request
                // queue.
                post(new StoreRunnable(KioskKitController.this, issue, flavour, listener));
            }
        });
    }

    /**
     * Buys an issue through the store's billing: the store's receipt goes to the server, which
     * acquires the issue; then the listener gets onSuccess, else onError (the store's cancel or
     * failure, or the server's refusal).
     */
    public void openItem(Context context, final Issue item, Map<String, Object> readingOptions, final TextListener listener) {
        // An issue that a bought subscription to its title takes is taken with it, not bought.
        if (item.isAcquirableViaSubscription() && !getLocalTitleSubscriptions(item.getTitleBundleId()).isEmpty()) {
            acquireWithSubscription(item, listener);
            return;
        }
        if (item.hasNoSku()) {
            if (listener != null) listener.onError(item.getId(), new ConnectionError(ConnectionError.ErrorCode.InAppProductSkuError, ""), false);
            return;
        }
        final HashMap<String, String> payload = new HashMap<>();
        payload.put("issueId", item.getId());
        payload.put("titleId", item.getTitleBundleId());
        billing(new StoreManagerRegistry.StoreInitListener() {
            @Override
            public void onInitResult(InAppBillingManager manager, boolean success) {
                manager.requestPurchase(item.getSku().getProductId(), InAppBillingManager.ProductType2.inapp, payload,
                        new InAppBillingManager.PurchaseListener() {
                    @Override
                    public boolean acceptPurchase(PurchaseData data) {
                        helper.addFavorite(item.getId(), data.getReceiptData(), data.getSignature(), data.getExtraData(),
                                data.isSandbox(), acquired(item, listener));
                        return true;
                    }

                    @Override
                    public void onPurchaseFailed(int errorType, String logs, boolean alreadyBought) {
                        if (listener != null) listener.onError(item.getId(), billingError(errorType, logs), alreadyBought);
                    }
                });
            }
        });
    }

    /**
     * Takes an issue with the subscription to its title that this device has bought (the server
     * checks it); the listener hears as openItem's does.
     */
    private void acquireWithSubscription(final Issue item, final TextListener listener) {
        helper.removeFavorite(item.getId(), null, acquired(item, listener));
    }

    /**
     * The server's answer to taking an issue (bought or with a subscription): once accepted, the
     * issue is kept as acquired; the listener hears the answer as openItem's does.
     */
    private NamedErrorCallback acquired(final Issue item, final TextListener listener) {
        return new NamedErrorCallback() {
            @Override
            public void onNamedError(String id, ConnectionError error, String file) {
                if (ConnectionError.isNoError(error)) {
                    item.setAcquired(true);
                    saveIssue(item);
                }
                if (listener == null) return;
                if (ConnectionError.isNoError(error)) {
                    listener.onSuccess(id, null);
                } else {
                    listener.onError(id, error, false);
                }
            }
        };
    }

    /**
     * A subscription bought: kept in the cache as subscribed.
     */
    void saveSubscribed(Product2 product) {
        product.setSubscribed(true);
        try {
            database.getProductDao().getDao().createOrUpdate(product);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ---THREADS

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void inBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The time of the last sign-in or library change, kept in the preferences; its key tells one
     * session's cached answers from another's.
     */
    public static class KioskSession {

        private final SharedPreferences preferences;

        KioskSession(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void record(long time, Context context) {
            preferences.edit().putLong("sessionTime", time).apply();
        }

        public void reset() {
            preferences.edit().remove("sessionTime").apply();
        }

        public String getKey() {
            return String.valueOf(preferences.getLong("sessionTime", 0));
        }
    }
}
