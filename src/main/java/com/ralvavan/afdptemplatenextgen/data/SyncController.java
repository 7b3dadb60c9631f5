/*
 * Bridges kiosk session events and voucher redemption results to a single SyncCallback. start
 * registers this object with the kiosk controller and as the redeem controller's callback, and
 * stop undoes both, so the two calls come in pairs. When either error callback reports NoError, it
 * cancels issue downloads, clears and refreshes the items cache, and clears reading history and
 * the catalog. It then passes the current user to the listener. Redemption strings and their
 * errors go to the listener unchanged.
 */
package com.ralvavan.afdptemplatenextgen.data;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.SyncSource;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.StringListener;
import com.ralvavan.dp.kioskwidgets.manager.ContentMarker;
import com.ralvavan.dp.kioskwidgets.manager.KioskListener;

/**
 * Listens to session and voucher redemption events. On a successful session change it resets
 * cached kiosk state and reports the user data.
 */
public class SyncController implements SyncSource, StringListener, KioskListener
{
    /**
     * Receives every event. The no-argument constructor leaves it null, so it must be set before
     * start, since each event calls it directly.
     */
    SyncCallback listener;

    public SyncController()
    {
        this(null);
    }

    public SyncController(SyncCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void start()
    {
        NextGenApplication.getNextGenInstance().getKioskFactory().getKioskController().addListener(this);
        NextGenApplication.getNextGenInstance().getKioskFactory().getRedeemController().setCallback(this);
    }

    @Override
    public void stop()
    {
        NextGenApplication.getNextGenInstance().getKioskFactory().getKioskController().removeListener(this);
        // The cast selects which setCallback overload receives null.
        NextGenApplication.getNextGenInstance().getKioskFactory().getRedeemController().setCallback((StringListener) null);
    }

    /**
     * Content markers are not used; the method is empty.
     */
    @Override
    public void setListener(ContentMarker contentMarker)
    {

    }

    @Override
    public void onNamedError(String issueId, ConnectionError connectionError)
    {
        // Only a NoError result triggers the reset; any other code is ignored, and issueId is not
        // used.
        if (connectionError.getErrorCode() == ConnectionError.ErrorCode.NoError)
        {
            // Downloads are cancelled first, and the items cache is cleared before it is
            // refreshed; clearing after the refresh would discard the refreshed data.
            NextGenApplication.getNextGenInstance().getKioskManagerFactory().getIssueService().cancelDownloads();
            NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getItemsApi().clearCache();
            NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getItemsApi().refresh();
            NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getReadingHistory().clear();
            NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getCatalogService().clear();

            // The user is read after the reset steps and handed to the listener.
            UserData userData = NextGenApplication.getNextGenInstance().getKioskFactory().getKioskController().getUser();
            listener.onLoaded(userData);
        }
    }

    @Override
    public void onError(ConnectionError connectionError)
    {
        // Repeats onNamedError's reset, step for step, for the event that carries no issue id.
        if (connectionError.getErrorCode() == ConnectionError.ErrorCode.NoError)
        {
            NextGenApplication.getNextGenInstance().getKioskManagerFactory().getIssueService().cancelDownloads();
            NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getItemsApi().clearCache();

            NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getItemsApi().refresh();
            NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getReadingHistory().clear();
            NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getCatalogService().clear();

            UserData userData = NextGenApplication.getNextGenInstance().getKioskFactory().getKioskController().getUser();
            listener.onLoaded(userData);
        }
    }

    @Override
    public void setListener(SyncCallback callback)
    {
        listener = callback;
    }

    @Override
    public void onString(String s)
    {
        listener.onString(s);
    }

    @Override
    public void onStringError(String s, ConnectionError connectionError)
    {
        listener.onStringError(s, connectionError);
    }
}
