/*
 * Error callbacks a manager relays, with or without an id, plus the manager's back-reference.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskListener {
    void onError(ConnectionError connectionError);

    void onNamedError(String callbackId, ConnectionError connectionError);

    void setListener(ContentMarker manager);
}
