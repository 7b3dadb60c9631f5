package com.ralvavan.afdptemplatemodule.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import es.rba.historianationalgeographic.android.R;

/**
 * <code>AppConfig</code> reads the application features and styles from the resources.
 */
public class AppConfig {

	/********************** GENERAL **********************/

    public static boolean isFeatureUnavailable(final Context context) {
        return false;
    }

    /********************** CLIPPING ************************************************/

    /**
     * Get the <code>Dawable</code> of the item for a clipping list
     */
    public static Drawable getClippingCheckedDrawable(final Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.afdpkw_clipping_item_checked_selector);
        // MULTIPLY tints the icon: white pixels take the configured color, black pixels stay
        // black, and the drawable's own transparency is kept.
        drawable.setColorFilter(getClippingCheckedColorFilter(context), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * Get the color  for the color filter of the clipping item icon
     */
    public static int getClippingCheckedColorFilter(final Context context) {
        // The resource color is returned unchanged, alpha included, unlike the background filter
        // color below.
        return context.getResources().getColor(R.color.clipping_item_cheked_icon_colorfilter);
    }

    /**
     * Get the drawable foe the background of the icon item for a clipping list
     */
    public static Drawable getClippingBackgroundDrawable(final Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.afdpkw_clipping_item_bacground_selector);
        // SRC_ATOP paints the filter color only over the drawable's non-transparent pixels, so the
        // selector keeps its shape.
        drawable.setColorFilter(getClippingBackgroundColorFilter(context), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Get the color for the background color filter of the clipping item icon
     */
    public static int getClippingBackgroundColorFilter(final Context context) {
        int color = context.getResources().getColor(R.color.clipping_item_background_colorfilter);
        // Keeps the red, green and blue of the resource color but forces alpha to 127, about half
        // opacity; for example 0xFF3366CC becomes 0x7F3366CC. Any alpha set in the resource is
        // ignored.
        return Color.argb(127, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Check if the application should use the push module.
     */
    public static boolean isPushEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.app_is_push_enable);
    }

    /**
     * Check if the application should use the push settings by title
     */
    public static boolean isPushSettingsByTitleEnabled(final Context context) {
        // Both flags must be true: with push disabled this returns false whatever the by-title
        // flag says.
        return context.getResources().getBoolean(R.bool.app_is_push_enable) && context.getResources().getBoolean(R.bool.afsmt_is_push_settings_by_title_enable);
    }

    /**
     * Check if the application should use the module clipping
     */
    public static boolean isClippingEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.reader_clipping_enable);
    }

    public static boolean isZoomEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.reader_zoom_enable);
    }

    /**
     * Check if the orientation of the device is landscape
     *
     * @param context
     * @return true if the orientation of the device is landscape
     */
    public static boolean isLandscape(final Context context) {
        // Reads the current configuration, so the result follows rotation; portrait and undefined
        // orientations both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Check if the application should use the restore behavior
     */
    public static boolean isRestoreEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.app_is_restore_enable);
    }

    /**
     * Check if the application includes the storemodel.
     */
    public static boolean isStoreModelIncluded(final Context context) {
        return context.getResources().getBoolean(R.bool.app_contain_storemodel);
    }

    /**
     * Check if whether the Palette Module is enabled
     */
    public static boolean isPaletteEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.app_is_palette_enable);
    }

    /**
     * Check if whether the account module is enabled
     */
    public static boolean isAccountEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.afsmt_account_enable);
    }

    /**
     * Check if whether the Create Account module is enabled
     */
    public static boolean isCreateAccountEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.afsmt_create_account_enable);
    }

    /**
     * Check if whether the fit to best layout is enabled
     */
    public static boolean isFitInBestLayoutEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.reader_fit_in_best_layout);
    }

    /**
     * Check if whether the consumable purchase is enabled
     */
    public static boolean isConsumablePurchaseEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.app_consumable_purchase_enable);
    }

	/********************* ANALYTICS OPTIN *********************/

    public static boolean isAnalyticsOptionEnabledByDefault(final Context context) {
        return context.getResources().getBoolean(R.bool.app_analytics_option_enable_default_value);
    }

    public static boolean isAnalyticsSettingsViewEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.app_analytics_settings_view_enable);
    }

    public static boolean isAnalyticsPopupViewEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.app_analytics_popup_view_enable);
    }

	/********************* Account module *********************/

    public static boolean hasForgotPasswordUrl(final Context context) {
        // TextUtils.isEmpty is true only for null or a zero-length string, so a value of only
        // spaces still counts as present.
        return !TextUtils.isEmpty(context.getString(R.string.afsmt_forgot_password_url));
    }

    public static int getForgotPasswordMode(final Context context) {
        return context.getResources().getInteger(R.integer.afsmt_forgot_password_mode);
    }

    public static String getReaderGuiPath(final Context context) {
        // Opened as a path inside the assets by ReaderLauncher.getAssetGuiPath.
        return context.getResources().getString(R.string.afsmt_reader_gui_path);
    }

    public static boolean hasLegalsUrl(final Context context) {
        // Same presence rule as hasForgotPasswordUrl: only a null or empty string gives false.
        return !TextUtils.isEmpty(context.getResources().getString(R.string.afsmt_legals_url));
    }

    public static boolean hasPrivacyPolicyUrl(final Context context) {
        return !TextUtils.isEmpty(context.getResources().getString(R.string.afsmt_privacy_policy_url));
    }

    public static boolean hasNeedHelpEmail(final Context context) {
        return !TextUtils.isEmpty(context.getResources().getString(R.string.afsmt_need_help_email));
    }
}
