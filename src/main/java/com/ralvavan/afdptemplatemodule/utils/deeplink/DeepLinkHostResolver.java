/*
 * Maps a deep link's host, plus certain path segments, to the store host name that
 * ModuleDeepLinkIntentResolver switches on, and defers to the inherited parser for anything else.
 * It also supplies "voucher" and "product" as the query keys the resolver reads for voucher ids
 * and subscription products.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.storekit.util.deeplink.RalvavanUriParser;
import com.ralvavan.storekit.util.deeplink.UriParser;

public class DeepLinkHostResolver extends RalvavanUriParser implements UriParser {


    @Override
    public String getDefaultHost() {
        return "voucher";
    }

    @Override
    public String getDefaultParam() {
        return "product";
    }

    /**
     * Examples: host "Home" becomes "store"; "account" with segment "signup" becomes
     * "accountcreation"; "uuid" without "show" stays "uuid"; "library" hits the default branch and
     * is resolved by the superclass. A null uri or an empty host also goes to the superclass.
     */
    @Override
    public String getStoreHost(Uri uri) {
        String host = null;
        final String rawHost = uri != null ? uri.getHost() : null;
        if (rawHost != null && !TextUtils.isEmpty(rawHost)) {
            // Lowercasing makes the match case-insensitive, so every name this switch returns is
            // lowercase.
            final String similarHost = rawHost.toLowerCase();
            // known hosts keep their own name unless a path segment maps them to another one
            host = similarHost;
            switch (similarHost) {
                case "home":
                    host = "store";
                    break;
                case "uuid":
                    if (hasPathSegment("show", uri)) {
                        host = "showuuid";
                    }
                    break;
                case "account":
                    if (hasPathSegment("login", uri)) {
                        host = "account";
                    } else if (hasPathSegment("signup", uri)) {
                        host = "accountcreation";
                    }
                    break;
                case "product":
                    if (hasPathSegment("subscribe", uri)) {
                        host = "subscribe";
                    }
                    break;
                case "title":
                    if (hasPathSegment("product", uri)) {
                        host = "product";
                    }
                    break;
                default:
                    host = null;
                    break;
            }
        }
        return host == null ? super.getStoreHost(uri) : host;
    }

    /**
     * The three overrides below only delegate to RalvavanUriParser.
     */
    @Override
    public boolean putItemId(Intent intent, Uri uri, String host) {
        return super.putItemId(intent, uri, host);
    }

    @Override
    public String getQueryValue(String host, Uri uri) {
        return super.getQueryValue(host, uri);
    }

    @Override
    public boolean hasPathSegment(String bookName, Uri uri) {
        return super.hasPathSegment(bookName, uri);
    }
}
