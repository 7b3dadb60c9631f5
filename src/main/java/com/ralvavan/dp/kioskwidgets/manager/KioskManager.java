/*
 * Contract for kiosk managers: registering error listeners, applying a config listener, and
 * reading sign-in state, current id, account token, user and configuration.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.kioskkit.callback.BooleanListener;

public interface KioskManager {
    void applyConfig(BooleanListener listener);

    void addListener(KioskListener listener);

    boolean isAvailable();

    String getCurrentId();

    void removeListener(KioskListener listener);

    String getAccountToken();

    UserData getUser();

    boolean isConfigured();
}
