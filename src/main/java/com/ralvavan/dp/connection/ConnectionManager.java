/*
 * Holds one shared instance that owns the connection layer's stores, device details, login handler
 * and error factory, all built once from the first Context passed to getInstance. init must run
 * before getConfig and getDpConnect return non-null, because it loads the portal settings through
 * CertificateLoader and builds the DPConnect from their catalog name and key. The Volley request
 * queue is created lazily on the first request or cache access and is wired to the login handler.
 * The server time fields start at 0 and are filled in by package code when a connect reply
 * arrives.
 */
package com.ralvavan.dp.connection;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.SessionRequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.portal.PortalData;
import com.ralvavan.dp.connection.model.portal.PortalSettings;
import com.ralvavan.dp.connection.network.CacheStore;
import com.ralvavan.dp.connection.network.NetworkStack;
import com.ralvavan.dp.connection.utils.CertificateLoader;
import com.ralvavan.dp.connection.utils.DPConnect;
import com.ralvavan.framework.utils.time.TimeUtils;

import es.rba.historianationalgeographic.android.R;

public class ConnectionManager {

    /**
     * Copied into VolleyLog.DEBUG only in the constructor, so assigning it after the instance
     * exists does not change Volley's logging here.
     */
    public static boolean debugMode = false;
    public static boolean testerMode = false;

    /**
     * Created on the first getInstance call; the Context of that call is the one kept for the life
     * of the process.
     */
    private static ConnectionManager sInstance;
    private Context context;
    private boolean initialized = false;
    private final UserData sessionStore;
    private final ApplicationData metadataStore;
    private final DeviceInfo deviceInfo;
    private DPConnect dpConnect;
    private PortalSettings dpConfig;
    /**
     * Server Unix timestamp in seconds taken from the last connect reply; stays 0 until a reply
     * carries a time.
     */
    private long syncTime = 0;
    /**
     * Offset derived from the server time by SessionConnector and read back by
     * getServerTimeMillis; 0 until set.
     */
    private long serverTimeOffset = 0;
    private final LoginManager loginHandler;
    private final ConnectionErrorFactory errorHandler;
    private RequestQueue requestQueue;
    public static boolean sharedFlag = false;

    private ConnectionManager(Context context) {
        this.context = context;
        this.sessionStore = new UserData(context);
        this.metadataStore = new ApplicationData(context);
        this.deviceInfo = new DeviceInfo(context);
        this.loginHandler = new LoginManager(this);
        this.errorHandler = ConnectionErrorFactory.getInstance(this.context);
        // Filled from the string resource only when still null, so a value assigned before the
        // first getInstance call takes precedence.
        if (ConnectionConfig.serverUrl == null) {
            ConnectionConfig.serverUrl = context.getString(R.string.dp_connection_server_url);
        }

        // Init Volley
        VolleyLog.setTag("AQFDVolley");
        VolleyLog.DEBUG = ConnectionManager.debugMode;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConnectionManager(context);
        }
        return sInstance;
    }

    public void init() {
        this.init(null);
    }

    /**
     * A null flavor comes from init(); until this runs, getConfig returns null and callers that
     * read getConfig().getCoreUrl() or the Kyashu URL would fail.
     */
    public void init(final String flavor) {
        PortalData xml = CertificateLoader.loadCertificate(context, flavor);
        this.dpConfig = new PortalSettings(xml);
        this.dpConnect = new DPConnect(dpConfig.getCatalogName(), dpConfig.getCatalogKey());
        this.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns the application context rather than the stored Context, so callers cannot hold on to
     * an Activity through it.
     */
    public Context getContext() {return context.getApplicationContext();}

    public PortalSettings getConfig() {
        return dpConfig;
    }

    public DeviceInfo getDeviceInfo() { return deviceInfo; }

    public UserData getSessionStore() {
        return sessionStore;
    }

    public LoginManager getLoginHandler() {
        return loginHandler;
    }

    public ConnectionErrorFactory getErrorHandler() {
        return errorHandler;
    }

    // region Request Queue

    public void addToRequestQueue(Request<?> req) {
        // Goes through createRequestQueue, so the first request also builds and starts the queue.
        createRequestQueue().add(req);
    }

    public Cache getRequestCache() {
        return createRequestQueue().getCache();
    }

    /**
     * Builds the queue once, with a disk cache of 1024*1024 = 1,048,576 bytes in the app cache
     * directory, and passes the login handler to SessionRequestQueue; start() runs only on this
     * first creation.
     */
    private RequestQueue createRequestQueue() {
        if (requestQueue == null) {
            CacheStore cache = new CacheStore(context.getCacheDir(), 1024*1024);
            BasicNetwork network = new BasicNetwork(new NetworkStack());
            requestQueue = new SessionRequestQueue(loginHandler, cache, network);
            requestQueue.start();
        }

        return requestQueue;
    }

    // Endregion

    void setSyncTime(long seconds) {
        syncTime = seconds;
    }

    public long getSyncTime() {
        return syncTime;
    }

    void setServerTimeOffset(long offset) {
        serverTimeOffset = offset;
    }

    public long getServerTimeOffset() {
        return serverTimeOffset;
    }

    /**
     * Current time adjusted by the stored server offset, computed by TimeUtils.offsetFromNow.
     */
    public long getServerTimeMillis() {
        return TimeUtils.offsetFromNow(getServerTimeOffset());
    }

    public ApplicationData getMetadataStore() {
        return metadataStore;
    }

    public DPConnect getDpConnect() {
        return dpConnect;
    }

}
