package com.ralvavan.dp.kioskkit.history;

import java.util.List;
import java.util.Map;

/**
 * A reading history.
 */
public interface ReadingHistory {

    //region Interface

    /**
     * Clears the reading history.
     */
    void clear();

    /**
     * Retrieves the reading history keys.
     * Results will be retrieved asynchronously in an UI thread.
     *
     */
    void loadKeys(KeysCallback callback);

    /**
     * Adds an content key in reading history.
     */
    void add(String key);

    /**
     * Loads the values proper to the passed keys.
     */
    void loadValues(List<String> keys, ValuesCallback callback);

    //endregion

    //region Classes

    /**
     * Callback which will deliver content keys.
     */
    interface KeysCallback {

        /**
         * Called when keys are available.
         * Ensures the keys are retrieved in an UI thread.
         *
         * @param keys The retrieved content keys.
         */
        void onKeys(List<String> keys);

    }

    /**
     * Callback which will deliver proper values of passed keys.
     */
    interface ValuesCallback {

        /**
         * Called when values are available.
         *
         * @param content The key / values.
         */
        void onValues(Map<String, String> content);

    }

    //endregion
}
