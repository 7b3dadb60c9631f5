package com.ralvavan.afdptemplatemodule.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.afdptemplatenextgen.AppStart;

import es.rba.historianationalgeographic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Job 9: the account screen as the app opens it (AccountActivity), driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Before
    public void startApp() throws Exception {
        AppStart.start();
    }

    /** The app's forgot-password mode is "by URL": the link opens the configured page, not the reset page. */
    @Test
    public void forgotPasswordOpensTheConfiguredPage() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("account");
        dialog.getDialog().findViewById(R.id.forgotPassword).performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.afsmt_forgot_password_url), page.getStringExtra("ARG_URL"));
    }
}
