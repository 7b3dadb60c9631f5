/*
 * Turns a deep-link Uri into either an Android intent or an issue download, using a UriParser to
 * read the host and parameter values. start stores the Uri in a field that the build methods read
 * later, so it must run before any of them. A reader link starts a DownloadController, whose
 * DeepLinkLaunchListener forwards the reader intent once and then signals completion. buildIntent
 * maps other hosts to store-model, category, title, issue or buy intents, and the result goes
 * straight to the callback; when no intent can be built, the callback gets a malformed-url signal
 * instead.
 */
package com.ralvavan.storekit.util.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandler;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.issue.IntentFactory;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.util.download.DownloadController;
import com.ralvavan.storekit.util.download.IssueDownloadPresenter;

import es.rba.historianationalgeographic.android.R;

import java.util.HashMap;

public class DefaultDeepLinkAction implements DeepLinkAction{

    protected Context context;
    protected DialogListener dialogHandler;
    /**
     * Set only for reader links and null otherwise, which makes cancel a no-op.
     */
    protected DownloadController currentTask;
    protected IssueService loader;
    /**
     * Uri of the current start call; every build method reads it here instead of taking it as a
     * parameter.
     */
    protected Uri uri;
    /**
     * Supplies host names and parameter keys, so the same action serves both path-style and
     * query-style links.
     */
    protected UriParser uriParser;


    public DefaultDeepLinkAction(Context context, DialogListener dialogHandler, UriParser uriParser) {
        // Keeps the application context, so the action holds no reference to the caller's context.
        this.context = context.getApplicationContext();
        this.dialogHandler = dialogHandler;
        this.uriParser = uriParser;
        this.loader = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
    }

    @Override
    public void start(Activity activity, Uri uri, DeepLinkHandler.DeepLinkSource source, DeepLinkAction.ActionCallback callback) {
        // Cleared first so that cancel cannot reach a task from an earlier run when this run takes
        // the intent path.
        currentTask=null;
        this.uri=uri;
        // The parser's host mapping picks the branch; with the path parser, a host of issue plus a
        // read segment becomes reader.
        if ("reader".equals(uriParser.getStoreHost(uri))) {
            String issue = uriParser.getQueryValue(uriParser.getIssueParam(), uri);
            // A missing or empty issue id cannot be downloaded, so the link is reported as
            // malformed instead.
            if(!TextUtils.isEmpty(issue)) {
                currentTask = createTask(callback);
                // The location map is null when the link has no location type; progress and
                // completion come back through DeepLinkLaunchListener.
                currentTask.download(activity, issue, buildReaderLocation(), 7, dialogHandler);
            }else{
                if(callback != null)
                    callback.onMalformedUrl();
            }
        }else{
            Intent launchIntent=buildIntent();
            // Flags are applied only when both an intent and a source exist; a null source leaves
            // the intent unchanged.
            if(launchIntent != null && source != null){
                applyLaunchFlags(launchIntent, source);
            }
            if(callback != null){
                // A null intent means the host was unknown or a required id was missing.
                if(launchIntent!=null) {
                    callback.onIntentReady(launchIntent);
                }else{
                    callback.onMalformedUrl();
                }

            }
        }

    }

    @Override
    public void cancel() {
        if(currentTask!=null)
            currentTask.cancel();
    }

    protected void applyLaunchFlags(Intent addFlagsToIntent,DeepLinkHandler.DeepLinkSource source){
        // setFlags replaces any flags already on the intent; every source other than
        // deepLinkFromExternal adds none.
        switch (source) {
            case deepLinkFromExternal:
                // External launches start a fresh task and clear any existing one, so the target
                // becomes the root of the task.
                addFlagsToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
        }
    }



    /**
     * Builds the issue intent for the current uri and marks it to open for reading; returns null
     * when the issue id is missing.
     */
    protected Intent buildReaderIntent(){

        Intent intent = buildItemIntent(getStoreController(), uriParser.getIssueParam(), Issue.class);
        if (intent != null) {
            intent.putExtra("INTENT_READ_ISSUE_KEY", true);
        }
        return intent;
    }

    /**
     * Returns null when there is no location type parameter; otherwise returns a one-entry map
     * under readerLocation that holds the parsed location.
     */
    protected HashMap<String, Object> buildReaderLocation(){
        HashMap<String, Object> params = null;
        String locationType=uriParser.getQueryValue(uriParser.getLocationTypeParam(),uri);
        if (locationType != null) {
            params = new HashMap<>();
            Location2 readerLocation = Location2.parse(locationType);
            String pathValue = uriParser.getLocationPath(readerLocation.getType(), uri);

            if (pathValue != null) {
                // The reader key also serves as the query key for the title; the query parser
                // returns null for it, so only path-style links set a title.
                String title = uriParser.getQueryValue(uriParser.getReaderHost(), uri);
                if (title != null) readerLocation.setText(title);
                readerLocation.setLocationText(pathValue);
            }
            params.put("readerLocation", readerLocation);

        }
        return params;
    }
    /**
     * Builds the intent matching the store host of the current uri.
     */
    protected Intent buildIntent() {
        Intent intent = null;

        if (uri == null) {
            return null;
        }

        String store = uriParser.getStoreHost(uri);
        if (TextUtils.isEmpty(store)) {
            return null;
        }

        // Lower-cased so that hosts such as Issue match the cases below; an unmatched host leaves
        // the intent null.
        store = store.toLowerCase();
        IntentFactory storeController = getStoreController();

        switch (store) {
            case "storemodel":
                intent = buildStoreModelIntent(storeController);
                break;
            case "category":
                intent = buildCategoryIntent(storeController);
                break;
            case "title":
                intent = buildTitleIntent(storeController);
                break;
            case "issue":
                intent = buildItemIntent(storeController, uriParser.getIssueParam(), Issue.class);
                break;
            case "buy":
                intent = buildItemIntent(storeController, uriParser.getIssueParam(), Issue.class);
                if (intent != null) {
                    // Same intent as the issue case, plus the INTENT_BUY_ISSUE_KEY extra for the
                    // receiving screen.
                    intent.putExtra("INTENT_BUY_ISSUE_KEY", true);
                }
                break;
        }

        return intent;
    }

    @Nullable
    protected Intent buildStoreModelIntent(IntentFactory storeController) {
        Intent intent = null;

        // The id is read under the parser's store-model key: id for query links, or the segment
        // after storemodel for path links.
        String storeModelId = uriParser.getQueryValue(uriParser.getStoreModelHost(), uri);
        if (!TextUtils.isEmpty(storeModelId)) {
            intent = storeController.downloadIntent(context);
            intent.putExtra("EXTRA_ITEM_ID", storeModelId);
            intent.putExtra("EXTRA_ITEM_CLASS", StoreModel.class);

            // The locale is optional; a missing language value puts a null extra.
            intent.putExtra("EXTRA_ITEM_LOCALE", uriParser.getQueryValue(uriParser.getLanguageParam(), uri));
        }
        return intent;
    }

    @Nullable
    protected Intent buildTitleIntent(IntentFactory storeController) {
        // The intent is created first because putItemId writes the id into it; it is dropped when
        // the id is missing.
        Intent intent = storeController.downloadIntent(context);
        if (uriParser.putItemId(intent, uri, uriParser.getTitleParam())) {
            intent.putExtra("EXTRA_ITEM_CLASS", Title.class);
        } else {
            intent = null;
        }
        return intent;
    }

    @Nullable
    protected Intent buildCategoryIntent(IntentFactory storeController) {
        Intent intent = storeController.downloadIntent(context);
        if (uriParser.putItemId(intent, uri, uriParser.getCategoryParam())) {
            intent.putExtra("EXTRA_ITEM_CLASS", Category.class);
        } else {
            intent = null;
        }
        return intent;
    }

    @Nullable
    protected Intent buildItemIntent(IntentFactory storeController, String queryParamName, Class itemClass) {
        // Shared by the issue, buy and reader intents; itemClass is added only after an id has
        // been stored.
        final Intent intent = storeController.downloadIntent(context);
        if (uriParser.putItemId(intent, uri, queryParamName)) {
            intent.putExtra("EXTRA_ITEM_CLASS", itemClass);
        } else {
            return null;
        }

        return intent;
    }

    protected IntentFactory getStoreController() {
        // Looked up from the application singleton on each call rather than cached.
        return StoreKitApplication.getInstance().getIntentFactory();
    }

    protected DownloadController createTask(DeepLinkAction.ActionCallback callback) {

        // Each reader link gets a new presenter, wired to a listener around this run's callback.
        return new IssueDownloadPresenter<>(new DeepLinkLaunchListener(callback));
    }

    /**
     * Adapts download events to ActionCallback: the reader intent is sent at most once, and end,
     * cancel, downloaded and error each finish the run.
     */
    public class DeepLinkLaunchListener implements DownloadController.DownloadCallback {
        protected DeepLinkAction.ActionCallback callback;
        /**
         * Guards deliverOnce; start and every progress event try to deliver, but only the first
         * attempt goes through.
         */
        protected boolean delivered = false;

        public DeepLinkLaunchListener(DeepLinkAction.ActionCallback callback) {
            this.callback = callback;
        }

        /**
         * The reader intent is passed on even when null, and delivered is set either way, so a
         * null first result is never retried.
         */
        private void deliverOnce(Intent intent) {
            if (!delivered) {
                callback.onIntentReady(intent);
                delivered = true;
            }
        }

        @Override
        public void onDownloadStart(int mode) {

            deliverOnce(buildReaderIntent());
        }

        @Override
        public void onDownloadProgress(int mode) {

            deliverOnce(buildReaderIntent());
            // bit 4 of the mode means the item is opened
            if ((mode & 4) == 4) {
                // Example: mode 5 has bit 4 set and shows the starting-reading toast; mode 2 does
                // not, so it shows the downloading toast.
                Toast.makeText(context, context.getString(R.string.starting_reading), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.downloading___), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onDownloadPrepared(int mode) {

        }

        @Override
        public void onDownloadEnd(int mode) {

            // Finishing lets the handler drop this action from its pending map.
            callback.onFinished();
        }

        @Override
        public void onCancelled() {

            callback.onFinished();

        }

        @Override
        public void onDownloaded() {
            // Finishes the run first, then shows the not-found label as a long toast.
            callback.onFinished();
            Toast.makeText(context, context.getString(R.string.deep_link_reader_issue_not_found_label), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onError(@Nullable ConnectionError error) {

            // The ConnectionError is not read; the user always sees the fixed not-found title and
            // label, and then the run finishes.
            callback.onError(context.getString(R.string.deep_link_reader_issue_not_found_title),
                    context.getString(R.string.deep_link_reader_issue_not_found_label));
            callback.onFinished();
        }
    }


}
