/*
 * Routes an incoming Uri to the right handler. handleUri cancels pending actions, rewrites
 * aqfDeeplink links into an app-scheme or web link, and then asks open whether the link is handled
 * outside the store actions. Web, phone and mail links become a view intent, and any other link on
 * that path is reported as malformed. Store links run a DefaultDeepLinkAction with the path
 * parser, and if it reports a malformed url, launchHandler retries with the query parser. Running
 * actions stay in pendingHandlers, keyed by uri string, until they finish, so reset can cancel
 * them.
 */
package com.ralvavan.storekit.util.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkCallback;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandler.DeepLinkSource;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.support.IntentSupport;

import es.rba.historianationalgeographic.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreKitDeepLinkHandler implements StoreKitDeepLinkHandlerInterface {
    /**
     * Prefixes that isKnownScheme matches, case-sensitively, against the start of the full uri
     * string.
     */
    public static final String[] externalSchemes = new String[]{
            "http://",
            "https://",
            "ftp://",
            "tel:",
            "mailto"
    };
    /**
     * Application context, set on each handleUri call; the create methods pass it on, so they rely
     * on handleUri having run first.
     */
    protected Context context;
    /**
     * Keyed by uri string, so a second run on the same uri replaces the earlier entry; entries are
     * removed only through onFinished.
     */
    protected Map<String, DeepLinkAction> pendingHandlers = new HashMap<>();

    public static boolean isAqfDeeplink(Uri uri) {
        return uri != null && "aqfDeeplink".equalsIgnoreCase(uri.getScheme());
    }

    @Override
    public void handleUri(final Activity activity, final Uri uri, final DeepLinkCallback callback, final DeepLinkSource source) {
        context=activity.getApplicationContext();
        //clean up any previous process
        reset();

        Uri deeplinkUri=uri;
        if(isAqfDeeplink(uri)) {
            deeplinkUri = buildStoreUri(uri);
            // When the rewritten scheme is not the app's own, the link is first offered to other
            // apps, and the method stops if one of them accepts it.
            if (!hasAppScheme(context, deeplinkUri)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, deeplinkUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentSupport.isIntentAvailable(activity, intent)) {
                    activity.startActivity(intent);
                    return;
                }
                // Otherwise the link falls back to the store's issue base url followed by the
                // original host and path; without a host, the rewritten uri is kept.
                final String storeUrl = ConnectionManager.getInstance(context).getMetadataStore().getSettings().getIssueBaseUrl();

                if (uri.getHost() != null && uri.getHost().length() > 0) {
                    deeplinkUri = Uri.parse(storeUrl + "/" + uri.getHost() + uri.getPath());
                }
            }
        }
        // open returns true for links that the store actions do not handle.
        if(open(context, deeplinkUri)){
            //The uri can be opened from this point, we need to check whether it's known or not.

            if(!isKnownScheme(deeplinkUri.toString())){

                // An app-scheme link with an unknown all-letter host, such as settings, ends up
                // here.
                showMessage(activity,context.getString(R.string.deep_link_malformed_url),context.getString(R.string.deep_link_malformed_url_label));
                if(callback != null)
                    callback.onIntent(null);
            }else{

                // resolveViewIntent gives null when no activity can view the uri, and that null is
                // passed on.
                if(callback != null)
                    callback.onIntent(resolveViewIntent(deeplinkUri));

            }
        }else {

            //Using the final uri to track the correct action,
            final Uri finalUri = deeplinkUri;
            DeepLinkAction deepLinkAction = createStoreAction(new DialogListener() {
                @Override
                public void onQuestion(int id, String title, String question, DialogUtils.SimpleQuestionListener listener) {
                    showQuestion(activity, title, question, listener);
                }
            });
            // Registered under the rewritten uri, which is the same key that onFinished removes.
            pendingHandlers.put(deeplinkUri.toString(), deepLinkAction);

            deepLinkAction.start(activity, deeplinkUri, source, new DeepLinkAction.ActionCallback() {
                @Override
                public void onIntentReady(Intent intentToLaunch) {
                    // Unlike in the legacy path, a null intent is forwarded here too.
                    if (callback != null) {
                        callback.onIntent(intentToLaunch);
                    }
                }

                @Override
                public void onFinished() {
                    pendingHandlers.remove(finalUri.toString());
                }

                @Override
                public void onError(String title, String message) {

                    showMessage(activity, title, message);
                }

                @Override
                public void onMalformedUrl() {

                    // A store link that the path parser cannot read is retried with the query
                    // parser under the same uri key.
                    launchHandler(activity, finalUri, source, callback);
                }
            });
        }
    }

    private Uri buildStoreUri(Uri uri) {
        Uri.Builder builder = new Uri.Builder();

        if(!TextUtils.isEmpty(uri.getHost())) {
            builder.scheme(uri.getHost());
        }

        List<String> pathSegments = uri.getPathSegments();
        // Without path segments, only the scheme is set.
        if (pathSegments.size() > 0) {
            String authority = pathSegments.get(0);
            builder.authority(authority);

            String newStringPath = uri.toString().replace(authority + "/", "");

            if(uri.getHost() != null) {
                int index = newStringPath.indexOf(uri.getHost());

                if(index > 0) {
                    builder.path(newStringPath.substring(index + uri.getHost().length()));
                }
            }
        }

        return builder.build();
    }

    @Override
    public void reset() {
        // Cancels each pending action but keeps the map entries; each one is removed by its
        // action's onFinished.
        for (DeepLinkAction action : pendingHandlers.values()) {
            if (action != null) {

                action.cancel();
            }
        }
    }

    protected void showMessage(Activity activity, String title, String message) {

        DialogUtils.showSimpleDialog(activity, R.style.ThemeLightAlertDialog, 0, title, message, null);

    }

    protected void showQuestion(Activity activity, String title, String question, DialogUtils.SimpleQuestionListener listener) {

        DialogUtils.showSimpleQuestionDial(activity, R.style.ThemeLightAlertDialog, 0, title, question,
                activity.getString(R.string.afdpkw_dialog_yes), activity.getString(R.string.afdpkw_dialog_no), listener, null);

    }

    /**
     * Launches the deeplink handler
     */
    protected void launchHandler(Activity activity, Uri uri, DeepLinkSource source, final DeepLinkCallback callback) {

        //Using the final uri to track the correct action,
        final Uri finalUri = uri;
        final Activity finalActivity = activity;
        // Legacy actions use the query parser, and their questions go to dialogs on the same
        // activity.
        DeepLinkAction deepLinkAction = createLegacyAction(new DialogListener() {
            @Override
            public void onQuestion(int id, String title, String question, DialogUtils.SimpleQuestionListener listener) {
                showQuestion(finalActivity, title, question, listener);

            }
        });
        pendingHandlers.put(uri.toString(), deepLinkAction);

        deepLinkAction.start(activity, uri, source, new DeepLinkAction.ActionCallback() {
            @Override
            public void onIntentReady(Intent intentToLaunch) {

                // A null intent is dropped here, so the caller learns of a failure only through
                // onMalformedUrl.
                if (callback != null && intentToLaunch != null) {
                    callback.onIntent(intentToLaunch);
                }
            }

            @Override
            public void onFinished() {

                pendingHandlers.remove(finalUri.toString());
            }

            @Override
            public void onError(String title, String message) {

                StoreKitDeepLinkHandler.this.showMessage(finalActivity, title, message);
            }

            @Override
            public void onMalformedUrl() {

                // Last fallback: shows the malformed-url dialog and gives the caller a null
                // intent.
                StoreKitDeepLinkHandler.this.showMessage(finalActivity, StoreKitDeepLinkHandler.this.context.getString(R.string.deep_link_malformed_url), StoreKitDeepLinkHandler.this.context.getString(R.string.deep_link_malformed_url_label));
                if (callback != null)
                    callback.onIntent(null);
            }
        });
    }

    @NonNull
    protected DeepLinkAction createStoreAction(@NonNull DialogListener dialogHandler) {
        return new DefaultDeepLinkAction(context, dialogHandler, new RalvavanUriParser());
    }

    @NonNull
    protected DeepLinkAction createLegacyAction(@NonNull DialogListener dialogHandler) {
        return new DefaultDeepLinkAction(context, dialogHandler, new QueryUriParser());
    }

    private boolean isKnownScheme(String uri){
        boolean isKnown = false;
        for (String scheme: externalSchemes) {
            // Example: tel:123 matches tel: and stops the loop; a link in the app's own scheme
            // matches none of the prefixes and gives false.
            isKnown = uri.startsWith(scheme);
            if(isKnown) break;
        }

        return isKnown;
    }

    private Intent resolveViewIntent(Uri uri){

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Only activities that match the default category count; when there are none, null is
        // returned.
        return handlers.size() > 0 ? intent : null;
    }

    protected boolean isStoreHost(Uri uri){
        String value = uri.getHost();
        // Compared exactly and case-sensitively with the hosts the store actions understand.
        String[] keys = new String[] {"issue", "storemodel", "category", "reader", "title", "buy"};
        boolean returnValue = !TextUtils.isEmpty(value);

        if(returnValue){

            for( String key: keys){

                if(value.equals(key))
                    return true;
            }
        }


        return false;
    }

    protected boolean hasAppScheme(Context context, Uri uri){
        String scheme = uri.getScheme();
        // The app's scheme comes from a string resource, and the comparison is case-sensitive.
        return !TextUtils.isEmpty(scheme) && scheme.equals(context.getResources().getString(R.string.afsmt_app_scheme));
    }

    @Override
    public boolean canOpen(Context context, Uri uri) {
        // A link qualifies if it uses the app scheme with a store host, or uses aqfDeeplink with
        // any host.
        return (hasAppScheme(context, uri) && isStoreHost(uri)) || isAqfDeeplink(uri);
    }

    @Override
    public boolean open(Context context, Uri uri) {
        String host = uri.getHost();
        boolean resultOpen = true;
        if(!TextUtils.isEmpty(host) && hasAppScheme(context, uri)) {
            // Only app-scheme links with a host can give false. Example: host issue, or a host
            // with a digit or dash such as issue-2, gives false and goes to the store actions;
            // host settings gives true.
            if(isStoreHost(uri) || !host.matches("[a-zA-Z]+")) {
                resultOpen = false;
            }
        }
        return resultOpen;
    }

}
