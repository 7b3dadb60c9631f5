/*
 * Extends the store kit deep-link handler so module-specific hosts count as store links, and
 * supplies the actions that turn links into intents. Store links are parsed with
 * DeepLinkHostResolver and legacy links with VoucherIdDeepLink, and ModuleDeepLinkIntentResolver
 * resolves both.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.storekit.util.deeplink.DeepLinkAction;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;

public class ModuleDeepLinkHandler
        extends StoreKitDeepLinkHandler
        implements ModuleDeeplinkHandlerInterface {

    @Override
    protected boolean isStoreHost(Uri uri) {
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        // && binds tighter than ||, so the empty-host guard covers only the bracketed names;
        // "showuuid", "uuid" and "product" are compared outside it and can never match an empty
        // host anyway. The host is lowercased first, so "Voucher" matches. uri must not be null.
        return super.isStoreHost(uri) || !TextUtils.isEmpty(host) && (
                host.equals("account")
                        || host.equals("accountcreation")
                        || host.equals("library")
                        || host.equals("profile")
                        || host.equals("settings")
                        || host.equals("store")
                        || host.equals("home")
                        || host.equals("voucher"))
                || host.equals("showuuid")
                || host.equals("uuid")
                || host.equals("product");

    }

    @Override
    @NonNull
    protected DeepLinkAction createStoreAction(@NonNull DialogListener dialogListener) {
        return new ModuleDeepLinkIntentResolver(context, dialogListener,
                new DeepLinkHostResolver());
    }

    @NonNull
    @Override
    protected DeepLinkAction createLegacyAction(@NonNull DialogListener dialogListener) {
        return new ModuleDeepLinkIntentResolver(context, dialogListener,
                new VoucherIdDeepLink());
    }
}
