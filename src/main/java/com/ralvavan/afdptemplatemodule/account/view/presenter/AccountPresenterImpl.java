/*
 * Runs the account operations against the KioskConnectionApi from the StoreKit service factory and
 * reports each asynchronous result to an AccountViewCallback. Login, logout and sign-up send
 * analytics events through trackEvent, some before the request and some in its completion
 * callback. Logout also clears the reading history. Every completion checks that the view callback
 * is not null before calling it. Password reset turns connection errors into localized strings
 * instead of passing their descriptions on.
 */
package com.ralvavan.afdptemplatemodule.account.view.presenter;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.tracking.StoreKitAnalyticsEvents;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.result.CancelErrorCallback;
import com.ralvavan.dp.connection.listener.result.ErrorOnlyCallback;
import com.ralvavan.dp.connection.listener.result.SimpleErrorCallback;
import com.ralvavan.dp.connection.listener.result.SuccessErrorCallback;
import com.ralvavan.dp.connection.model.AccountCredentials;
import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;
import com.ralvavan.dp.kioskkit.history.ReadingHistory;
import com.ralvavan.storekit.StoreKitApplication;

import es.rba.historianationalgeographic.android.R;

import java.util.Map;

public class AccountPresenterImpl implements AccountPresenter {

    /**
     * Receives the results; set only in the constructor and null-checked in every completion
     * callback.
     */
    private AccountViewCallback view;

    protected KioskConnectionApi accountManager;
    protected ReadingHistory dataManager;
    private Context context;

    /**
     * Both services are fetched once from the application singleton's factory; context is kept for
     * the resource strings that resetPassword reports.
     */
    public AccountPresenterImpl(Context context, AccountViewCallback callback) {
        this.context = context;
        this.view = callback;
        accountManager = StoreKitApplication.getInstance().getKioskKitServiceFactory().getConnectionApi();
        dataManager = StoreKitApplication.getInstance().getKioskKitServiceFactory().getReadingHistory();
    }


    @Override
    public void login(String email, String password) {
        // Tracked before the request, so the user id is the hash of whichever account the
        // connection info holds at call time.
        trackEvent(accountManager.getConnectionInfo().getAccount(), StoreKitAnalyticsEvents.StoreEventType.va_login);

        accountManager.login(email, password, new SuccessErrorCallback() {
            @Override
            public void onSuccessError(ConnectionError error) {

                // Sent only on success and read after the login completes, so it carries the
                // account stored then.
                if (ConnectionError.isNoError(error)) {
                    trackEvent(accountManager.getConnectionInfo().getAccount(), StoreKitAnalyticsEvents.StoreEventType.va_login);
                }

                if (view != null) {
                    if (ConnectionError.isNoError(error)) {
                        view.onLoginError();
                    } else {
                        view.onError(error.getDescription());
                    }
                }
            }
        });
    }

    @Override
    public void logout() {

        // When not connected, nothing runs: no event is tracked and the view never gets
        // onLogoutDone.
        if (accountManager.isConnected()) {
            trackEvent(accountManager.getConnectionInfo().getAccount(), StoreKitAnalyticsEvents.StoreEventType.va_logout);

            accountManager.logout(new CancelErrorCallback() {
                @Override
                public void onCancelError(ConnectionError error) {
                    // The callback does not check error, so the reading history is cleared, the
                    // event tracked and onLogoutDone sent for every outcome.
                    dataManager.clear();

                    trackEvent(accountManager.getConnectionInfo().getAccount(), StoreKitAnalyticsEvents.StoreEventType.va_logout);

                    if (view != null) {
                        view.onLogoutDone();
                    }
                }
            });
        }
    }

    @Override
    public void signUp(String email, String password, Map<String, Object> metadata, boolean emailOptin) {
        trackEvent(accountManager.getConnectionInfo().getAccount(), StoreKitAnalyticsEvents.StoreEventType.va_signup);

        accountManager.connectWithParams(email, password, metadata, true, new ErrorOnlyCallback() {
            @Override
            public void onErrorOnly(ConnectionError error) {
                // va_signup_success is sent only when the connection reports no error.
                if (ConnectionError.isNoError(error)) {
                    trackEvent(accountManager.getConnectionInfo().getAccount(), StoreKitAnalyticsEvents.StoreEventType.va_signup_success);
                }

                // On success the view gets onSignUpDone; otherwise it gets onError with the
                // error's description.
                if (view != null) {

                    if (ConnectionError.isNoError(error)) {
                        view.onSignUpDone();
                    } else {
                        view.onError(error.getDescription());
                    }
                }
            }
        });
    }

    @Override
    public void resetPassword(String email) {
        // No analytics event is tracked for a password reset.
        accountManager.requestWithListener(email, new SimpleErrorCallback() {
            @Override
            public void onSimpleError(ConnectionError error) {
                if (view != null) {
                    if (ConnectionError.isNoError(error)) {
                        view.onResetPasswordDone();
                    } else {
                        // SendMailFailedError and NoConnectionError map to
                        // account_reset_password_mail_not_sent, and any other error code maps to
                        // account_reset_password_mail_error.
                        if (error.getErrorCode() == ConnectionError.ErrorCode.SendMailFailedError
                                || error.getErrorCode() == ConnectionError.ErrorCode.NoConnectionError) {
                            view.onError(context.getResources().getString(R.string.account_reset_password_mail_not_sent));
                        } else {
                            view.onError(context.getResources().getString(R.string.account_reset_password_mail_error));
                        }
                    }
                }
            }
        });
    }

    /**
     * accountCredentials must be non-null because computeHash is called on it. Example: va_logout
     * yields ACTION "va_logout", goes to trackLogOut, then sendEvent; va_signup only goes to
     * sendEvent.
     */
    protected void trackEvent(AccountCredentials accountCredentials, StoreKitAnalyticsEvents.StoreEventType eventType) {

        DefaultAnalyticsEvent event = new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID, accountCredentials.computeHash())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "va_account_event")
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, eventType.name());

        if (eventType == StoreKitAnalyticsEvents.StoreEventType.va_login) {
            TemplateApplication.getTemplateInstance().getFactory().getAnalytics().trackLogin(event);
        } else if (eventType == StoreKitAnalyticsEvents.StoreEventType.va_logout) {
            TemplateApplication.getTemplateInstance().getFactory().getAnalytics().trackLogOut(event);
        }

        TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendEvent(event);
    }
}
