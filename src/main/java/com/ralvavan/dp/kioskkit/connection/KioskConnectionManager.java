/*
 * Adapts the KioskKitController returned by getInstance to the KioskConnectionApi contract by
 * turning controller events into per-call callbacks. Login, library removal, connection and logout
 * each register a one-shot listener on the controller and then start the operation. When the
 * matching event arrives, the listener removes itself and invokes the caller's callback. Requests
 * that take their own listener wrap the caller's callback instead, updateUserRight goes through a
 * RequestCache keyed by user, and the getters read the controller's account and login details
 * directly.
 */
package com.ralvavan.dp.kioskkit.connection;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.result.CancelErrorCallback;
import com.ralvavan.dp.connection.listener.result.ErrorOnlyCallback;
import com.ralvavan.dp.connection.listener.result.SimpleErrorCallback;
import com.ralvavan.dp.connection.listener.result.SuccessErrorCallback;
import com.ralvavan.dp.connection.model.AccountCredentials;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.BooleanListener;
import com.ralvavan.dp.kioskkit.callback.DocumentListener;
import com.ralvavan.dp.kioskkit.callback.status.StringErrorListener;
import com.ralvavan.dp.kioskkit.service.RequestCache;
import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;
import com.ralvavan.dp.kioskkit.connection.callback.ErrorCallback;
import com.ralvavan.dp.kioskkit.connection.callback.KeyedErrorCallback;
import com.ralvavan.dp.kioskwidgets.cache.CacheToggle;
import com.ralvavan.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class KioskConnectionManager implements KioskConnectionApi {

    Context context;
    
    final KioskKitController kiosk;

    /**
     * Shared by every updateUserRight call on this manager, holding ResultCallback<Void> callers
     * and List<Void> items per key.
     */
    RequestCache<ResultCallback<Void>, List<Void>> cache = new RequestCache<>();
    
    public KioskConnectionManager(Context context) {
        this.context = context;
        // Every method goes through this controller, so the manager keeps no account state of its
        // own.
        kiosk = KioskKitController.getInstance(context);
    }

    @Override
    public void login(final String username, final String password, final SuccessErrorCallback callback) {
        loginWithType(username, password, AccountCredentials.ConnectionType2.AvePublishingType, callback);
    }

    /**
     * The listener is added before kiosk.login so that a result reported while login is still
     * running is not missed. The transactionId is not checked, so the first string result the
     * controller reports after registration completes this call.
     */
    public void loginWithType(final String username, final String password, AccountCredentials.ConnectionType2 type, final SuccessErrorCallback callback) {
        kiosk.addListener(new KioskListenerAdapter() {
            
            @Override
            public void onStringResult(KioskKitController controller, String transactionId, ConnectionError error) {
                super.onStringResult(controller, transactionId, error);
                // Removing itself makes the listener one-shot; without this, later string results
                // would call the callback again.
                kiosk.removeListener(this);
                if (callback != null) {
                    callback.onSuccessError(error);
                }

            }
                    
        });
        kiosk.login(username, password, type);
    }

    @Override
    public void removeLibrary(String libId, final SuccessErrorCallback callback) {
        kiosk.addListener(new KioskListenerAdapter() {

            @Override
            public void onStringResult(KioskKitController controller, String transactionId, ConnectionError error) {
                super.onStringResult(controller, transactionId, error);
                kiosk.removeListener(this);
                // The current time is recorded on the session before the callback runs; this step
                // is skipped when there is no session.
                if (kiosk.getSession() != null) {
                    kiosk.getSession().record(System.currentTimeMillis(), context);
                }
                if (callback != null) {
                    callback.onSuccessError(error);
                }

            }

        });
        kiosk.removeLibrary(libId);
    }

    @Override
    public void connectWithParams(String email, String password, Map<String, Object> tokens, boolean isNewUser, final ErrorOnlyCallback callback) {
        // Only onConnectError is overridden, so the listener is removed and the callback is called
        // only when the controller reports that event.
        kiosk.addListener(new KioskListenerAdapter() {
            @Override
            public void onConnectError(KioskKitController controller, ConnectionError error) {
                super.onConnectError(controller, error);
                kiosk.removeListener(this);
                if (callback != null) {
                    callback.onErrorOnly(error);
                }
            }
        });
        // The connection type is fixed to AvePublishingType, the same type login passes by
        // default.
        kiosk.connectWithParams(email, AccountCredentials.ConnectionType2.AvePublishingType, password, tokens, isNewUser);
    }

    //request with explicit callback
    @Override
    public void requestWithErrorCallback(String key, final KeyedErrorCallback callback) {
        // The caller's callback is wrapped in a StringErrorListener handed straight to the
        // controller, so no listener has to be added or removed here.
        kiosk.requestWithErrorCallback(key, new StringErrorListener() {
            @Override
            public void onStringError(String key, ConnectionError error) {
                if (callback != null) {
                    callback.onKeyedError(key, error);
                }
            }
        });
    }

    @Override
    public void setErrorCallback(final ErrorCallback callback) {
        // This adapts the connection-level ErrorCallback type to the kioskkit one; callback is not
        // null-checked here, so it must be non-null when an error is reported.
        kiosk.setErrorCallback(new com.ralvavan.dp.connection.listener.ErrorCallback() {
            @Override
            public void onError(ConnectionError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public boolean isConnected() {
        // Returns false when no account exists yet.
        return kiosk.getAccount() != null ? kiosk.getAccount().isConnected() : false;
    }

    @Override
    public String getUserId() {
        // Requires an account and account object, since neither is null-checked; the id is the
        // account's computed hash.
        return kiosk.getAccount().getAccount().computeHash();
    }

    private String joinWithSpaces(Object... params) {
        // For example, ("updateUserRight", "u1") gives "updateUserRight u1".
        return StringUtils.join(params, " ");
    }

    @Override
    public String getSessionToken() {
        // Returns null when there are no login details.
        return kiosk.getLoginDetails() != null ? kiosk.getLoginDetails().getToken() : null;
    }

    @Override
    public UserData getConnectionInfo() {
        return kiosk.getAccount();
    }

    @Override
    public void requestWithListener(String embeddor, final SimpleErrorCallback callback) {
        // The cache toggle stays enabled for the whole request and is disabled before the caller's
        // callback runs.
        CacheToggle.getInstance().enable();
        kiosk.requestWithListener(embeddor, new SimpleErrorCallback() {
            @Override
            public void onSimpleError(final ConnectionError error) {
                CacheToggle.getInstance().disable();
                if (callback != null) {
                    callback.onSimpleError(error);
                }
            }
        });
    }

    @Override
    public void logout(final CancelErrorCallback callback) {
        kiosk.addListener(new KioskListenerAdapter(){
            @Override
            public void onLogout(KioskKitController controller, ConnectionError error) {
                super.onLogout(controller, error);
                kiosk.removeListener(this);
                if (kiosk.getSession() != null) {
                    kiosk.getSession().reset();
                }
                if (callback != null) {
                    callback.onCancelError(error);
                }
            }
        });
        // Clearing the session is what leads to onLogout; the session is reset there before the
        // callback runs.
        kiosk.clearSession();
    }

    @Override
    public boolean isAvailable() {
        return kiosk.isSessionValid();
    }

    @Override
    public void updateUserRight(final int flags, ResultCallback<Void> callback) {
        // The key ties the cache entry to the current user, so this call requires an account, as
        // getUserId does.
        final String key = joinWithSpaces("updateUserRight", getUserId());
        cache.request(key,
                      flags, cache.new CacheCallback(key, flags) {
                          @Override
                          public void onPending(int flags) {
                          }

                          @Override
                          public void onNotified(int flags) {
                              // The boolean result is discarded; the caller hears back through
                              // onItemReady, not through this listener.
                              kiosk.updateUserRights(new BooleanListener() {
                                  @Override
                                  public void onResult(boolean success) {
                                      // The result is not used here
                                  }
                              });
                          }

                          @Override
                          public void onItemReady(ResultCallback<Void> voidResultCallback, List<Void> voids, int flags, @NonNull ConnectionError error) {
                              // The result is passed as null because the callback's type is Void;
                              // flags and error are forwarded unchanged.
                              voidResultCallback.onResult(null, flags, error);
                          }
                      }, callback);

    }

    /**
     * Empty bodies for these three events let each anonymous listener override only the one it
     * waits for, so the super calls above do nothing.
     */
    public abstract class KioskListenerAdapter implements DocumentListener {

        @Override
        public void onStringResult(KioskKitController controller, String transactionId, ConnectionError error) { }

        @Override
        public void onLogout(KioskKitController controller, ConnectionError error) { }

        @Override
        public void onConnectError(KioskKitController controller, ConnectionError error) { }
    }
}
