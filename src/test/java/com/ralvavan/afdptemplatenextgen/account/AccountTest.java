package com.ralvavan.afdptemplatenextgen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.AppStart;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 9: the account screen from the home drawer's header, against the server's accounts: a new
 * account registered, a password reset asked for, a wrong password refused, the right one logged
 * in with, then a log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerResetPasswordLogInAndLogOut() throws Exception {
        Activity home = AppStart.home();

        // The screen opens on its register page while the app has a session.
        Dialog register = open(home);
        text(register, R.id.loginEmailForRegister, "new.reader@example.org");
        text(register.findViewById(R.id.registerView), R.id.loginPassword, "s3cret");
        text(register, R.id.loginPasswordVerified, "s3cret");
        ((CheckBox) register.findViewById(R.id.registerLegalCheckbox)).setChecked(true);
        register.findViewById(R.id.registerView).findViewById(R.id.registerBtn).performClick();
        AppStart.await(() -> !register.isShowing());

        Dialog login = logInPage(home, "new.reader@example.org", "wrong");
        TextView message = login.findViewById(R.id.loginView).findViewById(R.id.message);
        login.findViewById(R.id.forgotPassword).performClick();
        text(login, R.id.loginEmail, "new.reader@example.org");
        login.findViewById(R.id.sendEmail).performClick();
        AppStart.await(message::isShown);
        assertEquals(home.getString(R.string.account_reset_password_mail_sent), message.getText().toString());

        login.findViewById(R.id.loginBtn).performClick();
        AppStart.await(() -> message.getText().toString().equals(home.getString(R.string.dp_connection_error_check_login)));
        text(login.findViewById(R.id.loginView), R.id.loginPassword, "s3cret");
        login.findViewById(R.id.loginBtn).performClick();
        AppStart.await(() -> !login.isShowing());

        Dialog logout = open(home);
        TextView signedIn = logout.findViewById(R.id.logoutView).findViewById(R.id.textInfo);
        assertEquals(home.getString(R.string.disconnect_label) + " new.reader@example.org", signedIn.getText().toString());
        logout.findViewById(R.id.logoutBtn).performClick();
        AppStart.await(() -> !logout.isShowing());
        assertFalse(open(home).findViewById(R.id.logoutView).isShown());
    }

    /** Logs in from the drawer's account header (its login page) and waits for the screen to close. */
    public static void logIn(Activity home, String email, String password) {
        Dialog login = logInPage(home, email, password);
        login.findViewById(R.id.loginBtn).performClick();
        AppStart.await(() -> !login.isShowing());
    }

    /** Opens the login page from the drawer's account header, filled in. */
    public static Dialog logInPage(Activity home, String email, String password) {
        Dialog login = open(home);
        login.findViewById(R.id.backButtonFromRegister).performClick();
        text(login, R.id.loginEmailForLogin, email);
        text(login.findViewById(R.id.loginView), R.id.loginPassword, password);
        return login;
    }

    /** Taps the drawer's account header and returns the account dialog that its screen shows. */
    public static Dialog open(Activity home) {
        home.findViewById(R.id.drawer_connection_header).performClick();
        AppCompatActivity screen = (AppCompatActivity) AppStart.next(home);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("account")).getDialog();
    }

    private static void text(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static void text(Dialog dialog, int id, String text) {
        text(dialog.getWindow().getDecorView(), id, text);
    }
}
