/*
 * Query-based UriParser used for legacy deep links. Its only change to QueryUriParser is the
 * default host "voucher_id", which ModuleDeepLinkIntentResolver uses as the query key when
 * building a voucher intent; the other overrides only delegate.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.ralvavan.storekit.util.deeplink.QueryUriParser;
import com.ralvavan.storekit.util.deeplink.UriParser;

public class VoucherIdDeepLink extends QueryUriParser implements UriParser {

    @Override
    public String getDefaultHost() {
        return "voucher_id";
    }

    @Override
    public boolean putItemId(Intent intent, Uri uri, String host) {
        return super.putItemId(intent, uri, host);
    }

    @Override
    public String getQueryValue(String host, Uri uri) {
        return super.getQueryValue(host, uri);
    }

    @Override
    public String getStoreHost(Uri uri) {
        return super.getStoreHost(uri);
    }
}
