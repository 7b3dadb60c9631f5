/*
 * Builds AlertDialogs for the screen player whose title, message and button texts come from
 * Translator keys. An error dialog finishes the given activity when OK is pressed, while the
 * instructions and settings dialogs only close.
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralvavan.playerscreen.localization.Translator;

/**
 * Shows the screen player's dialogs: a load error (closing the player), the instructions and the
 * settings.
 */
public class DialogHelper {

    /**
     * The activity the instructions and settings dialogs are shown on; showError uses the one
     * passed to it.
     */
    private final Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the error; the player closes when it is dismissed.
     */
    public void showError(final Activity activity, String message) {
        // Not cancelable, so back or an outside tap cannot dismiss it; only OK can, and OK
        // finishes the activity.
        new AlertDialog.Builder(activity)
                .setTitle(Translator.getInstance().getString("dialog_error_title"))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(Translator.getInstance().getString("dialog_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public void showInstructions() {
        show("dialog_instructions_title", "dialog_instructions_message");
    }

    public void showSettings() {
        show("dialog_settings_title", "dialog_settings_message");
    }

    /**
     * Both arguments are keys; a key without a text is shown as itself.
     */
    private void show(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(Translator.getInstance().getString(title))
                .setMessage(Translator.getInstance().getString(message))
                .setPositiveButton(Translator.getInstance().getString("dialog_ok"), null)
                .show();
    }
}
