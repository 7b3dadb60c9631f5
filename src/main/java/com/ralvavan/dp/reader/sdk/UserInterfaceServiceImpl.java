/*
 * Provides the user interface service on top of a ReaderActivity. It reports glasspane visibility,
 * passes feature, visibility, item and location events on to registered listeners, forwards inset
 * changes to rect listeners, and builds themes from the document's menu and browse bar colors.
 * Listeners live in plain lists, are notified in registration order on the calling thread, and are
 * dropped by release. ThemeTinter and BaseTheme supply a theme type that stores its colors in
 * fields and tints a view tree with them.
 */
package com.ralvavan.dp.reader.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.StackLayout;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.view.ColorStateListBuilder;

import java.util.ArrayList;
import java.util.List;

class UserInterfaceServiceImpl implements StackLayout.InsetsListener, UserInterfaceService {

    ReaderActivity activity;
    /**
     * If the activity returns null here at construction, getGlasspane asks again on later use.
     */
    Glasspane glasspane;

    /**
     * Cache for getDefaultTheme, which stays null until that method first runs.
     */
    UserInterfaceService.Theme theme = null;

    final List<RectListener> rectListeners = new ArrayList<>();
    /**
     * ArrayList keeps duplicates, so a listener added twice is notified twice and needs two
     * removeListener calls.
     */
    final List<UserInterfaceListener> uiListeners = new ArrayList<>();

    /**
     * The cast throws ClassCastException for any Context that is not a ReaderActivity.
     */
    UserInterfaceServiceImpl(Context context) {
        activity = (ReaderActivity) context;
        glasspane = activity.getGlasspane();
    }

    private Glasspane getGlasspane() {
        // Asks the activity again until a non-null glasspane is returned, then reuses it.
        if (null == glasspane)
            glasspane = activity.getGlasspane();

        return glasspane;
    }

    @Override
    public boolean isVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return getGlasspane().getVisibility() == View.VISIBLE;
    }

    @Override
    public void onInsetsChanged(Rect boundingRect) {
        for (RectListener rectListener : rectListeners) {
            rectListener.onRectChanged(boundingRect);
        }
    }

    @Override
    public void addListener(@NonNull UserInterfaceListener listener) {
        uiListeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull UserInterfaceListener listener) {
        uiListeners.remove(listener);
    }


    @Override
    public void notifyFeatureChanged(int featureCode) {
        // Iterates the live list, so a listener must not add or remove listeners inside a
        // callback, or the ArrayList iterator throws ConcurrentModificationException.
        for (UserInterfaceListener listener : uiListeners) {
            listener.onFeature(featureCode);
        }
    }

    @Override
    public void notifyVisibilityChanged(int featureCode, boolean isVisible) {
        for (UserInterfaceListener listener : uiListeners) {
            listener.onVisibility(featureCode, isVisible);
        }
    }

    @Override
    public void notifyItemSelected(@NonNull ReaderDataSource.DataItem item, @NonNull Location location) {
        for (UserInterfaceListener listener : uiListeners) {
            listener.onItem(item, location);
        }
    }

    @Override
    public void notifyLocationChanged(@NonNull Location location) {
        for (UserInterfaceListener listener : uiListeners) {
            listener.onLocation(location);
        }
    }

    @NonNull
    @Override
    public UserInterfaceService.Theme getDefaultTheme() {
        // The menu bar color is read on every call, but only the first call turns it into a theme;
        // later calls return the cached theme even if the color has changed.
        final int color = activity.getDocument().getMenuBar().getTintedColor();

        if (null == theme)
            theme = createTheme(color, ColorTools.contrastingColor(color));

        return theme;
    }


    @Nullable
    @Override
    public UserInterfaceService.Theme getTheme(int featureCode) {
        // null marks no color.
        Integer color = null;

        // Only MENU_FEATURE and BROWSE_FEATURE have colors. Every other code leaves color null and
        // gets a null theme, and an absent bar does the same.
        switch (featureCode) {
            case FeatureCodes.MENU_FEATURE:
                final MenuBarDescription menuBar = this.activity.getDocument().getMenuBar();
                color = (null != menuBar) ? menuBar.getTintedColor() : null;
                break;
            case FeatureCodes.BROWSE_FEATURE:
                final BrowseBarDescription browseBar = activity.getDocument().getLayoutDescription(activity).getBrowseBar();
                color = (null != browseBar) ? browseBar.getAlphaAdjustedColor() : null;
                break;
        }

        // Unlike getDefaultTheme, each call builds a new theme and nothing is cached.
        return null == color ? null : createTheme(color, ColorTools.contrastingColor(color));
    }

    /**
     * Returns a theme from colors.
     *
     * @param primaryColor   primary color.
     * @param secondaryColor secondary color.
     * @return A new theme based on the color.
     */
    @NonNull
    @Override
    public UserInterfaceService.Theme createTheme(@ColorInt int primaryColor, @ColorInt int secondaryColor) {
        return ThemeFactory.createTheme(primaryColor, secondaryColor);
    }

    @Override
    public UserInterfaceService.Theme getCurrentTheme() {
       return activity.getCurrentTheme();
    }

    @Override
    public void release() {

        // Clearing the lists stops further notifications, though the service still accepts new
        // listeners afterwards.
        uiListeners.clear();
        rectListeners.clear();

        // Also clears the activity's gesture listener.
        if (null != activity)
            activity.setOnGestureListener((GestureDetector.OnGestureListener) null);
    }

    static class ThemeTinter extends BaseTheme {

        @Override
        public void applyTo(View view) {
            // Recurse if we have to tint children
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0, size = viewGroup.getChildCount(); i < size; ++i)
                    applyTo(viewGroup.getChildAt(i));
            } else {
                // Tint views with the theme colors
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;

                    textView.setTextColor(getTextColor());
                    textView.setHintTextColor(getHintTextColor());

                    textView.setHighlightColor(getAccentColor());
                    textView.setLinkTextColor(getAccentColor());
                }

                // Button extends TextView, so a button first gets the plain text color above and
                // then has it replaced by a state list: accent when enabled, hint color when
                // disabled.
                if (view instanceof Button) {
                    final Button button = (Button) view;

                    // The anonymous builder subclasses fill themselves in instance initializer
                    // blocks, and their color getter calls resolve to this enclosing theme.
                    button.setTextColor(new ColorStateListBuilder() {
                        {
                            addState(getAccentColor(), new int[][] {STATE_ENABLED});
                            addState(getHintTextColor(), new int[][] {STATE_NOT_ENABLED});
                        }
                    }.build());

                    // The background tint uses the accent color when focused and enabled, the text
                    // color when pressed, and the hint color when disabled.
                    ViewCompat.setBackgroundTintList(button,
                            new ColorStateListBuilder() {
                                {
                                    addState(getAccentColor(), STATE_FOCUSED, STATE_ENABLED);
                                    addState(getTextColor(), new int[][] {STATE_PRESSED});
                                    addState(getHintTextColor(), new int[][] {STATE_NOT_ENABLED});
                                }
                            }.build());
                }

                if (view instanceof ProgressBar) {
                    ProgressBar progressBar = (ProgressBar) view;

                    // Either drawable can be null, so each one is tinted only when present.
                    if (progressBar.getProgressDrawable() != null) {
                        // DrawableCompat.wrap returns a drawable that accepts tints on older
                        // platform versions, so the wrapped drawable must be set back on the bar.
                        Drawable progressDrawable = DrawableCompat.wrap(progressBar.getProgressDrawable());
                        DrawableCompat.setTint(progressDrawable, getAccentColor());
                        progressBar.setProgressDrawable(progressDrawable);
                    }

                    if (progressBar.getIndeterminateDrawable() != null) {
                        Drawable indeterminateDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
                        DrawableCompat.setTint(indeterminateDrawable, getAccentColor());
                        progressBar.setIndeterminateDrawable(indeterminateDrawable);
                    }
                }

                // SeekBar extends ProgressBar, so its track was already tinted above and only the
                // thumb is added here.
                if (view instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) view;

                    // SeekBar.getThumb exists only from API 16, so older devices keep an untinted
                    // thumb.
                    if (Build.VERSION.SDK_INT > 15) {
                        Drawable thumbDrawable = DrawableCompat.wrap(seekBar.getThumb());
                        DrawableCompat.setTint(thumbDrawable, getAccentColor());
                        seekBar.setThumb(thumbDrawable);
                    }
                }
            }
        }
    }

    /**
     * Colors live in package-private fields without setters, so only code in this package can fill
     * them, and the getters return them unchanged.
     */
    static abstract class BaseTheme implements UserInterfaceService.Theme {

        @ColorInt
        int primaryColor;

        @ColorInt
        int secondaryColor;

        @ColorInt
        int backgroundColor;

        @ColorInt
        int textColor;

        @ColorInt
        int hintTextColor;

        @ColorInt
        int accentColor;

        @ColorInt
        int dividerColor;

        @ColorInt
        int disabledColor;

        @ColorInt
        int extraColor;

        @Override
        @ColorInt
        public int getPrimaryColor() {
            return primaryColor;
        }

        @Override
        @ColorInt
        public int getSecondaryColor() {
            return secondaryColor;
        }

        @Override
        @ColorInt
        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        @ColorInt
        public int getTextColor() {
            return textColor;
        }

        @Override
        @ColorInt
        public int getHintTextColor() {
            return hintTextColor;
        }

        @Override
        @ColorInt
        public int getAccentColor() {
            return accentColor;
        }

        @Override
        @ColorInt
        public int getDividerColor() {
            return dividerColor;
        }

        @Override
        @ColorInt
        public int getDisabledColor() {
            return disabledColor;
        }

    }
}
