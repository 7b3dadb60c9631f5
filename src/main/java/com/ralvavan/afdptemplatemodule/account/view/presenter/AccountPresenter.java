/*
 * Account operations a view can start: login, logout, sign-up with metadata and an opt-in flag,
 * and password reset.
 */
package com.ralvavan.afdptemplatemodule.account.view.presenter;

import java.util.Map;

public interface AccountPresenter {
    void login(String login, String password);

    void logout();

    void signUp(String email, String password, Map<String,Object> metadata, boolean emailOptin);

    void resetPassword(String email);
}
