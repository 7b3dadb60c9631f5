/*
 * Login form view built on AccountView. After inflation it looks up its email, password, button
 * and link views, wires listeners, hides the help links according to app configuration, and tints
 * the controls with the inherited accent and title colors. A login attempt can start from the
 * button or from the keyboard Done action on the password field. The attempt closes the keyboard,
 * checks through initColors that both fields have text, then shows progress and hands the
 * credentials to the inherited presenter. Results come back through onLoginError and onError,
 * which hide the progress and then either notify the listener or show the message and animate the
 * fields.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.framework.utils.view.EditTextUtils;

import es.rba.historianationalgeographic.android.R;

public class LoginView extends AccountView implements TextView.OnEditorActionListener {
    protected TextView loginButton;
    protected TextView registerButton;

    protected EditText passwordField;

    protected TextView forgotPasswordLink;
    protected View separator;
    protected TextView needHelpLink;

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // loginField is inherited from AccountView and is assigned here. All these lookups must
        // run before setupListeners, updateVisibility and applyStyle, because those methods
        // dereference the fields.
        loginField = (EditText) findViewById(R.id.loginEmailForLogin);
        passwordField = (EditText) findViewById(R.id.loginPassword);
        loginButton = (TextView) findViewById(R.id.loginBtn);
        registerButton = (TextView) findViewById(R.id.registerBtn);
        forgotPasswordLink = (TextView) findViewById(R.id.forgotPassword);
        separator = findViewById(R.id.separator);
        needHelpLink = (TextView) findViewById(R.id.needHelp);
        setupListeners();
        updateVisibility();
        applyStyle();
    }

    @Override
    public void resetMessage() {
        super.resetMessage();
    }

    private void setupListeners() {
        // Only loginField is null-checked. The password field, the buttons and the links are used
        // directly, so the layout must provide them or inflation throws a NullPointerException.
        if (loginField != null) {
            loginField.setOnEditorActionListener(this);
        }

        // The default typeface keeps the password text in the same font as the other fields
        // instead of any font chosen for its input type.
        passwordField.setTypeface(Typeface.DEFAULT);

        passwordField.setOnEditorActionListener(this);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        EditTextUtils.tintCursorAndHandles(passwordField, accentColor);
        // SRC_ATOP recolors only the opaque pixels of the background drawable, so the button keeps
        // its shape but takes the accent color.
        loginButton.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        loginButton.setTextColor(titleColor);
        registerButton.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        registerButton.setTextColor(accentColor);
        forgotPasswordLink.setTextColor(accentColor);
        needHelpLink.setTextColor(accentColor);
    }

    private void updateVisibility() {
        boolean needHelpEnabled;
        // The forgot-password link is hidden when the configured mode maps to AccountMode.none. It
        // is never set visible here, so otherwise its layout visibility applies.
        boolean forgotPasswordEnabled = !AccountDialogFragment.AccountMode.fromMode(AppConfig.getForgotPasswordMode(getContext()))
                .equals(AccountDialogFragment.AccountMode.none);

        // The help link gets a click listener only when a help email is configured, so a hidden
        // link has no handler.
        if (!AppConfig.hasNeedHelpEmail(getContext())) {
            needHelpLink.setVisibility(GONE);
            needHelpEnabled = false;
        } else {
            needHelpEnabled = true;
            needHelpLink.setVisibility(VISIBLE);
            needHelpLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHelpEmail();
                }
            });
        }

        if (!forgotPasswordEnabled) {
            forgotPasswordLink.setVisibility(GONE);
        }

        // The separator is hidden only when both links are disabled. If either link is enabled,
        // the separator keeps its layout visibility.
        if (!needHelpEnabled && !forgotPasswordEnabled) {
            separator.setVisibility(GONE);
        }
    }

    private void openHelpEmail() {
        String email = getResources().getString(R.string.afsmt_need_help_email);
        String emailSubject = getResources().getString(R.string.afsmt_email_subject_text);
        // Nothing happens if either the email or the subject resource is empty. Otherwise a
        // plain-text ACTION_SEND intent goes through a chooser, and the user picks which app sends
        // it.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(emailSubject)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            getContext().startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string.login_need_help_intent_title)));
        }
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        boolean result = false;
        // Done on the email field moves focus to the password and returns true, which consumes the
        // action. Done on the password field submits and returns false, so the default editor
        // handling still runs. Any other action or field also returns false.
        if (actionId == EditorInfo.IME_ACTION_DONE && textView == loginField) {
            passwordField.requestFocus();
            result = true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE && textView == passwordField) {
            attemptLogin();
        }
        return result;
    }

    private void attemptLogin() {
        // The keyboard is closed before validation, so it is dismissed whether or not the form is
        // accepted.
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);

        // Here initColors acts as the validity check. For example, a filled email with an empty
        // password takes the else branch: the fill-empty-fields message appears and the presenter
        // is never called.
        boolean colorsInitialized = initColors();

        if (colorsInitialized) {
            showProgress();
            presenter.login(loginField.getText().toString(), passwordField.getText().toString());
        } else {
            showMessage(getResources().getString(R.string.please_fill_empty_fields), true);
        }
    }

    @Override
    public void onLoginError() {
        // Progress and the listener are touched only while the view is on screen. In that case the
        // listener receives onLoginClicked.
        if (isShown()) {
            hideProgress();
            if (listener != null) {
                listener.onLoginClicked();
            }
        }
        // The width is reset even when the view is not
        // shown.
        getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * True only when both the email and password text are non-empty. False when loginField is
     * missing.
     */
    public boolean initColors() {
        return loginField != null && !TextUtils.isEmpty(loginField.getText().toString()) && !TextUtils.isEmpty(passwordField.getText().toString());
    }

    @Override
    public void onError(final String error) {
        // The message is shown with the true flag, and both input fields are passed to
        // animateEditText.
        hideProgress();
        showMessage(error, true);
        animateEditText(loginField);
        animateEditText(passwordField);
    }
}
