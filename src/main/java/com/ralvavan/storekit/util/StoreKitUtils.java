/*
 * Static helpers used by the store screens. They size screen areas and grid or list cells from
 * screen size, resource dimensions and a store data map, and read cover and header sizes from that
 * map's "physicalData" section. Sharing builds one chooser with a mail intent plus a separate
 * intent for each app that can take plain text, then logs the chosen label through the
 * application's store element builder. shareIssueFromKiosk loads an issue asynchronously before it
 * reaches that same path. Other helpers blur bitmaps, drop running transitions, fade an inflated
 * progress overlay in and out, warn when there is no Internet connection, and tint progress bar
 * layers.
 */
package com.ralvavan.storekit.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.Html;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.resources.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.util.colors.PaletteColors;
import com.ralvavan.storekit.view.SnackbarHelper;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.view.StoreModelUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StoreKitUtils
{

    /**
     * Returns value percent of the screen height or width, after taking margin off both sides. The
     * size comes from the default display of the window manager.
     */
    public static int getScreenPercentage(Context context, int screenOrientation, int value, int margin)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenHeight = point.y;
        int screenWidth = point.x;
        // Orientation 11 is computed from the screen height, any other from the width
        if (11 == screenOrientation)
        {
            // Example: height 1920, margin 20, value 50 gives (1920 - 40) / 100 = 18.8, times 50 =
            // 940.
            return (int) (((screenHeight - margin * 2) / 100.0f) * value);
        }
        return (int) (((screenWidth - margin * 2) / 100.0f) * value);
    }

    /**
     * Takes the issue's title name and the issue name and passes them to shareWithChooser as the
     * name and second text argument. It then logs the label that shareWithChooser returns. A null
     * issue, or an issue without a title, falls back to empty strings, while titleStringId is
     * still used as given.
     */
    public static void shareContent(@NonNull Context context,
                                    @Nullable Issue issue,
                                    @NonNull int titleStringId,
                                    String storagePath)
    {
        String issueTitle = "";
        String linkToShare = "";

        if (issue != null)
        {
            issueTitle = issue.getTitle() == null ? "" : issue.getTitle().getName();
            linkToShare = issue.getName();
        }

        String userAction = shareWithChooser(context, issueTitle, linkToShare, titleStringId, storagePath);

        // Runs after the chooser has started, so the log entry is written before the user picks a
        // target.
        logShareAction(issue, userAction);

    }


    /**
     * Builds one labelled ACTION_SEND intent for each activity that can handle text/plain. Each
     * one has its own component and text. They are shown as extra initial entries in a chooser
     * whose main intent is a mailto ACTION_SENDTO. A titleStringId of 0 picks the app-share string
     * templates with the app name, and any other value picks the issue templates with issueName
     * and myBookshelfName. The only thing returned is the label string.
     */
    public static String shareWithChooser(@NonNull final Context context, @Nullable String issueName,
                                          @Nullable String myBookshelfName, final @NonNull int titleStringId,
                                          String storagePath)
    {
        String userAction;
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Flag 0 queries every matching activity. An empty result gives a chooser that only offers
        // the mail intent.
        List<ResolveInfo> launchables = pm.queryIntentActivities(intent, 0);

        List<LabeledIntent> intentList = new ArrayList<>();
        String appName = context.getResources().getString(R.string.afsmt_app_name);

        // This label starts as "gmail" and is overwritten by each mail, twitter or facebook
        // package in the loop. Other packages leave it unchanged. The value returned is therefore
        // set by the last such package in query order.
        String reportAction = "gmail";
        for (int i = 0; i < launchables.size(); i++)
        {
            ResolveInfo info = launchables.get(i);

            String packageName = info.activityInfo.packageName;

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Setting an explicit component makes each labelled intent open exactly that activity
            // instead of starting a nested resolution.
            shareIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
            shareIntent.setType("text/plain");

            if (packageName.contains("android.email") || packageName.contains("android.gm"))
            {
                if (packageName.contains("android.email"))
                {
                    reportAction = "email";
                } else
                {
                    reportAction = "gmail";
                }
                // Mail apps are reached through the mail chooser intent below
                continue;
            } else if (packageName.contains("twitter"))
            {
                reportAction = "twitter";
                // Twitter packages get their own templates, and facebook and all other packages
                // share the facebook templates below.
                if (titleStringId == 0)
                {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(),
                            context.getResources().getString(R.string.app_share_twitter), appName, storagePath));
                } else
                {
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            String.format(Locale.getDefault(),
                                    context.getResources().getString(R.string.issue_detail_share_twitter), issueName,
                                    myBookshelfName, storagePath));
                }
            } else if (packageName.contains("facebook"))
            {
                reportAction = "facebook";

                if (titleStringId == 0)
                {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(),
                            context.getResources().getString(R.string.app_share_facebook), appName, storagePath));
                } else
                {
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            String.format(Locale.getDefault(),
                                    context.getResources().getString(R.string.issue_detail_share_facebook), issueName,
                                    myBookshelfName, storagePath));
                }
            } else
            {
                if (titleStringId == 0)
                {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(),
                            context.getResources().getString(R.string.app_share_facebook), appName, storagePath));
                } else
                {
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            String.format(Locale.getDefault(),
                                    context.getResources().getString(R.string.issue_detail_share_facebook), issueName,
                                    myBookshelfName, storagePath));
                }
            }

            // The labelled intent reuses the resolved activity's label and icon, so each entry
            // looks like that app in the chooser.
            LabeledIntent labeledIntent = new LabeledIntent(shareIntent, packageName, info.loadLabel(pm), info.icon);
            intentList.add(labeledIntent);
        }

        // The mailto URI limits the main chooser intent to mail apps. This is why mail packages
        // are left out of the explicit list above.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        if (titleStringId == 0)
        {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(),
                    context.getResources().getString(R.string.share_app_mail_subject_label), appName));
        } else
        {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(),
                    context.getResources().getString(R.string.share_issue_mail_subject_label), issueName));
        }

        if (titleStringId == 0)
        {
            // The mail body is formatted and then parsed as HTML, so markup in the string resource
            // shows as styled text in mail clients.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(Locale.getDefault(),
                    context.getResources().getString(R.string.app_share_mail), appName, storagePath)));
        } else
        {
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    Html.fromHtml(String.format(Locale.getDefault(),
                            context.getResources().getString(R.string.issue_detail_share_mail), issueName,
                            myBookshelfName, storagePath)));
        }

        // EXTRA_INITIAL_INTENTS must be set on the chooser itself, not on emailIntent, so the
        // labelled intents are listed next to the mail targets.
        Intent chooser = Intent.createChooser(emailIntent, context.getResources().getString(R.string.share_intent_title));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        context.startActivity(chooser);
        // The label is fixed once the chooser has started. The user's later choice does not change
        // it.
        userAction = reportAction;

        return userAction;
    }

    /**
     * Loads the issue by id through the kiosk issue service and shares it from the callback. An
     * empty id does nothing. The callback may be called more than once for one load, so it keeps
     * state between calls.
     */
    public static void shareIssueFromKiosk(@NonNull final Context context, @NonNull String idIssueKiosk)
    {
        if (!TextUtils.isEmpty(idIssueKiosk))
        {
            StoreKitApplication.getInstance().getKioskManagerFactory()
                    .getIssueService()
                    .loadIssue(idIssueKiosk, 259,
                            new ResultCallback<IssueKiosk>()
                            {
                                // Keeps the last result that arrived without error, so a later
                                // call that does carry an error can still share an earlier good
                                // result.
                                private IssueKiosk lastIssue = null;

                                @Override
                                public void onResult(@Nullable IssueKiosk result, int constraint,
                                                     @NonNull ConnectionError error)
                                {
                                    // A result is stored only when the error reports no error. A
                                    // failed call keeps the earlier value, which may still be
                                    // null.
                                    if (ConnectionError.isNoError(error))
                                    {
                                        lastIssue = result;
                                    }
                                    // Share only once the result no longer comes from the cache
                                    if ((0x10000 & constraint) == 0)
                                    {
                                        if (lastIssue != null)
                                        {
                                            // A nonzero titleStringId of 1 selects the issue share
                                            // templates. The storage path is built from the loaded
                                            // issue's id, not from the id that was passed in.
                                            shareContent(context, lastIssue, 1, buildStoragePath(context, lastIssue.getId()));
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Log the share action.
     *
     * @param issue      The {@link Issue} to share or else {@code null}
     * @param userAction The user action
     */
    public static void logShareAction(Issue issue, String userAction)
    {
        // Records one item with the issue as product, its title as category, the share label as
        // message and status code 22. A null issue gives a null product and a null category.
        StoreElementBuilder storeElementBuilder = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();
        storeElementBuilder.apply(storeElementBuilder.item()
                .withProduct(issue)
                .withCategory(issue != null ? issue.getTitle() : null)
                .withMessage(userAction)
                .withStatusCode(22));
    }

    /**
     * Joins the kiosk model's issue base URL, the app package name and the issue id with slashes,
     * as in base/pkg/42.
     */
    public static String buildStoragePath(@NonNull Context context, @NonNull String idIssueKiosk)
    {
        return StoreKitApplication.getInstance().getKioskModel().getIssueBaseUrl() + "/" + context.getPackageName() + "/" + idIssueKiosk;
    }

    /**
     * Reads physicalData.cover.width and height from the store data. Any missing map becomes an
     * empty map, and any missing number becomes 0.
     */
    public static float getCoverAspectRatio(HashMap<String, Object> storeData)
    {
        HashMap<String, Object> physicalDataMap = CollectionsUtils.optHashMapFromMap(storeData, "physicalData", new HashMap<String, Object>());
        HashMap<String, Object> physicalDataCoverMap = CollectionsUtils.optHashMapFromMap(physicalDataMap, "cover", new HashMap<String, Object>());

        int elementHeight = CollectionsUtils.optIntFromMap(physicalDataCoverMap, "height", 0);
        int elementWidth = CollectionsUtils.optIntFromMap(physicalDataCoverMap, "width", 0);

        // Fallback ratio used when either dimension is 0, including when the cover data is
        // missing.
        float aspectRatio = 0.8F;
        if (elementHeight != 0 && elementWidth != 0)
        {
            // Width over height, so a 600 by 800 cover gives 0.75.
            aspectRatio = (float) elementWidth / elementHeight;
        }

        return aspectRatio;
    }

    /**
     * Reads physicalData.header, using empty maps for missing levels, and lets parseHeights turn
     * it into a pixel height.
     */
    public static int getHeaderHeight(Context context, HashMap<String, Object> storeData)
    {
        HashMap<String, Object> physicalData = CollectionsUtils.optHashMapFromMap(storeData, "physicalData", new HashMap<String, Object>());
        HashMap<String, Object> headerPhysicalData = CollectionsUtils.optHashMapFromMap(physicalData, "header", new HashMap<String, Object>());
        return StoreModelUtils.parseHeights(context, headerPhysicalData);
    }

    /**
     * Draws a blurred copy of bitmap into a new bitmap from the factory and returns a new
     * reference to it. The caller must close that reference. Any exception, for example a null
     * bitmap, is logged and gives null.
     */
    public static CloseableReference<Bitmap> blurBitmap(Context context, Bitmap bitmap, PlatformBitmapFactory bitmapFactory, int blurRadius)
    {
        CloseableReference<Bitmap> destBitmapRef = null;
        try
        {
            destBitmapRef = bitmapFactory.createBitmap(bitmap.getWidth(), bitmap.getHeight());
            BitmapUtils.fastblur(context, bitmap, destBitmapRef.get(), blurRadius);
            // Cloning adds a second reference for the caller, so closing destBitmapRef in the
            // finally block does not free the bitmap the caller receives.
            return CloseableReference.cloneOrNull(destBitmapRef);
        } catch (Exception e)
        {
            Log.d("IssueDetail", "Exception while blurring bitmap");
            e.printStackTrace();
            return null;

        } finally
        {
            // Runs on success and on failure. On failure this is the only reference, so the new
            // bitmap is released.
            CloseableReference.closeSafely(destBitmapRef);
        }
    }


    /**
     * Calculate the width x height of a grid item, considering the padding & margin sizes
     *
     * @param context         The {@link Context} the list is displayed
     * @param spanCount       The span value the cell width is computed from
     * @param totalHeight     The total size in pixels shared between the rows
     * @param itemSizePercent The width to height ratio of an item
     * @return The {@link Point} representing the size. The field <code>x</code> holds width and <code>y</code> the height
     */
    public static Point computeGridCellSize(Context context, int spanCount, int totalHeight, float itemSizePercent)
    {
        Point size = new Point();

        int cardInnerPadding = StoreKitCellView.getCardInnerPadding(context);
        if (spanCount > 0)
        {
            // Example: spanCount 300, padding 10, itemSizePercent 0.5 gives (300 - 10) * 0.5 =
            // 145. With totalHeight 600, rowSpan is floor(600 / 145) = 4.
            float availableSpace = (spanCount - cardInnerPadding) * itemSizePercent;
            int rowSpan = (int) Math.floor((float) totalHeight / availableSpace);

            size.x = (int) availableSpace;
            // Continuing the example: round(10 + 600 / 4 / 0.5) = 310, before card spacing is
            // added. A spanCount of 0 or less returns a point of 0 by 0.
            size.y = Math.round(cardInnerPadding + (float) totalHeight / rowSpan / itemSizePercent);
            size.y += getCardTotalSpacing(context);
        }
        return size;
    }

    /**
     * Calculate the width x height of a list item, considering the padding & margin sizes
     *
     * @param context         The {@link Context} the list is displayed
     * @param spanCount       The number of columns in the list
     * @param totalWidth      The total size in pixels shared between the columns
     * @param itemSizePercent The width to height ratio of an item
     * @return The {@link Point} representing the size. The field <code>x</code> holds width and <code>y</code> the height
     */
    public static Point computeListCellSize(Context context, int spanCount, int totalWidth, float itemSizePercent)
    {
        Point size = new Point();
        if (spanCount > 0)
        {
            int cardInnerPadding = StoreKitCellView.getCardInnerPadding(context);
            size.x = totalWidth / spanCount;
            // Example: totalWidth 1080, spanCount 3, ratio 0.75 and padding 8 give width 360 and
            // height round(360 / 0.75 + 8) = 488, plus card spacing.
            size.y = Math.round(((float) totalWidth / spanCount / itemSizePercent) + cardInnerPadding);
            size.y += getCardTotalSpacing(context);
        }
        return size;
    }

    /**
     * Adds the corner radius, the elevation and twice the grid interspace, all as pixel offsets.
     * For example 4 + 2 + 2 * 8 = 22. Both cell size methods add this to the height.
     */
    public static int getCardTotalSpacing(Context context)
    {
        int cardTotalSpacing = 0;
        cardTotalSpacing += context.getResources()
                .getDimensionPixelOffset(R.dimen.cellview_cardCornerRadius);
        cardTotalSpacing += context.getResources()
                .getDimensionPixelOffset(R.dimen.cellview_cardElevation);
        cardTotalSpacing += context.getResources()
                .getDimensionPixelOffset(R.dimen.storekit_detailview_category_grid_interspace) * 2;
        return cardTotalSpacing;
    }

    /**
     * Uses reflection to remove the activity's decor view from TransitionManager's private map of
     * running transitions on API 21 and above. Only a missing field or denied access is caught and
     * printed, so any other reflective failure reaches the caller.
     */
    public static void clearRunningTransitions(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                // The field holds a ThreadLocal, so only the map of the calling thread is
                // affected. This should be the thread that ran the transitions.
                Field field = TransitionManager.class.getDeclaredField("sRunningTransitions");
                field.setAccessible(true);
                //noinspection unchecked
                ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> sTransitionsRef = (ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>) field.get(TransitionManager.class);
                // The map sits behind both a ThreadLocal and a WeakReference, and either one may
                // be empty.
                if (sTransitionsRef.get() != null && sTransitionsRef.get().get() != null)
                {
                    ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = sTransitionsRef.get().get();
                    View decorView = activity.getWindow().getDecorView();
                    if (runningTransitions.containsKey(decorView))
                    {
                        runningTransitions.remove(decorView);
                    }
                }

            } catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows or hides the progress overlay inside view and fades it with a medium-length animation.
     * It inflates the overlay layout only when showing and none is present yet. It returns the
     * container, or null when hiding an overlay that was never inflated.
     */
    public static ViewGroup toggleProgressBar(ViewGroup view, boolean show)
    {
        ViewGroup progressBarContainer = (ViewGroup) view.findViewById(R.id.sk_progressBar_container);
        if (progressBarContainer == null && show)
        {
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            // With attachToRoot true, inflate returns view itself, so the container is looked up
            // from the parent after the layout has been added.
            View inflatedView = inflater.inflate(R.layout.sk_progressbar, view, true);
            progressBarContainer = (ViewGroup) inflatedView.findViewById(R.id.sk_progressBar_container);
        }
        if (progressBarContainer != null && show)
        {
            final ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.sk_progressBar);
            final TextView mTextView = (TextView) view.findViewById(R.id.sk_progressBar_text);

            int textColor = view.getResources().getColor(R.color.black_light_translucent);
            int tintColor = view.getResources().getColor(R.color.white_translucent);

            Drawable background = view.getBackground();
            if (background instanceof ColorDrawable)
            {
                int backgroundColor = ((ColorDrawable) background).getColor();
                // The background alpha is forced to 255 because contrast is measured against
                // opaque colours. A translucent background would otherwise give a misleading
                // ratio.
                double contrast = ColorUtils.calculateContrast(textColor, ColorUtils.setAlphaComponent(backgroundColor, 255));
                // Below a ratio of 2.6 the dark text would be hard to read, so the text and the
                // spinner switch to the translucent white tint.
                if (contrast < 2.6)
                {
                    mTextView.setTextColor(tintColor);
                    mProgressBar.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                } else
                {
                    mTextView.setTextColor(textColor);
                    mProgressBar.getIndeterminateDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                }
            } else
            {
                mTextView.setTextColor(textColor);
                mProgressBar.getIndeterminateDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        if (progressBarContainer != null)
        {
            progressBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            BaseInterpolator interpolator = show ? new AccelerateDecelerateInterpolator() : new AccelerateInterpolator();
            // The alpha is reset before animating, so a show always fades in from 0 and a hide
            // starts from 1.
            progressBarContainer.setAlpha(show ? 0 : 1);
            progressBarContainer.animate()
                    .alpha(show ? 1f : 0f)
                    .setDuration(progressBarContainer.getContext()
                            .getResources()
                            .getInteger(android.R.integer.config_mediumAnimTime))
                    .setInterpolator(interpolator)
                    .start();
        }
        return progressBarContainer;
    }

    /**
     * Shows the overlay at once and posts a hide of it on view after delay milliseconds. It
     * returns the container it showed, which may be null if inflation found none.
     */
    public static ViewGroup showProgressBarDelayed(final ViewGroup view, long delay)
    {
        ViewGroup progressBarContainer = StoreKitUtils.toggleProgressBar(view, true);
        view.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                StoreKitUtils.toggleProgressBar(view, false);
            }
        }, delay);
        return progressBarContainer;
    }


    /**
     * Check Internet connection and show a snackbar warning the user when there is none
     *
     * @param view The {@link View} to base the snackbar
     * @return {@code true} if the Internet connection is available
     */
    public static boolean checkInternetAndWarn(View view)
    {
        // Returns the connectivity result unchanged. A no-Internet snackbar anchored to view is
        // shown only when it is false.
        boolean hasInternet = Internet.checkInternetConnection(view.getContext());
        if (!hasInternet)
        {
            SnackbarHelper.createNoInternetSnackbar(view, null)
                        .show();
        }
        return hasInternet;
    }

    /**
     * Picks two colours and applies them to the layers of the bar's progress drawable. The palette
     * is used only when the boolean resource enables it and the context provides palette colours.
     * Otherwise it uses the kiosk theme accent and the light text colour.
     */
    public static void tintProgressBar(Context context, ProgressBar pBar)
    {

        int colorbg;
        int colorPBar;

        if (context.getResources().getBoolean(R.bool.app_is_palette_enable) && context instanceof PaletteColors.PaletteColorsProvider)
        {
            colorbg = ((PaletteColors.PaletteColorsProvider) context).getPaletteColors()
                    .getPrimaryColor(ContextCompat.getColor(context, R.color.app_solid_control_background_color));
            colorPBar = ((PaletteColors.PaletteColorsProvider) context).getPaletteColors()
                    .getAccentColor(ContextCompat.getColor(context, R.color.app_solid_text_light_color));
        } else
        {
            colorbg = StoreKitApplication.getInstance().getKioskTheme().getAccentColor();
            colorPBar = ContextCompat.getColor(context, R.color.app_solid_text_light_color);
        }


        // The progress drawable must be a LayerDrawable with at least three layers: background,
        // secondary and progress in that order. Otherwise the cast or the index lookup throws.
        final LayerDrawable layerDrawable = (LayerDrawable) pBar.getProgressDrawable();
        final Drawable bgDrawable = layerDrawable.getDrawable(0);
        final Drawable secDrawable = layerDrawable.getDrawable(1);
        final Drawable progressDrawable = layerDrawable.getDrawable(2);

        // Here, we apply different color filter to background, secondary and progress
        bgDrawable.setColorFilter(Color.rgb(0xfa, 0xfa, 0xfa), PorterDuff.Mode.SRC_ATOP);
        // SRC_ATOP keeps each layer's shape and alpha but replaces its colour. The progress layer
        // gets the colour named colorbg, and the secondary layer gets colorPBar.
        progressDrawable.setColorFilter(colorbg, PorterDuff.Mode.SRC_ATOP);
        secDrawable.setColorFilter(colorPBar, PorterDuff.Mode.SRC_ATOP);

    }


}
