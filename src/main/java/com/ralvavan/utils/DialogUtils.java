package com.ralvavan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the simple dialogs of the application: a message with one button, and a question with a
 * yes and a no button whose answer goes to a SimpleQuestionListener.
 *
 * A theme or icon id of 0 or less means none. A null label leaves its button out.
 */
public class DialogUtils {

    /**
     * Receives the answer to a question dialog, with the data given when it was shown.
     */
    public static abstract class SimpleQuestionListener {

        /**
         * @param isYes true for the yes button, false for the no button
         */
        public abstract void dialogResponse(boolean isYes, Object data);

        /**
         * The dialog was closed without an answer (back key or touch outside).
         */
        public void dialogCancelled(Object data) {
        }
    }

    public static AlertDialog showSimpleDialog(Context context, int icon, String title, String message, DialogInterface.OnClickListener listener) {
        return showSimpleDialog(context, -1, icon, title, message, listener);
    }

    public static AlertDialog showSimpleDialog(Context context, int theme, int icon, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = createBuilder(context, theme, icon, title, message);
        builder.setPositiveButton(android.R.string.ok, listener);
        return builder.show();
    }

    /**
     * A question with a single (yes) button.
     */
    public static AlertDialog showSimpleQuestionDial(Context context, int icon, String title, String message, String yesLabel, SimpleQuestionListener listener, Object data) {
        return showSimpleQuestionDial(context, -1, icon, title, message, yesLabel, null, listener, data);
    }

    public static AlertDialog showSimpleQuestionDial(Context context, int icon, String title, String message, String yesLabel, String noLabel, SimpleQuestionListener listener, Object data) {
        return showSimpleQuestionDial(context, -1, icon, title, message, yesLabel, noLabel, listener, data);
    }

    public static AlertDialog showSimpleQuestionDial(Context context, int theme, int icon, String title, String message, String yesLabel, String noLabel, final SimpleQuestionListener listener, final Object data) {
        AlertDialog.Builder builder = createBuilder(context, theme, icon, title, message);
        if (yesLabel != null) {
            builder.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.dialogResponse(true, data);
                    }
                }
            });
        }
        if (noLabel != null) {
            builder.setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.dialogResponse(false, data);
                    }
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.dialogCancelled(data);
                }
            }
        });
        return builder.show();
    }

    private static AlertDialog.Builder createBuilder(Context context, int theme, int icon, String title, String message) {
        AlertDialog.Builder builder = theme > 0 ? new AlertDialog.Builder(context, theme) : new AlertDialog.Builder(context);
        if (icon > 0) {
            builder.setIcon(icon);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        return builder;
    }
}
