/*
 * Password-reset view with an email field, a send button and a back button. The send button is
 * enabled only while the email field has text; this is rechecked on every text change and whenever
 * the message is reset. initColors starts the request: it shows progress, hides the keyboard and
 * passes the email to presenter.resetPassword. onResetPasswordDone hides progress and passes the
 * sent-mail text to the listener, while onError shows the error in the message view.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import es.rba.historianationalgeographic.android.R;

public class ResetPasswordView extends AccountView {
    protected TextView backButton;

    private TextView sendEmailButton;

    public ResetPasswordView(Context context) {
        this(context, null);
    }

    public ResetPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ResetPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor, the lookups, styling and watcher are skipped, so these fields stay
        // null there.
        if (isInEditMode()) {
            return;
        }

        loginField = (EditText) findViewById(R.id.loginEmail);
        sendEmailButton = (TextView) findViewById(R.id.sendEmail);
        backButton = (TextView) findViewById(R.id.backButtonFromReset);
        applyStyle();
        setupEmailWatcher();
    }

    @Override
    public void resetMessage() {
        super.resetMessage();
        setViewEnabled(sendEmailButton, hasEmail());
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        sendEmailButton.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        sendEmailButton.setTextColor(titleColor);
        backButton.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        backButton.setTextColor(accentColor);
    }

    private void setupEmailWatcher() {
        // The initial state is set once before the watcher is attached, so text already present
        // enables the button immediately.
        setViewEnabled(sendEmailButton, hasEmail());
        loginField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on each change. For example, deleting the last character leaves
                // the field empty and disables the button.
                setViewEnabled(sendEmailButton, hasEmail());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean hasEmail() {
        return !TextUtils.isEmpty(loginField.getText().toString());
    }

    public void initColors() {
        showProgress();
        hideKeyboard();
        presenter.resetPassword(loginField.getText().toString());
    }

    @Override
    public void onResetPasswordDone() {
        hideProgress();
        if (listener != null) {
            listener.onResetPasswordClicked(getResources().getString(R.string.account_reset_password_mail_sent), false);
        }
    }

    @Override
    public void onError(final String error) {
        hideProgress();
        animateEditText(loginField);
        // The error is written into messageView and made visible directly, not through
        // showMessage.
        messageView.setText(error);
        messageView.setVisibility(VISIBLE);
    }

    @Override
    protected void showProgress() {
        // Disabling back during progress stops the user leaving this screen while the request
        // runs; hideProgress re-enables it.
        backButton.setEnabled(false);
        super.showProgress();
    }

    @Override
    protected void hideProgress() {
        backButton.setEnabled(true);
        super.hideProgress();
    }
}
