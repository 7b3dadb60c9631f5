/*
 * Registers with the presenter's kiosk controller as a DocumentListener and relays that
 * controller's error callbacks to registered KioskListeners. The remaining KioskManager methods
 * read sign-in state, the user and login details directly from the controller. onStringResult and
 * onConnectError always disable the CacheToggle, while onLogout disables it only on its error
 * branch. On the other branch, onLogout reloads using the id and name kept in this class.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import android.content.Context;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.BooleanListener;
import com.ralvavan.dp.kioskkit.callback.DocumentListener;
import com.ralvavan.dp.kioskwidgets.cache.CacheToggle;
import com.ralvavan.dp.kioskwidgets.presenter.BaseKioskPresenter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards kiosk connection errors to the registered listeners
 */
public class BaseKioskManager extends BaseKioskPresenter implements DocumentListener, ContentMarker, KioskManager {
    /**
     * Copy-on-write, so the notify loops iterate over a snapshot and a listener that removes
     * itself during a callback cannot break the loop.
     */
    protected CopyOnWriteArrayList<KioskListener> listeners = new CopyOnWriteArrayList<>();
    protected boolean loading;
    /**
     * Passed to reload on logout and cleared, along with loading, in one branch of onConnectError.
     */
    protected String currentId;
    protected String currentName;

    public BaseKioskManager(Context context) {
        super(context);
        // Registers with the controller in the constructor, so failure and retry callbacks reach this
        // instance as soon as it exists.
        kioskManager.addListener(this);
    }

    @Override
    public void addListener(KioskListener listener) {
        // A null listener skips the back-reference but can still be added; the notify loops skip
        // null entries.
        if (listener != null) {
            listener.setListener(this);
        }
        // Duplicates are not added twice, though setListener is still called again on them.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(KioskListener listener) {
        if (listener != null) {
            // The back-reference is cleared before removal.
            listener.setListener(null);
        }
        listeners.remove(listener);
    }

    @Override
    public void applyConfig(BooleanListener kiosk) {
        kioskManager.updateUserRights(kiosk);
    }

    @Override
    public void onStringResult(KioskKitController kioskKitController, String callbackId, ConnectionError connectionError) {
        // When isNoError holds, listeners get the callback id; otherwise they get a null id with
        // the error.
        if (ConnectionError.isNoError(connectionError)) {
            notifyError(callbackId, connectionError);
        } else {
            notifyError((String)null, connectionError);
        }
        CacheToggle.getInstance().disable();
    }

    @Override
    public void onConnectError(KioskKitController kioskKitController, ConnectionError connectionError) {
        // Only the isNoError branch also resets the current id, name and loading flag.
        if (ConnectionError.isNoError(connectionError)) {
            notifyError(connectionError);
            currentName = null;
            currentId = null;
            loading = false;
        } else {
            notifyError(connectionError);
        }
        CacheToggle.getInstance().disable();
    }

    @Override
    public void onLogout(KioskKitController kioskKitController, ConnectionError connectionError) {
        if (ConnectionError.isNoError(connectionError)) {
            // Reloads with the last id and name, which are null if onConnectError has reset them.
            kioskManager.reload(currentId, currentName);
        } else {
            CacheToggle.getInstance().disable();
            notifyError((String)null, connectionError);
        }
    }

    protected void notifyError(String categoryId, ConnectionError connectionError) {
        for (KioskListener currentListener : listeners) {
            if (currentListener != null) {
                currentListener.onNamedError(categoryId, connectionError);
            }
        }
    }

    protected void notifyError(ConnectionError connectionError) {
        for (KioskListener currentListener : listeners) {
            if (currentListener != null) {
                currentListener.onError(connectionError);
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return kioskManager.isSignedIn();
    }

    @Override
    public String getCurrentId() {
        return kioskManager.getUserId();
    }

    @Override
    public String getAccountToken() {
        // Dereferences the login details and account without checks, so it expects isConfigured to
        // be true.
        return kioskManager.getLoginDetails().getAccount().getEmail();
    }

    @Override
    public UserData getUser() {
        return kioskManager.getAccount();
    }

    @Override
    public boolean isConfigured() {
        // Requires both the login details and its login to be non-null.
        return kioskManager.getLoginDetails() != null && kioskManager.getLoginDetails().getLogin() != null;
    }
}
