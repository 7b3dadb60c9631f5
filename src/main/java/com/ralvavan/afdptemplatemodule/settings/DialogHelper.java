/*
 * Shows a dialog whose content is a caller-supplied view, then resizes the dialog's window once it
 * is shown. The width is the caller's pixel maximum, or a 400dp default when that maximum is zero
 * or negative. On screens no wider than that limit, the width is cut to 90% of the screen width.
 * The height is either a dp value or wraps the content.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralvavan.framework.utils.view.DensityUtils;

public class DialogHelper {

    /**
     * maxWidthIfPhone is taken as pixels as it stands, while maxHeightIfPhone is in dp and
     * converted below. Passing MATCH_PARENT (-1) for both takes both fallback branches.
     */
    public static void showDialog (View viewForDialog, int maxWidthIfPhone, int maxHeightIfPhone) {

        int defaultWidthForTablet = DensityUtils.dpToPx(400);
        int maxWidth = maxWidthIfPhone > 0 ? maxWidthIfPhone : defaultWidthForTablet;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(viewForDialog.getContext());
        alertDialogBuilder.setView(viewForDialog);
        // The window is resized only after show(), so the layout applies to the window the shown
        // dialog is already using.
        final AlertDialog dialog = alertDialogBuilder.show();

        Display display = ((WindowManager) viewForDialog.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);


        // Example: a screen 1080px wide, with a 400dp default of 1200px at density 3, passes this
        // test and gets a width of 972px. A screen 2560px wide keeps the full 1200px.
        if(size.x <= maxWidth)// For smartphone
            maxWidth = (int)(size.x * 0.90);

        if(maxHeightIfPhone > 0) {
            dialog.getWindow().setLayout(maxWidth, DensityUtils.dpToPx(maxHeightIfPhone));
        } else {
            dialog.getWindow().setLayout(maxWidth,  ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }
}
