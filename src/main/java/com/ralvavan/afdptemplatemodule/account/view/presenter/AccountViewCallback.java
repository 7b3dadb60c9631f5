package com.ralvavan.afdptemplatemodule.account.view.presenter;

/**
 * Results the presenter reports back to the account view.
 */
public interface AccountViewCallback {

    void onLoginError();

    void onError(String error);

    void onLogoutDone();

    void onSignUpDone();

    void onResetPasswordDone();
}
