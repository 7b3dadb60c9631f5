/*
 * Builds preconfigured Snackbars for a given root view. createSnackbar is the common base: it sets
 * the message and duration and picks an action text color that reads well against the kiosk
 * theme's primary color. The other three methods build on it and add an action button: a plain OK,
 * a shortcut to the Wi-Fi settings, or a retry on an orange warning bar with an icon. Each returns
 * the Snackbar without showing it, so callers must call show() themselves.
 */
package com.ralvavan.storekit.view;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.color.ColorPalette;

import es.rba.historianationalgeographic.android.R;

public class SnackbarHelper {

    public static Snackbar createSnackbar(@NonNull View rootView, @NonNull CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(rootView, text, duration);

        ColorPalette colorPalette = StoreKitApplication.getInstance().getKioskTheme();
        // 14sp is converted to pixels, so the readability choice takes the screen density into
        // account.
        int textSize = DensityUtils.spToPx(14);
        int greyDark = Color.parseColor("#323232");
        // ColorTools.pickReadableColor chooses between white and the dark grey for the action
        // text, given the theme's primary color and the text size.
        snackbar.setActionTextColor(ColorTools.pickReadableColor(colorPalette.getPrimary(), ContextCompat.getColor(rootView.getContext(), R.color.white), greyDark, textSize));
        return snackbar;
    }

    /**
     * LENGTH_LONG with an OK action; the wrapper forwards clicks only when listener is non-null,
     * so passing null is allowed.
     */
    public static Snackbar createSnackbarWithOk(@NonNull View rootView, String text, @Nullable final View.OnClickListener listener) {
        Snackbar snackbar = createSnackbar(rootView, text, Snackbar.LENGTH_LONG);
        snackbar.setAction(rootView.getContext().getResources().getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
        return snackbar;
    }

    /**
     * LENGTH_INDEFINITE keeps the bar up until the action is tapped or the bar is dismissed.
     */
    public static Snackbar createNoInternetSnackbar(@NonNull View rootView, final @Nullable View.OnClickListener listener) {
        Snackbar snackbar = createSnackbar(rootView, rootView.getContext().getResources().getString(R.string.issue_detail_no_internet_toast), Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(rootView.getContext().getResources().getString(R.string.settings),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Wi-Fi settings screen opens before the caller's listener runs.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        v.getContext().startActivity(intent);
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });

        return snackbar;
    }

    public static Snackbar createOfflineErrorSnackbar(@NonNull View rootView, final @Nullable View.OnClickListener listener) {

        Snackbar snackBar = createSnackbar(rootView, rootView.getContext().getResources().getString(R.string.offline_loading_failed), Snackbar.LENGTH_INDEFINITE);

        snackBar.setAction(rootView.getContext().getString(R.string.offline_retry),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });

        // The orange background and the white action text replace the color chosen in
        // createSnackbar.
        snackBar.getView().setBackgroundColor(rootView.getResources().getColor(R.color.orangeAlert));
        snackBar.setActionTextColor(Color.WHITE);

        ImageView imageView = new ImageView(rootView.getContext());
        LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsImageView.gravity = Gravity.CENTER;
        imageView.setLayoutParams(paramsImageView);
        imageView.setImageDrawable(VectorDrawableCompat.create(rootView.getResources(), R.drawable.ic_warning, rootView.getContext().getTheme()));
        imageView.setColorFilter(Color.WHITE);
        // Assumes the SnackbarLayout's first child is a LinearLayout; the cast fails otherwise,
        // and the icon goes in at index 0, ahead of that layout's other children.
        LinearLayout parentHeader = (LinearLayout) ((Snackbar.SnackbarLayout) snackBar.getView()).getChildAt(0);
        parentHeader.addView(imageView, 0);
        return snackBar;
    }
}
