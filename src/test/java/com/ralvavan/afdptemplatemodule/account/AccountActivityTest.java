package com.ralvavan.afdptemplatemodule.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.stubs.server.ContentServer;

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

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppStart.start();
    }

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
