/*
 * Declares starting and stopping event listening, and the listener that gets user data and,
 * through StringListener, string results.
 */
package com.ralvavan.afdptemplatenextgen.data.contract;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.kioskkit.callback.StringListener;

public interface SyncSource
{
    void start();
    void stop();
    interface SyncCallback extends StringListener
    {
        void onLoaded(UserData userData);
    }

    void setListener(SyncCallback callback);
}
