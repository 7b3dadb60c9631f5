package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;

/**
 * Reads a deep link: the store host it names, and the values of its parameters. Each
 * implementation has its own link form (query parameters or path segments) and its own
 * parameter names.
 */
public interface UriParser {

    /**
     * @return the host the link opens (e.g. "issue", "reader", "store"), or null
     */
    String getStoreHost(Uri uri);

    /**
     * Puts the value of the parameter key as the item id ("EXTRA_ITEM_ID") of the intent.
     *
     * @return false when the link has no value for the key
     */
    boolean putItemId(Intent intent, Uri uri, String key);

    /**
     * @return the value of the parameter key in the link, or null
     */
    String getQueryValue(String key, Uri uri);

    String getStoreModelHost();

    String getLanguageParam();

    String getCategoryParam();

    String getTitleParam();

    String getIssueParam();

    String getDefaultHost();

    String getDefaultParam();

    String getLocationTypeParam();

    String getReaderHost();

    /**
     * @return the reader location path for the location type, read from the link
     */
    String getLocationPath(int locationType, Uri uri);
}
