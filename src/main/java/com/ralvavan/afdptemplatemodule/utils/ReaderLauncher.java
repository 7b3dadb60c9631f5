/*
 * Builds the launch request for the reader from an issue, one of its parts, a path, an article id
 * and an optional map of extras, then opens the reader. launchReader first turns the extras into
 * typed values through the static get* helpers, which read the same map keys and return null when
 * the map is null, empty or lacks the key. It then stores those values and the AppConfig flags in
 * a ReaderFactory, starts the annotation sync, turns the kiosk cache on and asks the factory for
 * an Intent asynchronously. The static tracker is shared across launches, and the remaining
 * helpers load resources or open a URI.
 */
package com.ralvavan.afdptemplatemodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.sync.SyncManager;
import com.ralvavan.afdptemplatemodule.utils.share.ModuleReaderShareImpl;
import com.ralvavan.reporting.ErrorReporter;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.services.aws.ServiceConfig;
import com.ralvavan.dp.connection.tincan.lrs.LrsConfig;
import com.ralvavan.dp.connection.tincan.lrs.TinCanConfig;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.cache.CacheToggle;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.preferences.KioskPreferences;
import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.StateStore;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.StringPair;
import com.ralvavan.dp.reader.model.annotations.payload.ExtrasHolder;
import com.ralvavan.dp.reader.model.layoutelements.quiz.QuizConnectionModel;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.settings.ComicsSettings;
import com.ralvavan.framework.utils.io.StreamHelper;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;

import es.rba.historianationalgeographic.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * <code>ReaderLauncher</code> launches the reader for a kiosk issue and provides related helpers.
 */
public class ReaderLauncher {

    /**
     * Created lazily by the first launchReader call and kept for the process, so its document and
     * product listeners are registered with the controller only once.
     */
    private static SyncManager tracker;

    public static void launchReader(final @NonNull Activity activity, final @NonNull IssueKiosk issueKiosk, final @NonNull String partId, final @NonNull String issuePath, final @NonNull String articleId,
                                    final @Nullable Map<String, Object> extras) {

        // Check for customization
        final String issueId = issueKiosk.getId();
        // Per-issue settings saved in KioskPreferences under the issue id; they are handed to the
        // factory together with that id.
        String dynamicSettings = KioskPreferences.loadString(activity, issueId);
        KioskKitController kioskKitController = KioskKitController.getInstance(activity);
        // Each helper returns null when its data is absent, and the null checks further down leave
        // the matching reader extra unset.
        final Location2 readerLocation = getReaderLocation(extras);
        final QuizConnectionModel educationData = getEducationData(extras);
        final ExtrasHolder annotationData = getAnnotationData(extras);
        final StringPair userData = getUserData(extras);
        final IssueData issueData = getIssueData(extras);
        final ComicsSettings comicsSettings = getComicsSettings(extras);
        final String[] glasspaneBars = getGlasspaneBars(extras);

        final StateStore openReader = new ReaderFactory(activity, articleId);
        openReader.putString(dynamicSettings, issueId);
        openReader.putAlternateString("ExtraUniqueZaveID", issuePath);

        // Clipping options are added only for non-preview parts; this throws if getPart returns
        // null for an unknown partId.
        boolean isPreview = issueKiosk.getPart(partId).getType() == SourceInfo.SourceType.PREVIEW;


        if (!isPreview && AppConfig.isClippingEnabled(activity)) {
            openReader.putAlternateString("ExtraOptionClippingActivity", "com.ralvavan.afdptemplatemodule.clipping.KioskClippingActivity");
            // Always true here, since the enclosing condition already requires clipping to be
            // enabled.
            openReader.putBoolean("ExtraOptionClippingGestureEnable", AppConfig.isClippingEnabled(activity));
        }
        openReader.putBoolean("ExtraOptionUserScalable", AppConfig.isZoomEnabled(activity));
        openReader.putBoolean("ExtraOptionFitInBestLayout", AppConfig.isFitInBestLayoutEnabled(activity));
        // Null when the configured GUI asset is missing or empty, in which case the factory gets a
        // null GUI option.
        openReader.putAlternateString("ExtraOptionGui", getAssetGuiPath(activity));
        // Share implementation used by the reader
        openReader.putSerializable("ExtraShareListener", ModuleReaderShareImpl.class);
        openReader.putAlternateString("ExtraDeepLinkHandler", "com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleDeepLinkHandler");
        // Check for a start location
        if (readerLocation != null) {
            openReader.putSerializable("readerLocation", readerLocation);
        }
        // Check for education data
        if (educationData != null) {
            openReader.putSerializable("ExtraQuizzConnectionModel", educationData);
            openReader.putAlternateString("ExtraQuizzRequestController", "com.ralvavan.library.tincan.WebServerRequestController");
        }
        if (userData != null) {
            openReader.putSerializable("ExtraUserData", userData);
        }
        if (issueData != null) {
            openReader.putSerializable("ExtraIssueData", issueData);
        }
        if (comicsSettings != null) {
            openReader.putSerializable("ExtraComicsSettings", comicsSettings);
        }
        // Cast to String, so any other value type under this key throws ClassCastException.
        if (extras != null && extras.containsKey("ExtraEndOfReadingView")) {
            openReader.putAlternateString("ExtraEndOfReadingView", (String) extras.get("ExtraEndOfReadingView"));
        }

        if (glasspaneBars != null) {
            openReader.putSerializable("ExtraGlasspaneBars", glasspaneBars);
        } else {
            // No explicit glasspane bars were asked for: reset the stored ones when glasspanes are activated
            boolean useGlasspaneStore = activity.getResources().getBoolean(R.bool.afsmt_activate_glasspane);
            if (useGlasspaneStore) {
                openReader.clear();
            }
        }


        // The extras were already read by getAnnotationData above, so this entry feeds a later
        // call that reuses the same map, not the annotationData of this launch.
        if (extras != null && kioskKitController.getAnnotationData() != null) {
            extras.put("READER_EXTRA_ANNOTATION_DATA", kioskKitController.getAnnotationData());
        }

        // The first launch creates the shared tracker, registers it as a listener and calls
        // onReady; every launch, including the first, then runs prepareSync and startSync.
        if (tracker == null) {
            tracker = new SyncManager(activity.getApplicationContext());

            kioskKitController.addDocumentListener(tracker);
            kioskKitController.addProductListener(tracker);
            tracker.onReady(kioskKitController);
        }

        tracker.prepareSync(kioskKitController);
        tracker.startSync();

        if (annotationData != null) {
            openReader.putSerializable("ExtraAnnotationConnectionModel", annotationData);
        }

        // When getDrm returns a non-empty value it is passed to the reader; only whether it is
        // present is reported, never the value itself.
        String decryptKey = issueKiosk.getPart(partId).getDrm();
        ErrorReporter.log("drm_key_present", Boolean.toString(!TextUtils.isEmpty(decryptKey)));

        if (!TextUtils.isEmpty(decryptKey)) {
            openReader.putAlternateString("ExtraDecryptKey", decryptKey);
        }

        // Enabled before the Intent is requested; it is turned off right away in onError, or 2000
        // ms after the Runnable is posted in onSuccess.
        CacheToggle.getInstance().enable();

        // Launch the Reader
        openReader.openReader(new StateStore.LoadCallback<Intent>() {

            @Override
            public void onSuccess(Intent modernIntent) {
                TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendView("reader");

                // When the resolved component's short class name matches this string, the Intent
                // is retargeted to ReaderPrivateActivity inside the calling activity's package.
                if (modernIntent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity")) {
                    modernIntent.setClass(activity, ReaderPrivateActivity.class);
                }
                // Adjust the launch flags according to the extras
                if (extras != null) {
                    //Set the FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK flags to the launching intent in order to clear the Activity stack and launch the new one (e.g. if we come from an external link)
                    if (extras.containsKey("FROM_EXTERNAL_LINK_EXTRA")) {
                        modernIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    //Set the FLAG_ACTIVITY_CLEAR_TOP flag to the launching intent in order to relaunch an existing one
                    if (extras.containsKey("FINISH_AND_RELAUNCH_EXISTING_EXTRA")) {
                        // setFlags replaces rather than adds, so when both keys are present only
                        // FLAG_ACTIVITY_CLEAR_TOP stays on the Intent.
                        modernIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }

                // The delay starts when the Runnable is posted, which happens just before
                // startActivity.
                SafeHandler.getInstance().createHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Disable the Kiosk cache once the reader is launched.
                        CacheToggle.getInstance().disable();
                    }
                }, 2000L);

                activity.startActivity(modernIntent);
            }

            @Override
            public void onError(Exception e) {
                CacheToggle.getInstance().disable();

                ErrorReporter.log("issue_id", issueId);
                ErrorReporter.log(e);

                // The exception message is inserted into the format string resource, so a null
                // message still formats without throwing.
                String errorDialogMessage = String.format(activity.getString(R.string.afdpreader_fatal_error_cant_find_reader), e.getMessage());

                DialogUtils.showSimpleDialog(activity, R.style.ThemeLightAlertDialog, -1, activity.getString(R.string.afdpreaderengine_dialog_title_error), errorDialogMessage, null);
                e.printStackTrace();

            }
        });
    }

    /**
     * All three clipping index keys must be present to build a PagePositionLocation; otherwise a
     * ready-made readerLocation is used when present. For example, article 2, spread 5 and page 9
     * give new PagePositionLocation(2, 5, 9), with the spread passed before the page.
     */
    public static Location2 getReaderLocation(@Nullable Map<String, Object> extras) {
        Location2 readerLocation = null;
        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("clippingArticleIndex") && extras.containsKey("clippingPageInex") && extras.containsKey("clippingSpreadIndex")) {
                readerLocation = new PagePositionLocation((Integer) extras.get("clippingArticleIndex"), (Integer) extras.get("clippingSpreadIndex"),
                        (Integer) extras.get("clippingPageInex"));
            } else if (extras.containsKey("readerLocation")) {
                readerLocation = (Location2) extras.get("readerLocation");
            }
        }
        return readerLocation;
    }

    /**
     * <p>
     *     This function retrieves the <code>QuizConnectionModel</code> that might have been passed in the reader launcher extras.
     *     It is either built from a connection config or passed as a ready-made model.
     * </p>
     */
    public static QuizConnectionModel getEducationData(@Nullable Map<String, Object> extras) {
        QuizConnectionModel educationData = null;
        if (extras != null && !extras.isEmpty()) {
            // The configuration key takes precedence over a ready-made model; when both are
            // present, ExtraQuizzConnectionModel is ignored.
            if (extras.containsKey("READER_EXTRA_EDUCATION_DATA")) {
                LrsConfig tinCanConfig = (LrsConfig) extras
                        .get("READER_EXTRA_EDUCATION_DATA");
                educationData = new QuizConnectionModel();
                // A config that is not a TinCanConfig still produces a model, but with none of its
                // fields set.
                if (tinCanConfig instanceof TinCanConfig) {
                    educationData.setLrsEndpoint((((TinCanConfig) tinCanConfig).getEndpoint()));
                    educationData.setAuthKey(((TinCanConfig) tinCanConfig).getUsername());
                    educationData.setAuthSecret(((TinCanConfig) tinCanConfig).getPassword());
                    // A TinCanConfig requires READER_EXTRA_USER_DATA in the same map, because the
                    // account email is read without a null check and used as both mbox and name.
                    String accountMailOrKey = ((UserData) extras.get("READER_EXTRA_USER_DATA")).getAccount().getEmail();
                    educationData.setActorMbox(accountMailOrKey);
                    educationData.setActorName(accountMailOrKey);
                }
            } else if (extras.containsKey("ExtraQuizzConnectionModel")) {
                educationData = (QuizConnectionModel) extras.get("ExtraQuizzConnectionModel");
            }
        }
        return educationData;
    }

    /**
     * A ServiceConfig is converted into an ExtrasHolder whose label is the name of the SyncManager
     * factory for the config's runtime class and whose values are copied from getValues; a
     * ready-made holder is used only when the config key is absent.
     */
    public static ExtrasHolder getAnnotationData(@Nullable Map<String, Object> extras) {
        ExtrasHolder annotationData = null;
        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("READER_EXTRA_ANNOTATION_DATA")) {
                ServiceConfig serviceConfig = (ServiceConfig) extras.get("READER_EXTRA_ANNOTATION_DATA");
                annotationData = new ExtrasHolder();
                annotationData.setLabel(SyncManager.getFactory(serviceConfig.getClass()).getName());
                annotationData.setValues(serviceConfig.getValues());
            } else if (extras.containsKey("ExtraAnnotationConnectionModel")) {
                annotationData = (ExtrasHolder) extras.get("ExtraAnnotationConnectionModel");
            }
        }
        return annotationData;
    }

    /**
     * The account email becomes the pair's key and the password its value, so both must be present
     * on UserData; a null account throws.
     */
    public static StringPair getUserData(@Nullable Map<String, Object> extras) {
        StringPair userData = null;
        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("READER_EXTRA_USER_DATA")) {
                UserData sourceUserData = (UserData) extras.get("READER_EXTRA_USER_DATA");
                userData = new StringPair();
                userData.setKey(sourceUserData.getAccount().getEmail());
                userData.setValue(sourceUserData.getAccount().getPassword());
            }
        }
        return userData;
    }

    /**
     * Copies the id, title and publication date from the IssueKiosk into an IssueData; the date
     * passes through String.valueOf, so a null date becomes the text "null".
     */
    public static IssueData getIssueData(@Nullable Map<String, Object> extras) {
        IssueData issueData = null;
        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("READER_EXTRA_ISSUE_DATA")) {
                IssueKiosk issueKiosk = (IssueKiosk) extras.get("READER_EXTRA_ISSUE_DATA");
                issueData = new IssueData();
                issueData.setIssueId(issueKiosk.getId());
                issueData.setIssueTitle(issueKiosk.getTitleName());
                issueData.setIssueDate(String.valueOf(issueKiosk.getPublicationDate()));
                // The cover image id is preferred; otherwise a non-empty thumbnail id is used; with
                // neither, no cover is set.
                if (issueKiosk.getCoverId() != null) {
                    issueData.setIssueCover(issueKiosk.getCoverId());
                } else if (!TextUtils.isEmpty(issueKiosk.getThumbnailId())) {
                    issueData.setIssueCover(issueKiosk.getThumbnailId());
                }
            }
        }
        return issueData;
    }

    /**
     * Returns the stored object unchanged, and any type other than ComicsSettings under this key
     * throws ClassCastException.
     */
    public static ComicsSettings getComicsSettings(@Nullable Map<String, Object> extras) {
        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("ExtraComicsSettings")) {
                return (ComicsSettings) extras.get("ExtraComicsSettings");
            }
        }
        return null;
    }

    /**
     * Opens the asset at the configured GUI path and reads a single byte, returning the path only
     * when the asset has at least one byte. A missing asset raises IOException, which is logged,
     * and the method returns null; the stream is closed on every path.
     */
    public static String getAssetGuiPath(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(AppConfig.getReaderGuiPath(context));
            if (inputStream.read() != -1) {
                return AppConfig.getReaderGuiPath(context);
            }
        } catch (IOException e) {
            Log.e("KioskUtils", "Asset GUI file:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                StreamHelper.close(inputStream);
            }
        }
        return null;
    }

    /**
     * Used by launchReader to choose between passing explicit bars and the glasspane resource
     * check.
     */
    public static String[] getGlasspaneBars(@Nullable Map<String, Object> extras) {
        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("ExtraGlasspaneBars")) {
                // The stored value must be a String array.
                return (String[]) extras.get("ExtraGlasspaneBars");
            }
        }

        return null;
    }

    /**
     * Returns the requested Drawable for this resource, or null without a context.
     *
     * @param resId The resource identifier of the drawable.
     * @return Drawable An object that can be used to draw this resource.
     */
    public static Drawable getDrawableOrNull(Context context, int resId) {
        // A null context or null Resources yields null rather than an exception; an unknown resId
        // still makes getDrawable throw.
        Drawable drawable = null;
        if (context != null && context.getResources() != null) {
            drawable = context.getResources().getDrawable(resId);
        }
        return drawable;
    }

    /**
     * Open an URI with a view intent.
     */
    public static void openUri(Context context, Uri uri) {
        // With no activity able to handle the URI, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        Intent intentView = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intentView);
    }
}
