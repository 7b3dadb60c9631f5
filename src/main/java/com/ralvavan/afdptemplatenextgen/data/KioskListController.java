/*
 * Fetches the title catalog and reports it through ListCallback with a state of 0, 1 or 2.
 * setSettings first fires an updateUserRight call whose result is ignored, then requests titles;
 * the fetch callback may run once for the cache and once for the webservice. Success is reported
 * from cached titles, from an empty cache when offline or when bit 0x10000 is clear, and from a
 * good server response. Failure is reported only when the server fails and no cached titles were
 * reported.
 */
package com.ralvavan.afdptemplatenextgen.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.SettingsSource;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.remote.request.CatalogService;
import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;
import com.ralvavan.utils.Internet;

import java.util.List;

public class KioskListController implements SettingsSource
{
    private CatalogService publicationService;
    private KioskConnectionApi historyService;

    public KioskListController()
    {
        super();

        publicationService = NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getCatalogService();
        historyService = NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getConnectionApi();
    }

    @Override
    public void setSettings(final ListCallback listener)
    {
        clearCache();
        int flags = 259;
        publicationService.fetchTitles(flags, -1, -1, new ResultCallback<List<Title>>()
        {
            // Per-request record of whether the cache branch delivered titles, read when the
            // webservice result arrives.
            boolean hadResults = false;

            @Override
            public void onResult(@Nullable List<Title> list, int state, @NonNull ConnectionError error)
            {
                boolean titlesReceived = (list != null && !list.isEmpty());
                // A server response counts only with bit 2 set and no error.
                final boolean serverResponse = (state & 2) > 0 && ConnectionError.isNoError(error);
                if ((state & 1) > 0)
                {
                    // With an empty cache and a connection, the result is held back unless bit
                    // 0x10000 is clear, in which case success is reported with a null list.
                    if (!titlesReceived && Internet.checkInternetConnection(NextGenApplication.getInstance()))
                    {
                        //wait until webservice request comes back
                        if ((state & 0x10000) == 0)
                        {
                            notifySuccess(null, error, listener); //empty list
                        }
                    } else
                    {
                        // Offline or with cached titles, success is reported even if the list is
                        // empty.
                        hadResults = titlesReceived;
                        notifySuccess(list, error, listener);
                    }
                } else
                {
                    //webservice
                    if (serverResponse)
                    {
                        notifySuccess(list, error, listener);
                    } else if (!hadResults)
                    {
                        //not cache and server failed
                        notifyFailure(error, list, listener);
                    }
                }
            }
        });
    }

    public void notifyFailure(ConnectionError error, List<Title> list, ListCallback listener)
    {
        listener.onResult(2, list, error);
    }

    private void notifySuccess(List<Title> list, @NonNull ConnectionError error, ListCallback listener)
    {
        // State is 0 only for more than one title. A null list, an empty list or a single title
        // gives 1; for example, a one-title list reports 1.
        listener.onResult(list != null && list.size() > 1 ? 0 : 1, list, error);
    }

    private void clearCache()
    {
        // The call is not awaited, so fetchTitles starts without waiting for this result.
        historyService.updateUserRight(2, new ResultCallback<Void>()
        {
            @Override
            public void onResult(@Nullable Void aVoid, int state, @NonNull ConnectionError error)
            {
            }
        });
    }

    public interface ListCallback
    {
        void onResult(int state, List<Title> data, @NonNull ConnectionError error);
    }
}
