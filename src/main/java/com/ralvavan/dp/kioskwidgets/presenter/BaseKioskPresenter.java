/*
 * Base for kiosk presenters. It keeps the caller's Context, the KioskKitController instance
 * obtained from that context, and at most one DialogListener, and it forwards question requests to
 * that listener.
 */
package com.ralvavan.dp.kioskwidgets.presenter;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.DialogUtils;

public abstract class BaseKioskPresenter {

    protected KioskKitController kioskManager;
    /**
     * Null until addListener runs; a later addListener call replaces the earlier listener.
     */
    protected DialogListener dialogListener;

    protected Context context;

    protected BaseKioskPresenter(Context context) {
        this.context = context;
        kioskManager = KioskKitController.getInstance(context);
    }

    public void addListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void showQuestion(int type, String UUID, String message, DialogUtils.SimpleQuestionListener simpleQuestionListener) {
        // With no listener attached, the question is dropped and the answer callback never runs.
        if (dialogListener != null) {
            dialogListener.onQuestion(type, UUID, message, simpleQuestionListener);
        }
    }

}
