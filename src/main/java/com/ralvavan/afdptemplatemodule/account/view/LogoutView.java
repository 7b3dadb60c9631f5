/*
 * Logout screen view. After inflation it finds the logout button and email field, sets the info
 * text to a disconnect label (optionally followed by the connected account's email), and tints the
 * button. Tapping the button shows progress and asks the presenter to log out. onLogoutDone then
 * hides the progress, notifies the listener and, when login is forced, restarts the task at the
 * account screen.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.account.SessionStatus;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.storekit.util.FeatureFlags;

import es.rba.historianationalgeographic.android.R;

public class LogoutView extends AccountView {
    protected TextView logoutButton;
    private SessionStatus accountService;

    public LogoutView(Context context) {
        this(context, null);
    }

    public LogoutView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LogoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The service comes from the application's template factory at construction time. It is
        // used only for the isLoggedIn check in initColors.
        accountService = TemplateApplication.getTemplateInstance().getTemplateFactory().createNotificationFactory();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoutButton = (TextView) findViewById(R.id.logoutBtn);
        loginField = (EditText) findViewById(R.id.loginEmailForLogin);
        initColors();
        applyStyle();
    }

    @Override
    public void resetMessage() {
        super.resetMessage();
    }

    /**
     * This view keeps no editable login: setLogin ignores its argument and getLogin always returns
     * the empty string.
     */
    @Override
    public void setLogin(String login) { }

    @Override
    public String getLogin() {
        return "";
    }

    private void initColors() {
        // The label is written when the account email is non-empty or the service reports a login.
        // With an email E, the text becomes the label, a space, then E. With an empty email but a
        // logged-in service, the text is the label alone. In any other case the info text is left
        // unchanged.
        final String connectedEmail = KioskKitController.getInstance(getContext()).getAccount().getAccount().getEmail();
        if (!TextUtils.isEmpty(connectedEmail) || accountService.isLoggedIn()) {
            final String disconnectLabel = getResources().getString(R.string.disconnect_label);
            textInfoView.setText(TextUtils.isEmpty(connectedEmail) ? disconnectLabel : disconnectLabel + " " + connectedEmail);
        }
        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        logoutButton.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        logoutButton.setTextColor(titleColor);
    }

    private void logout() {
        showProgress();
        presenter.logout();
    }

    @Override
    public void onLogoutDone() {
        // Only while the view is shown: the progress is hidden, the listener receives
        // onSignUpClicked, and the forced-login check runs.
        if (isShown()) {
            hideProgress();
            if (listener != null) {
                listener.onSignUpClicked();
            }
            redirectToLoginIfNeeded();
        }
    }

    private void redirectToLoginIfNeeded() {
        // The redirect happens only when login is forced and skipping is not enabled. CLEAR_TASK
        // combined with NEW_TASK replaces the whole current task with the account screen, so back
        // navigation cannot return to earlier activities.
        if (FeatureFlags.isLoginForced(getContext()) && !FeatureFlags.isSkipForceLoginEnabled(getContext())) {
            Intent loginIntent = TemplateApplication.getTemplateInstance().getTemplateController().accountIntent(getContext());
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(loginIntent);
        }
    }

    @Override
    public void onError(String error) {
        hideProgress();
        showMessage(error, true);
    }
}
