/*
 * Turns a deep link into an Android intent for the module's screens and sends deep-link downloads
 * through a sign-in gate. buildIntent first tries the inherited action. If that gives nothing, it
 * asks the UriParser for a store host and builds the matching intent from the ModuleIntentFactory
 * held by the template application, adding an extra that tells the target activity what to show.
 * Downloads go through AuthenticationRequiredLoader, whose callback opens account creation when a
 * protected issue is requested without a connected account.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.utils.authentication.AuthenticationListener;
import com.ralvavan.afdptemplatemodule.utils.authentication.AuthenticationRequiredLoader;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.issue.IntentFactory;
import com.ralvavan.storekit.util.deeplink.DeepLinkAction;
import com.ralvavan.storekit.util.deeplink.DefaultDeepLinkAction;
import com.ralvavan.storekit.util.deeplink.UriParser;
import com.ralvavan.storekit.util.download.DownloadController;

import es.rba.historianationalgeographic.android.R;

public class ModuleDeepLinkIntentResolver extends DefaultDeepLinkAction {

    /**
     * Looked up from the application on every call, so it returns whatever controller the template
     * application holds at that moment.
     */
    public ModuleIntentFactory intentFactory() {
        return TemplateApplication.getTemplateInstance().getTemplateController();
    }

    public ModuleDeepLinkIntentResolver(Context context, DialogListener listener,
            UriParser uriParser) {
        super(context, listener, uriParser);
    }

    /**
     * The inherited action receives the module factory as its IntentFactory.
     */
    @Override
    public IntentFactory getStoreController() {
        return intentFactory();
    }

    @Override
    protected DownloadController createTask(final DeepLinkAction.ActionCallback callback) {
        // Tasks created here are AuthenticationRequiredLoader instances, so issues flagged as
        // requiring authentication are not downloaded while the account is disconnected.
        return createAuthenticationGate(callback);
    }

    protected AuthenticationListener createAuthenticationGate(final DeepLinkAction.ActionCallback callback) {
        return new AuthenticationRequiredLoader(new AuthenticationRedirectCallback(callback));
    }

    protected class AuthenticationRedirectCallback extends DeepLinkLaunchListener implements
            AuthenticationListener.Callback {

        public AuthenticationRedirectCallback(DeepLinkAction.ActionCallback callback) {
            super(callback);
        }

        @Override
        public void onAuthenticationRequired(int type) {
            Intent intent =
                    ModuleDeepLinkIntentResolver.this.buildAccountCreationIntent(
                            intentFactory());
            ModuleDeepLinkIntentResolver.this.context.startActivity(intent);
        }
    }

    @Override
    protected Intent buildIntent() {
        Intent intent = super.buildIntent();
        // Module mapping runs only when the inherited action produced nothing and a uri is
        // present. A host with no case below, such as a bare "uuid", leaves the result null.
        if (intent == null && uri != null) {
            // Example with DeepLinkHostResolver: host "account" with path segment "signup" yields
            // "accountcreation", which gives accountIntent with INTENT_OPEN_ACCOUNT_CREATION_KEY
            // set.
            final String storeHost = uriParser.getStoreHost(uri);
            if (!TextUtils.isEmpty(storeHost)) {
                // Lowercased so the switch also matches a host that a parser returns in mixed
                // case.
                final String similarHost = storeHost.toLowerCase();
                ModuleIntentFactory intentFactory = intentFactory();
                switch (similarHost) {
                    case "store":
                        intent = intentFactory.storeIntent(context);
                        break;
                    case "library":
                        intent = buildLibraryIntent(intentFactory);
                        break;
                    case "profile":
                        intent = intentFactory.profileIntent(context);
                        break;
                    case "account":
                        intent = buildAccountIntent(intentFactory);
                        break;
                    case "settings":
                        intent = intentFactory.settingsIntent(context);
                        break;
                    case "voucher":
                        intent = buildVoucherIntent(intentFactory);
                        break;
                    case "accountcreation":
                        intent = buildAccountCreationIntent(intentFactory);
                        break;
                    case "showuuid":
                        intent = buildShowUuidIntent(intentFactory);
                        break;
                    case "subscribe":
                        intent = buildSubscribeIntent(intentFactory);
                        break;
                    case "product":
                        intent = buildProductIntent(intentFactory);
                        break;
                }
            }
        }
        return intent;
    }

    @NonNull
    private Intent buildLibraryIntent(ModuleIntentFactory intentFactory) {
        // These destinations may share one activity (ModuleIntentProvider maps library, store,
        // voucher and account all to HomeKioskActivity), so this extra tells the activity what to
        // open.
        Intent intent = intentFactory.libraryIntent(context);
        intent.putExtra("INTENT_GO_TO_LIBRARY_KEY", true);
        return intent;
    }

    @NonNull
    private Intent buildAccountIntent(ModuleIntentFactory intentFactory) {
        Intent intent = intentFactory.accountIntent(context);
        intent.putExtra("INTENT_OPEN_ACCOUNT_KEY", true);
        return intent;
    }

    @NonNull
    private Intent buildAccountCreationIntent(ModuleIntentFactory intentFactory) {
        // Uses the same account intent as buildAccountIntent; only the extra key differs.
        Intent intent = intentFactory.accountIntent(context);
        intent.putExtra("INTENT_OPEN_ACCOUNT_CREATION_KEY", true);
        return intent;
    }

    @NonNull
    private Intent buildShowUuidIntent(ModuleIntentFactory intentFactory) {
        // The device-id view is requested through the store intent plus a flag.
        Intent intent = intentFactory.storeIntent(context);
        intent.putExtra("INTENT_SHOW_DEVICE_ID_KEY", true);
        return intent;
    }

    @Nullable
    private Intent buildProductIntent(ModuleIntentFactory intentFactory) {
        Intent intent = null;
        // The title is read under the parser's title parameter. A missing or empty value returns
        // null, and buildIntent then yields no intent.
        final String title = uriParser.getQueryValue(uriParser.getTitleParam(), uri);
        if (!TextUtils.isEmpty(title)) {
            // Tablets show the products inside the store screen under "title_id". Phones open the
            // subscription screen with the title in a bundle under "subscription_title_ID_key".
            if (context.getResources().getBoolean(R.bool.app_is_tablet)) {
                intent = intentFactory.storeIntent(context);
                intent.putExtra("title_id", title);
                intent.putExtra("INTENT_SHOW_PRODUCTS_KEY", true);
            } else {
                final Bundle args = new Bundle();
                args.putString("subscription_title_ID_key", title);
                intent = StoreKitApplication.getInstance().getIntentFactory()
                        .subscriptionIntent(context);
                intent.putExtras(args);
            }
        }
        return intent;
    }

    @Nullable
    private Intent buildSubscribeIntent(ModuleIntentFactory intentFactory) {
        Intent intent = null;
        // The product id is read under the parser's default param, which is "product" for
        // DeepLinkHostResolver; without a value the method returns null.
        final String product =
                uriParser.getQueryValue(uriParser.getDefaultParam(), uri);
        if (!TextUtils.isEmpty(product)) {
            intent = intentFactory.storeIntent(context);
            intent.putExtra("product_id", product);
            intent.putExtra("INTENT_SUBSCRIBE_KEY", true);
        }
        return intent;
    }

    /**
     * Unlike the other builders this one never returns null: a missing voucher id is sent as an
     * empty string, so the target always receives voucher_id.
     */
    private Intent buildVoucherIntent(ModuleIntentFactory intentFactory) {
        final String voucherId = uriParser.getQueryValue(uriParser.getDefaultHost(), uri);
        final Intent intent = intentFactory.voucherIntent(context);
        intent.putExtra("voucher_id",
                TextUtils.isEmpty(voucherId) ? "" : voucherId);
        return intent;
    }
}
