package com.ralvavan.afdptemplatenextgen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.dp.connection.ServerConnection;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 9: the account screen from the home drawer's header, against the server's accounts: a new
 * account registered, a password reset asked for, a wrong password refused, the right one logged
 * in with, then a log out; with an identity provider, single sign-on through its log-in page.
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
        // The drawer's header: the account's e-mail, and no second line (its id is the e-mail).
        TextView account = home.findViewById(R.id.drawer_username_text);
        AppStart.await(() -> account.getText().toString().equals("new.reader@example.org"));
        assertEquals("", ((TextView) home.findViewById(R.id.drawer_email_text)).getText().toString());

        Dialog logout = open(home);
        TextView signedIn = logout.findViewById(R.id.logoutView).findViewById(R.id.textInfo);
        assertEquals(home.getString(R.string.disconnect_label) + " new.reader@example.org", signedIn.getText().toString());
        logout.findViewById(R.id.logoutBtn).performClick();
        AppStart.await(() -> !logout.isShowing());
        assertFalse(open(home).findViewById(R.id.logoutView).isShown());
    }

    @Test
    public void singleSignOnThroughTheIdentityProvidersPage() throws Exception {
        // A copy of the server's data whose connect reply names an identity provider.
        File data = ServerConnection.copyOfData(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server-data-sso"));
        Path app = new File(data, "app.json").toPath();
        JsonObject settings = JsonParser.parseString(Files.readString(app)).getAsJsonObject();
        settings.getAsJsonObject("applicationSettings").add("identityProviders",
                JsonParser.parseString("{\"kiosk\": {\"entityId\": \"https://idp.example.org/saml\"}}"));
        Files.writeString(app, settings.toString());
        ContentServer server = ContentServer.start(data, 0);
        try {
            Activity home = AppStart.home(server);

            // Signed out, the screen shows the provider's log-in page in place of its e-mail pages.
            Dialog refused = open(home);
            assertFalse(refused.findViewById(R.id.viewFlipper).isShown());
            TextView error = refused.findViewById(R.id.error_tv);
            signIn(refused.findViewById(R.id.connectionWebView), "reader@example.org", "wrong");
            AppStart.await(error::isShown);
            assertEquals(home.getString(R.string.dp_connection_error_check_login), error.getText().toString());
            refused.dismiss();

            Dialog signedIn = open(home);
            signIn(signedIn.findViewById(R.id.connectionWebView), "reader@example.org", "kiosk-reader");
            AppStart.await(() -> !signedIn.isShowing());
            TextView account = home.findViewById(R.id.drawer_username_text);
            AppStart.await(() -> account.getText().toString().equals("reader@example.org"));
        } finally {
            server.stop();
        }
    }

    /**
     * Plays the browser of the SAML view (Robolectric's web view loads nothing): its log-in page
     * loaded, the form filled in and posted, and the first {@code <pre>} of the page that follows
     * read out to the console, as the view asks.
     */
    private static void signIn(WebView view, String email, String password) throws IOException {
        AppStart.await(() -> shadowOf(view).getLastLoadedUrl() != null);
        URL page = new URL(shadowOf(view).getLastLoadedUrl());
        String form = fetch(page, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, page.toString());
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(form);
        Matcher hidden = Pattern.compile("name=\"([^\"]*)\" type=\"hidden\" value=\"([^\"]*)\"").matcher(form);
        assertTrue(action.find() && hidden.find());
        URL post = new URL(page, action.group(1));
        String result = fetch(post, hidden.group(1) + "=" + URLEncoder.encode(hidden.group(2), "UTF-8")
                + "&email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
        shadowOf(view).getWebViewClient().onPageFinished(view, post.toString());
        String pre = result.substring(result.indexOf("<pre>") + "<pre>".length(), result.indexOf("</pre>"));
        shadowOf(view).getWebChromeClient().onConsoleMessage(new ConsoleMessage(pre, post.toString(), 1, ConsoleMessage.MessageLevel.LOG));
    }

    /** The page at the address, posted the form's fields when given. */
    private static String fetch(URL url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
