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
    public void loginSendsTheCredentialsAndShowsTheRefusal() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("account");
        View root = dialog.getDialog().findViewById(R.id.loginView);
        // With no account kept, the dialog opens on its login form.
        assertTrue(root.isShown());
        ((EditText) root.findViewById(R.id.loginEmailForLogin)).setText("reader@example.com");
        ((EditText) root.findViewById(R.id.loginPassword)).setText("wrong");
        root.findViewById(R.id.loginBtn).performClick();

        TextView message = root.findViewById(R.id.message);
        AppStart.await(() -> message.getVisibility() == View.VISIBLE);
        // The request reaches the server, and its refusal reaches the user in the code's own words.
        assertTrue(server.getOperations().toString(), server.getOperations().contains("account/create"));
        assertEquals(activity.getString(R.string.dp_connection_error_missing_fields), message.getText().toString());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void registerPageSendsTheNewAccountAndShowsTheRefusal() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("account");
        dialog.getDialog().findViewById(R.id.loginView).findViewById(R.id.registerBtn).performClick();
        View root = dialog.getDialog().findViewById(R.id.registerView);
        assertTrue(root.isShown());
        ((EditText) root.findViewById(R.id.firstName)).setText("Ada");
        ((EditText) root.findViewById(R.id.lastName)).setText("Reader");
        ((EditText) root.findViewById(R.id.loginEmailForRegister)).setText("new@example.com");
        ((EditText) root.findViewById(R.id.loginPassword)).setText("secret12");
        ((EditText) root.findViewById(R.id.loginPasswordVerified)).setText("secret12");
        ((android.widget.CheckBox) root.findViewById(R.id.registerLegalCheckbox)).setChecked(true);
        root.findViewById(R.id.registerBtn).performClick();

        TextView message = root.findViewById(R.id.message);
        AppStart.await(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(server.getOperations().toString(), server.getOperations().contains("account/create"));
        assertEquals(activity.getString(R.string.dp_connection_error_missing_fields), message.getText().toString());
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
