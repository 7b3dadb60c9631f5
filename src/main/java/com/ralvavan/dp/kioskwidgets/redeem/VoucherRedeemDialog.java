/*
 * A dialog fragment where the user types a voucher code, optionally prefilled, and sends it to
 * KioskKitController for redemption. The validate button and the keyboard's Done action both call
 * redeemCode, which shows a progress overlay and passes the fragment itself as the callback.
 * onString or onStringError then hides the overlay and forwards the result to an optional outer
 * listener. Text changes enable or disable the validate button, and the three background drawables
 * must be set before the view is built to take effect.
 */
package com.ralvavan.dp.kioskwidgets.redeem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.StringListener;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.storekit.view.SnackbarHelper;

import es.rba.historianationalgeographic.android.R;

public class VoucherRedeemDialog extends DialogFragment implements TextWatcher, TextView.OnEditorActionListener, StringListener {

    private static final String EXTRA_VOUNCHER_CODE = "EXTRA_VOUNCHER_CODE";
    protected EditText codeEditText;
    protected TextView validateView;
    protected TextView errorView;
    protected StringListener listener;

    protected Drawable rootBackground;
    protected Drawable validateBackground;
    protected Drawable progressBackground;

    protected FrameLayout progressLayout;
    /**
     * The code to prefill: from the arguments, or from setVoucherCode before the view exists.
     */
    private String voucherCode;

    /**
     * The code may be null. It travels in the arguments, so it survives the fragment being
     * recreated.
     */
    public static VoucherRedeemDialog newInstance(@Nullable String vouncherCode) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_VOUNCHER_CODE, vouncherCode);

        VoucherRedeemDialog dialog = new VoucherRedeemDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme wrapper makes the dialog's inflated views use the redeem theme.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_Light_redeem);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        if (getArguments() != null) {
            // Read here, before createContentView, which copies it into the edit text.
            voucherCode = getArguments().getString(EXTRA_VOUNCHER_CODE);
        }
        builder.setView(createContentView());

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private View createContentView() {
        // Inflated with no parent, because the AlertDialog supplies the container.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.redeem_layout, null);

        TextView userEmailTextView = (TextView) dialogView.findViewById(R.id.redeemEmailTextView);
        // The user id is shown only when non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(KioskKitController.getInstance(getActivity()).getUserId())) {
            userEmailTextView.setText(KioskKitController.getInstance(getActivity()).getUserId());
        }

        codeEditText = (EditText) dialogView.findViewById(R.id.redeemCodeEditText);
        codeEditText.setOnEditorActionListener(this);
        // The watcher is added, and validateView assigned, before the prefill below, because
        // setText fires afterTextChanged, which reads validateView and enables it for a non-empty
        // code.
        codeEditText.addTextChangedListener(this);

        validateView = (TextView) dialogView.findViewById(R.id.redeemValidateTextView);
        validateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemCode();
            }
        });

        progressLayout = (FrameLayout) dialogView.findViewById(R.id.redeemProgressLayout);
        errorView = (TextView) dialogView.findViewById(R.id.redeemErrorTextView);

        applyBackgrounds(dialogView, validateView, progressLayout);

        if (this.voucherCode != null) {
            codeEditText.setText(voucherCode);
        }

        return dialogView;
    }

    /**
     * A null drawable leaves that view's layout background in place.
     */
    public void applyBackgrounds(View root, View validate, View progress) {
        if (rootBackground != null) {
            ViewUtils.setBackgroundCompat(root, rootBackground);
        }
        if (validateBackground != null) {
            ViewUtils.setBackgroundCompat(validate, validateBackground);
        }
        if (progressBackground != null) {
            ViewUtils.setBackgroundCompat(progress, progressBackground);
        }
    }

    private void redeemCode() {
        // An empty code sends no request and shows no progress.
        if (!TextUtils.isEmpty(codeEditText.getText())) {
            progressLayout.setVisibility(View.VISIBLE);
            KioskKitController.getInstance(getActivity()).redeemVoucher(codeEditText.getText().toString(), this);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only Done hides the keyboard and redeems. Other actions return false, so the system
        // handles them.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) textView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            redeemCode();

            handled = true;
        }
        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //unused
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //unused
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Validate stays enabled only while the field holds text.
        validateView.setEnabled(!TextUtils.isEmpty(codeEditText.getText().toString()));
        validateView.requestLayout();
    }

    private void animateEditText() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.redeem_edittext_translate);
        codeEditText.startAnimation(anim);
    }

    /**
     * The listener is told before the dialog is dismissed. The snackbar is attached to the
     * activity's content view, so it outlives the dialog. A result that comes after the dialog was
     * closed (a tap outside) reaches only the listener: the fragment has no activity left.
     */
    @Override
    public void onString(String s) {
        progressLayout.setVisibility(View.GONE);
        if (listener != null) {
            listener.onString(s);
        }
        if (isAdded()) {
            dismiss();
            SnackbarHelper.createSnackbar(getActivity().findViewById(android.R.id.content), "Voucher Activated: " + s, 0).show();
        }
    }

    /**
     * On failure the dialog stays open. It shows the error description and plays the edit-text
     * animation so the user can correct the code (not once the dialog was closed: the animation
     * needs the activity).
     */
    @Override
    public void onStringError(String s, ConnectionError connectionError) {
        progressLayout.setVisibility(View.GONE);
        // The error text stays visible until the dialog is closed; nothing here hides it again.
        errorView.setText(connectionError.getDescription());
        errorView.setVisibility(View.VISIBLE);
        if (isAdded()) {
            animateEditText();
        }
        if (this.listener != null) {
            this.listener.onStringError(s, connectionError);
        }
    }

    public void setListener(StringListener listener) {
        this.listener = listener;
    }

    public void setVoucherCode(String vouncherCode) {
        // codeEditText is set only once createContentView has run, so it tells whether the view
        // exists yet.
        if (codeEditText != null) {
            // the dialog is already open, set the voucher code.
            codeEditText.setText(vouncherCode);
        } else {
            // the dialog is not opened yet, set it
            // later when creating the view
            this.voucherCode = vouncherCode;
        }
    }
}
