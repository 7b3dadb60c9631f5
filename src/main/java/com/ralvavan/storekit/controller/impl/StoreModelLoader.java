/*
 * Loads store models from the application's store service and reports them through locale
 * callbacks. setLocale forces delivery of one model for a key and locale, strips featured elements
 * from it, and may request the localized version through the same listener, which can then run
 * more than once. loadLocales turns the locale of each delivered model into a Locale, retrying
 * once when the first failure is a missing connection or session. An empty key in either method
 * falls back to the key saved in StoreKitPreferences under store_model_shared_preferences_key,
 * which setLocale writes whenever a keyless call yields a model.
 */
package com.ralvavan.storekit.controller.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.callback.DownloadCallback;
import com.ralvavan.storekit.controller.StoreKitPreferences;
import com.ralvavan.storekit.controller.service.LocaleLoader;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.listeners.EntityLoadListener;
import com.ralvavan.utils.Internet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Loads a StoreModel.
 *
 */
public class StoreModelLoader implements LocaleLoader {
    /**
     * Used for preferences access and the connectivity check.
     */
    private Context context;
    private DownloadCallback storeRepository;

    public StoreModelLoader(Context context) {
        this.context = context;
        this.storeRepository = StoreKitApplication.getInstance().getStoreService();
    }

    @Override
    public void setLocale(String key, final Locale locale, final LocaleSettingCallback callback) {
        String writeKey = key;
        if (TextUtils.isEmpty(key)) {
            // An empty or null key is replaced by the saved model key, which is itself empty if
            // nothing was saved yet.
            writeKey = StoreKitPreferences.getString(context, "store_model_shared_preferences_key", "");
        }
        final String constWriteKey = writeKey;

        // true is passed as the third argument; results arrive in onEntityLoaded.
        storeRepository.deliverForced(constWriteKey, locale, true, new EntityLoadListener() {

            // True only during the first onEntityLoaded call; every return path clears it, so the
            // callback can tell a first delivery from a follow-up localized one.
            private boolean firstLoad = true;

            @Override
            public void onEntityLoaded(StoreModel value, ConnectionError error) {
                // Tests the original key, not writeKey, so the saved key is refreshed only for
                // calls made without one.
                if (TextUtils.isEmpty(key) && value != null) {
                    StoreKitPreferences.putString(context, "store_model_shared_preferences_key", value.getKey());
                }

                //Remove all featured elements from the list
                if (value != null) {
                    // Removal goes through the iterator, so the model's own element list is
                    // changed in place; null elements stay.
                    List<StoreElementInterface> elements = value.getElementInterfaces();
                    if (elements != null && !elements.isEmpty()) {
                        Iterator<StoreElementInterface> iterator = elements.iterator();
                        while (iterator.hasNext()) {
                            StoreElementInterface element = iterator.next();
                            if (element != null && element.isFeatured()) {
                                iterator.remove();
                            }
                        }
                    }
                }

                // Without a callback the model is still stripped and the key saved, but no
                // localized load is requested.
                if (callback == null) {
                    firstLoad = false;
                    return;
                }

                // Failure is reported only when no model came back; a model that arrives with an
                // error still goes through the steps below.
                if (value == null && !ConnectionError.isNoError(error)) {
                    callback.onSetFailure(error);
                    firstLoad = false;
                    return;
                }

                // Checks with the original key, which may be empty, rather than the saved one.
                boolean isLocalized = storeRepository.isAvailable(key, locale);
                if (value != null || isLocalized) {
                    // notify when we have a model or when
                    // the localized model is available already
                    callback.onLocaleSet(value, firstLoad, error);
                }
                // A missing localized model is requested with this same listener, so
                // onEntityLoaded runs again with firstLoad false.
                if (!isLocalized) {
                    storeRepository.deliverLocalized(key, locale, this);
                }
                firstLoad = false;
            }

            @Override
            public void onEntitiesLoaded(List<StoreModel> values, ConnectionError error) {
                // ignore, we load only one entity
            }
        });
    }

    @Override
    public void loadLocales(final String key, final LocaleCallback callback) {
        // Empty key uses the saved one, e.g. "" with saved "abc" gives "abc"; only releaseWithFlag
        // gets storeModelKey, while isPresent and deliver get key as passed.
        final String storeModelKey = TextUtils.isEmpty(key) ? StoreKitPreferences.getString(context, "store_model_shared_preferences_key", "") : key;
        EntityLoadListener listener = new EntityLoadListener() {

            // Lets the fallback run at most once; cleared before the retry so the retry's own
            // error goes to onFailure.
            private boolean firstLoad = true;

            @Override
            public void onEntitiesLoaded(List<StoreModel> values, ConnectionError error) {
                if (callback != null) {
                    if (error != null && !ConnectionError.isNoError(error)) {
                        // Fallback applies only to NoConnectionError and NoSessionError; any other
                        // error goes straight to onFailure.
                        final boolean needFallback = (error == null && !Internet.checkInternetConnection(context)) || (error != null && error.getErrorCode() == ConnectionError.ErrorCode.NoConnectionError)
                                || (error != null && error.getErrorCode() == ConnectionError.ErrorCode.NoSessionError);

                        if (needFallback && firstLoad) {
                            boolean isStoreModelPresent = storeRepository.isPresent(key);
                            firstLoad = false;
                            if (isStoreModelPresent) {
                                storeRepository.releaseWithFlag(storeModelKey, false, this);
                            } else {
                                storeRepository.releaseWithFlag(storeModelKey, false, this);
                            }
                        } else {
                            callback.onFailure(error);
                        }
                        // Nothing is delivered for this call; a retry reports back through this
                        // same listener.
                        return;
                    }
                    firstLoad = false;
                    List<Locale> locales = new ArrayList<>();
                    if (values != null) {
                        for (StoreModel value : values) {
                            if (value != null) {
                                String localeCode = value.getLocale();
                                // Splits on hyphens: "en-US" gives new Locale("en", "US") and "fr"
                                // gives new Locale("fr"); parts after the second are ignored.
                                String[] arr = localeCode.split("-");
                                if (arr.length == 1) {
                                    locales.add(new Locale(arr[0]));
                                } else {
                                    locales.add(new Locale(arr[0], arr[1]));
                                }
                            }
                        }
                    }
                    // An empty list is delivered when values is null or holds only nulls.
                    callback.onLocalesLoaded(locales, error);
                }
            }

            @Override
            public void onEntityLoaded(StoreModel value, ConnectionError error) {
                // ignore, we load list of locales
            }
        };
        // deliver only if not already present
        if (!storeRepository.isPresent(key)) {
            // Fetches the models when the service reports none present for key.
            storeRepository.deliver(key, listener);
        } else {
            // Otherwise reads the existing ones by the resolved key, with false as the flag.
            storeRepository.releaseWithFlag(storeModelKey, false, listener);
        }
    }
}
