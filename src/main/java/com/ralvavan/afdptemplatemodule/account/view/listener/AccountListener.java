/*
 * Callbacks for user actions on the account screen: login, password reset, sign-up and close.
 */
package com.ralvavan.afdptemplatemodule.account.view.listener;

public interface AccountListener {

    void onLoginClicked();

    void onResetPasswordClicked(String email, boolean isShowingResetView);

    void onSignUpClicked();

    void onCloseClicked();
}
