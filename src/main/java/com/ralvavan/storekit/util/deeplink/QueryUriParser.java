/*
 * Reads deep-link values from standard query parameters, such as issue_id in ?issue_id=42, and
 * returns the raw Uri host as the store host, with no lower-casing or remapping.
 */
package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class QueryUriParser implements UriParser{
    @Override
    public String getStoreHost(Uri uri) {
        return uri != null ? uri.getHost() : null;
    }

    @Override
    public boolean putItemId(Intent intent, Uri uri, String key) {
        // Unlike getQueryValue, this expects a non-null uri; a missing or empty value logs a stack
        // trace instead of throwing, returns false and leaves the intent untouched.
        String value = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            new RuntimeException("Query parameter " + key + " not found").printStackTrace();
            return false;
        }

        intent.putExtra("EXTRA_ITEM_ID", value);
        return true;
    }

    @Override
    public String getQueryValue(String key, Uri uri) {
        String value = null;
        // A null key or uri returns null without logging; an empty value is logged and then
        // returned as it is.
        if (key != null && uri != null) {
            value = uri.getQueryParameter(key);
            if (TextUtils.isEmpty(value)) {
                new RuntimeException("Query parameter " + key + " not found").printStackTrace();
            }
        }
        return value;
    }

    @Override
    public String getStoreModelHost() {
        return "id";
    }

    @Override
    public String getLanguageParam() {
        return "lang";
    }

    @Override
    public String getCategoryParam() {
        return "category_id";
    }

    @Override
    public String getTitleParam() {
        return "title_id";
    }

    @Override
    public String getIssueParam() {
        return "issue_id";
    }

    @Override
    public String getDefaultHost() {
        return null;
    }

    @Override
    public String getDefaultParam() {
        return null;
    }

    @Override
    public String getLocationTypeParam() {
        return "location_type";
    }

    @Override
    public String getReaderHost() {
        // There is no reader key, so getQueryValue on it gives null and no title is set.
        return null;
    }

    @Override
    public String getLocationPath(int locationType, Uri uri) {
        // Every location type reads the same location parameter.
        return getQueryValue("location", uri);
    }
}
