package com.ralvavan.framework.utils.view.dialog;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * Static class to help to use {@link LayoutBottomSheetDialog}
 */
public class DialogHelper {

    /**
     * Show the {@link LayoutBottomSheetDialog} only once if
     * the tag doesn't appear before in the activity manager
     *
     * @param activity {@link AppCompatActivity} activity implied with the dialog
     * @param tag the unique tag for the dialog
     * @param dialog the instance of the dialog to show to the user
     */
    public static void showDialogOnce(AppCompatActivity activity, String tag, LayoutBottomSheetDialog dialog) {
        // Any fragment already registered under this tag, not only a dialog, blocks showing.
        // Calling twice with the same tag shows the dialog only once.
        if (activity.getSupportFragmentManager().findFragmentByTag(tag) == null) {
            ((AppCompatDialogFragment) dialog).show(activity.getSupportFragmentManager(), tag);

            // Run the transaction now so the tag is already registered on a following call
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Static factory method to create a {@link LayoutBottomSheetDialog} depending on your needs
     *
     * @param layoutRes The resource id of the layout which represent the content of the dialog
     * @param bundle the {@link LayoutBottomSheetDialog} accept bundle as argument
     * @return the newly created {@link LayoutBottomSheetDialog}
     */
    public static LayoutBottomSheetDialog createDialog(@LayoutRes int layoutRes, Bundle bundle){
        LayoutBottomSheetDialog dialog = new LayoutBottomSheetDialog();
        dialog.setLayoutRes(layoutRes);

        // With a null bundle, no arguments are set and getArguments() returns null.
        if (bundle != null) {
            dialog.setArguments(bundle);
        }

        return dialog;
    }
}
