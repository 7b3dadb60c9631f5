/*
 * Loads the locales a store offers and switches a store to one of them. Each operation has its own
 * callback type. Each callback has a separate failure method, and its success method still carries
 * a ConnectionError and, for setLocale, a success flag.
 */
package com.ralvavan.storekit.controller.service;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;
import java.util.Locale;

public interface LocaleLoader {

    interface LocaleCallback {
        void onFailure(ConnectionError connectionError);

        void onLocalesLoaded(List<Locale> storeLocale, ConnectionError error);
    }

    interface LocaleSettingCallback {
        void onSetFailure(ConnectionError connectionError);

        void onLocaleSet(StoreModel storeModel, boolean success, ConnectionError error);
    }

    void loadLocales(String storeId, LocaleCallback callback);

    void setLocale(String storeId, Locale locale, LocaleSettingCallback callback);

}
