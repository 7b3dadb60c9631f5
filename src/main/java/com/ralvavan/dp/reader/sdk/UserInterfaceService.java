package com.ralvavan.dp.reader.sdk;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.io.Serializable;

/**
 * Exposes state of the User Interface of the reader
 */
public interface UserInterfaceService extends ReaderComponent {

    /**
     * Contains theme information for user interface services.
     */
    interface Theme extends Serializable {

        /**
         * All theme colors are packed ARGB ints.
         */
        @ColorInt
        int getPrimaryColor();

        @ColorInt
        int getSecondaryColor();

        @ColorInt
        int getBackgroundColor();

        @ColorInt
        int getTextColor();

        @ColorInt
        int getHintTextColor();

        @ColorInt
        int getAccentColor();

        @ColorInt
        int getDividerColor();

        @ColorInt
        int getDisabledColor();

        /**
         * Applies the theme to each subview of the given view
         *
         * @param rootView a root view to apply the theme to
         */
        void applyTo(View rootView);
    }

    /**
     * Listener for user interface theme changes.
     */
    interface ThemeListener {

        /**
         * Invoked when the user interface theme changes.
         *
         * @param theme The current user interface theme.
         */
        void onThemeChanged(@NonNull Theme theme);
    }

    /**
     * Listener for the UI feature, visibility, location and item changes
     */
    interface UserInterfaceListener {

        /**
         * Notifies about feature changes
         */
        void onFeature(int featureCode);

        /**
         * Notifies about visibility changes
         */
        void onVisibility(int featureCode, boolean isVisible);

        /**
         * Notifies that the location changed
         */
        void onLocation(Location location);

        /**
         * Notifies the item selection
         */
        void onItem(ReaderDataSource.DataItem item, Location location);
    }

    /**
     * A listener receiving the bounding rect when the insets change.
     */
    interface RectListener {
        void onRectChanged(Rect boundingRect);
    }

    /**
     * Register a user interface listener.
     *
     * @param listener listener to register.
     */
    void addListener(@NonNull UserInterfaceListener listener);

    /**
     * UserInterfaceServiceImpl passes this to onFeature of every registered listener, in
     * registration order.
     */
    void notifyFeatureChanged(int featureCode);

    /**
     * UserInterfaceServiceImpl passes this to onVisibility of every registered listener.
     */
    void notifyVisibilityChanged(int featureCode, boolean visible);

    /**
     * UserInterfaceServiceImpl passes both values to onItem of every registered listener.
     */
    void notifyItemSelected(@NonNull ReaderDataSource.DataItem dataItem, @NonNull Location location);

    /**
     * UserInterfaceServiceImpl passes this to onLocation of every registered listener.
     */
    void notifyLocationChanged(@NonNull Location location);

    /**
     * Removes a user interface listener.
     *
     * @param listener to remove.
     */
    void removeListener(@NonNull UserInterfaceListener listener);

    /**
     * Returns true if the glasspane is currently visible.
     */
    boolean isVisible();

    /**
     * Returns the current theme of the UI.
     *
     * @return the current theme of the UI.
     */
    @Nullable
    Theme getCurrentTheme();

    /**
     * Returns the default theme, built from the menu bar color.
     *
     * @return the default theme.
     */
    @NonNull
    Theme getDefaultTheme();

    /**
     * Returns the theme for the given feature code, or null if the feature has no color.
     *
     * @param featureCode The feature code.
     * @return the theme of the feature.
     * @see FeatureCodes#MENU_FEATURE
     * @see FeatureCodes#BROWSE_FEATURE
     */
    @Nullable
    Theme getTheme(int featureCode);

    /**
     * Returns a theme from colors.
     *
     * @param primaryColor   primary color.
     * @param secondaryColor secondary color.
     * @return A new theme based on the color.
     */
    @NonNull
    Theme createTheme(@ColorInt int primaryColor, @ColorInt int secondaryColor);

}
