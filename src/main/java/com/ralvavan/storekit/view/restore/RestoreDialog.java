/*
 * Asks the user to confirm restoring in-app purchases, then runs the restore through a
 * RestoreService and shows its progress and outcome in the same dialog. The constructor picks the
 * store name and confirmation text. onCreate builds the views and buttons, and onShow attaches the
 * real button handlers. The listener passed in startRestore sends each callback to
 * onMarketCommunication, onRestoreProgress and onRestoreFinished in turn. The `restoring` flag
 * then switches the positive button from starting a restore to closing the dialog, and CacheToggle
 * is enabled while a restore runs.
 */
package com.ralvavan.storekit.view.restore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.kioskwidgets.cache.CacheToggle;
import com.ralvavan.storekit.controller.impl.restore.RestoreController;
import com.ralvavan.storekit.controller.impl.restore.RestoreResult;
import com.ralvavan.storekit.controller.service.restore.RestoreService;
import com.ralvavan.storekit.controller.callback.restore.RestoreListener;

import es.rba.historianationalgeographic.android.R;

/**
 * Dialog for restoring in apps purchases
 *
 */
public class RestoreDialog extends AlertDialog implements DialogInterface.OnShowListener {

    /**
     * Store display name set in initialize, inserted into the confirmation, in-progress and
     * already-bought texts.
     */
    private String storeName;
    /**
     * Shown again on every attach, so a replacement from showAlreadyBought appears the next time
     * the dialog is shown.
     */
    private String confirmMessage;

    private TextSwitcher messageSwitcher;
    private TextView errorView;
    private ProgressBar progressBar;
    /**
     * True until the first progress callback, which alone sets the bar maximum and reveals the
     * bar.
     */
    private boolean firstProgress;
    private View contentView;

    private RestoreService controller;

    /**
     * Counts progress callbacks that reported a completed download since the last resetUi.
     */
    private int restoredCount;
    /**
     * Stays false until a result arrives; the positive button reads it to choose between starting
     * a restore and dismissing.
     */
    private boolean restoring;

    /**
     * initialize runs here, so storeName and confirmMessage already exist when onCreate and
     * onAttachedToWindow use them.
     */
    public RestoreDialog(@NonNull Context context) {
        super(context);
        initialize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contentView = getLayoutInflater().inflate(R.layout.restore_layout, null);
        messageSwitcher = (TextSwitcher) contentView.findViewById(R.id.restore_message);
        errorView = (TextView) contentView.findViewById(R.id.restore_message_error);
        progressBar = (ProgressBar) contentView.findViewById(R.id.restore_progressbar);
        // Doubles the drawn thickness of the bar without changing its layout height.
        progressBar.setScaleY(2.0f);

        setView(contentView);
        messageSwitcher.setInAnimation(getContext(), R.anim.afdpreader_slide_bottom_to_top);
        messageSwitcher.setOutAnimation(getContext(), R.anim.afdpreader_slide_top_to_bottom);
        // TextSwitcher needs a factory to create the two TextViews it animates between, each at
        // 16sp.
        messageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getContext());
                myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                return myText;
            }
        });

        firstProgress = true;

        // The buttons are declared before super.onCreate so AlertDialog creates them there; the
        // null listeners are replaced in onShow.
        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.yes), (OnClickListener) null);
        setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.no), (OnClickListener) null);
        setOnShowListener(this);

        super.onCreate(savedInstanceState);

        final Resources resources = getContext().getResources();
        final int colorPrimoryText = resources.getColor(R.color.app_solid_primary_text_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getColor(R.color.app_solid_primary_text_color, null);
        }
        // getButton is only called after super.onCreate, once the buttons exist.
        getButton(BUTTON_POSITIVE).setTextColor(colorPrimoryText);
        getButton(BUTTON_NEGATIVE).setTextColor(colorPrimoryText);
    }

    /**
     * Runs on each show, so a reused dialog returns to the confirmation text and clears the state
     * left by a previous restore.
     */
    @Override
    public void onAttachedToWindow() {
        showConfirmMessage();
        resetUi();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initialize() {
        controller = new RestoreController();
        // A store id of "4" selects the Amazon market name; any other id selects Google Play.
        int storeResourceName = ConnectionConfig.storeId.equals("4") ?
                R.string.afdpkw_market_amazon : R.string.afdpkw_market_googleplay;
        storeName = getContext().getString(storeResourceName);
        confirmMessage = getContext().getString(R.string.afdpkw_restore_are_u_sure, storeName);
        restoredCount = 0;
    }

    private void showConfirmMessage() {
        messageSwitcher.setCurrentText(confirmMessage);
    }

    /**
     * Undoes onMarketCommunication and onRestoreFinished: the No button is shown again and the
     * positive label goes back to Yes.
     */
    private void resetUi() {
        restoring = false;
        restoredCount = 0;
        progressBar.setProgress(0);
        firstProgress = true;
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        getButton(DialogInterface.BUTTON_POSITIVE).setText(getContext().getString(R.string.yes));
    }

    private void startRestore() {
        controller.restorePurchases(new RestoreListener() {

            @Override
            public void onCount(int count) {
                // Caching is enabled once the market answers and disabled again when the result
                // arrives.
                CacheToggle.getInstance().enable();
                onMarketCommunication(count);
            }

            @Override
            public void onRestoreComplete(boolean isDownloadCompleted, int itemRestoredCount, int restoreCount) {
                onRestoreProgress(isDownloadCompleted, itemRestoredCount, restoreCount);
            }

            @Override
            public void onRestoreResult(RestoreResult result) {
                onRestoreFinished(result);
                CacheToggle.getInstance().disable();
            }

        });
    }

    /**
     * Hides No and turns the positive button into a disabled OK, so the dialog cannot be closed
     * until onRestoreFinished enables it.
     */
    private void onMarketCommunication(int dataCount) {
        String inprogressText = getContext().getString(R.string.afdpkw_restore_market_communication_inprogress, storeName);
        messageSwitcher.setText(inprogressText);
        CacheToggle.getInstance().enable();

        getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        getButton(DialogInterface.BUTTON_POSITIVE).setText(getContext().getString(R.string.ok));
        getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Worked case: a first call (true, 1, 5) makes restoredCount 1 and picks the singular text. It
     * sets max 5 and shows an indeterminate bar with the animated text. A second call (true, 2, 5)
     * picks the plural text and makes the bar determinate. That text replaces the old one without
     * animation.
     */
    private void onRestoreProgress(boolean isDownloadCompleted, int itemRestored, int restoredToRestore) {
        restoredCount += isDownloadCompleted ? 1 : 0;
        final int stringRes;
        if (restoredCount == 1) {
            stringRes = R.string.afdpkw_restore_purchases_inprogress_singular;
        } else {
            stringRes = R.string.afdpkw_restore_purchases_inprogress_plurial;
        }
        if (firstProgress) {
            firstProgress = false;
            progressBar.setMax(restoredToRestore);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);

            String inprogressText = String.format(
                    getContext().getString(stringRes), restoredCount, restoredToRestore
            );
            messageSwitcher.setText(inprogressText);
        } else {
            progressBar.setIndeterminate(false);
            String inprogressText = String.format(
                    getContext().getString(stringRes), restoredCount, restoredToRestore
            );
            messageSwitcher.setCurrentText(inprogressText);
        }

        // The bar follows itemRestored from the callback, not the local restoredCount.
        progressBar.setProgress(itemRestored);

    }

    /**
     * Messages are chosen in a fixed order. A non-empty getRestoredIds() list gives the failure
     * text with its size, then GENERIC_ERROR, then NOTHING_TO_RESTORE; any other result counts as
     * success. An error goes to errorView, while a success message replaces the switcher text.
     */
    private void onRestoreFinished(RestoreResult result) {
        final String errorMessage;
        final String successMessage;

        final int errorCount = controller.getRestoredIds().size();
        if (errorCount > 0) {
            errorMessage = String.format(
                    getContext().getString(R.string.afdpkw_restore_purchases_failed), errorCount
            );
            successMessage = "";
        } else if (result == RestoreResult.GENERIC_ERROR) {
            errorMessage = getContext().getString(R.string.afdpkw_restore_error);
            successMessage = "";
        } else if (result == RestoreResult.NOTHING_TO_RESTORE) {
            errorMessage = "";
            successMessage = getContext().getString(R.string.afdpkw_restore_any_purchases_to_restore);
        } else {
            errorMessage = "";
            successMessage = getContext().getString(R.string.afdpkw_restore_succeed);
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            errorView.setText(errorMessage);
            errorView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(successMessage)) {
            messageSwitcher.setText(successMessage);
        }
        // From here a positive click dismisses the dialog instead of starting another restore.
        restoring = true;
        getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        CacheToggle.getInstance().disable();
    }


    /**
     * Setting the Button's own click listener bypasses AlertDialog's automatic dismiss, so Yes can
     * start a restore while the dialog stays open.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        Button ok = getButton(BUTTON_POSITIVE);
        Button cancel = getButton(BUTTON_NEGATIVE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (restoring) {
                    dismiss();
                } else {
                    startRestore();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only replaces the stored message; it becomes visible at the next attach, when
     * showConfirmMessage runs.
     */
    public void showAlreadyBought() {
        confirmMessage = String.format(getContext().getString(R.string.afdpkw_restore_issue_already_bought), storeName);
    }
}
