/*
 * Drives the settings screen opened from the home's drawer against the local content server that
 * AppStart starts. It checks the rows and their order, the push-by-title switches and the topics
 * they change on the server, the analytics and contact links, the about and licence dialogs, and
 * the web pages that the legal, privacy and drawer web-site entries open. Each test builds the
 * home afresh, opens settings by clicking the drawer's Settings item and building the activity
 * that click starts, then finds rows by class. All waiting goes through AppStart.await, which
 * advances the main looper until a condition holds.
 */
package com.ralvavan.afdptemplatemodule.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.ralvavan.afdptemplatemodule.settings.view.AboutView;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.LegalView;
import com.ralvavan.afdptemplatemodule.settings.view.LicencesView;
import com.ralvavan.afdptemplatemodule.settings.view.PrivacyPolicyView;
import com.ralvavan.afdptemplatemodule.settings.view.RestoreView;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.detail.IssueScreens;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsItemView;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsListView;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.stubs.server.ContentServer;

import es.rba.historianationalgeographic.android.R;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 10 and 13: the settings screen that the home's drawer opens, its rows (analytics with its
 * link, push by title, contact, about, licences...), the legal and privacy pages its rows open in
 * the web view, and the drawer's web site.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Kept so that subscribedTopics can read the push devices the server has recorded.
     */
    private ContentServer server;
    private Activity home;

    /**
     * Runs before each test: AppStart starts the server only once per run, while a new home
     * activity is built each time.
     */
    @Before
    public void startApp() throws Exception {
        server = AppStart.server();
        home = AppStart.home();
    }

    @Test
    public void drawerSettingsShowTheRowsAndPushByTitleSavesItsChoice() throws Exception {
        Activity settings = openSettingsFromTheDrawer();
        ViewGroup rows = settings.findViewById(R.id.settings_container);
        // rowTypes samples only every second child, so the expected list names the rows and skips
        // what sits between them; the contact row is listed as TextView because any TextView
        // subclass is reported that way.
        assertEquals(Arrays.asList(AnalyticsSettingsView.class, NextGenPushSettingsListView.class, RestoreView.class,
                        TextView.class, AboutView.class, LicencesView.class, LegalView.class, PrivacyPolicyView.class),
                rowTypes(rows));

        // Push by title: the general switch and one switch per title the server lists.
        NextGenPushSettingsListView push = row(rows, NextGenPushSettingsListView.class);
        NextGenPushSettingsItemView general = push.findViewById(R.id.gnl_push_settings_view);
        assertEquals(settings.getString(R.string.push_settings_general_label), general.getTitleLabel().getText().toString());
        RecyclerView titles = push.findViewById(R.id.recycler_view);
        // The titles reach the list from the server asynchronously, so the test waits until the
        // adapter holds the two titles before it reads the first row.
        AppStart.await(() -> titles.getAdapter().getItemCount() == 2);
        assertEquals("History Magazine", firstRow(titles).getTitleLabel().getText().toString());
        // The general switch on, the titles' switches are enabled; switching a title on
        // subscribes this install's push token to it.
        general.findViewById(R.id.title_push_control).performClick();
        // Waits until PushController reports the install as subscribed; the title row is then
        // taken again through firstRow rather than reused from before the click.
        AppStart.await(() -> PushController.getInstance(settings).isSubscribedToPush(settings));
        NextGenPushSettingsItemView history = firstRow(titles);
        assertTrue(history.findViewById(R.id.title_push_control).isEnabled());
        history.findViewById(R.id.title_push_control).performClick();
        // The topics are compared as JSON text, so the title's topic is matched together with its
        // quotes.
        AppStart.await(() -> subscribedTopics(settings).contains("\"history\""));
        // The general switch off unsubscribes this install from the server.
        general.findViewById(R.id.title_push_control).performClick();
        // subscribedTopics returns an empty string only when no device with this token is left on
        // the server, since a device with no topics would still give its JSON array text; this
        // wait relies on that.
        AppStart.await(() -> subscribedTopics(settings).isEmpty());

        // Analytics: its description carries the link to the page that tells what is sent, a web
        // address that the outside app it is handed to (a browser) can open.
        TextView description = row(rows, AnalyticsSettingsView.class).findViewById(R.id.analyticsDescription);
        String analyticsUrl = settings.getString(R.string.analytics_description_url);
        // The description must end with a colon, a space and the URL; the full text is passed as
        // the failure message, so a mismatch shows what was rendered.
        assertTrue(description.getText().toString(), description.getText().toString().endsWith(": " + analyticsUrl));
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        Intent analyticsPage = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, analyticsPage.getAction());
        assertEquals(Uri.parse(analyticsUrl), analyticsPage.getData());
        // The URL is the failure message, so an address with another scheme shows up in the
        // report.
        assertEquals(analyticsUrl, "https", analyticsPage.getData().getScheme());

        // Contact: the need-help address, as a link that writes to it.
        TextView contact = row(rows, TextView.class);
        assertEquals(settings.getString(R.string.afsmt_need_help_email), contact.getText().toString());
        // The contact text must carry at least one URLSpan; clicking the first one starts a VIEW
        // intent whose data is the mailto URI of the help address.
        URLSpan[] links = ((Spanned) contact.getText()).getSpans(0, contact.length(), URLSpan.class);
        links[0].onClick(contact);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:" + settings.getString(R.string.afsmt_need_help_email)), mail.getData());

        // About and licences open their dialogs with their texts.
        row(rows, AboutView.class).performClick();
        // texts walks the latest dialog's whole view tree, so the about text may sit in any of its
        // TextViews, while the licence check below looks only at the first text found.
        assertTrue(texts(ShadowDialog.getLatestDialog()).toString(), texts(ShadowDialog.getLatestDialog()).contains("App factory (4.8.6)"));
        row(rows, LicencesView.class).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).toString(), texts(ShadowDialog.getLatestDialog()).get(0).contains("Apache License 2.0"));
    }

    @Test
    public void legalAndPrivacyRowsAndTheDrawersWebSiteOpenTheirPagesInTheWebView() throws Exception {
        Activity settings = openSettingsFromTheDrawer();
        ViewGroup rows = settings.findViewById(R.id.settings_container);

        row(rows, LegalView.class).performClick();
        assertPageOpens(settings, R.string.afsmt_legals_url, "Legal notice");
        row(rows, PrivacyPolicyView.class).performClick();
        assertPageOpens(settings, R.string.afsmt_privacy_policy_url, "Privacy policy");

        // The web-site entry is in the home's drawer, so its started intent is read from the home
        // activity rather than from settings.
        IssueScreens.drawer(home, "WebSite");
        assertPageOpens(home, R.string.app_webview_url, "Web site");
    }

    /** Checks that the activity opens the web view, which loads the setting's page, there to load. */
    private void assertPageOpens(Activity from, int urlSetting, String title) throws Exception {
        // One-element array so that the lambda can keep the intent: getNextStartedActivity removes
        // the intent it returns, and once found it must not be lost on a later poll.
        Intent[] web = {null};
        AppStart.await(() -> web[0] != null || (web[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), web[0].getComponent().getClassName());
        String url = from.getString(urlSetting);
        assertEquals(url, web[0].getStringExtra("ARG_URL"));

        // The web view activity is built from the captured intent so that its own code loads the
        // URL; the page is then read from the app's assets to check its title, since the WebView's
        // shadow only reports the last URL it was asked to load.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web[0]).setup().get();
        // The WebView is expected to be the first child of the container view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        String html = page(page, url);
        assertTrue(html, html.contains("<title>" + title + "</title>"));
    }

    /** The app's page at the address (file:///android_asset/...). */
    private static String page(Context context, String url) throws Exception {
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        return IOUtils.toString(context.getAssets().open(url.substring(prefix.length())), StandardCharsets.UTF_8);
    }

    /** Taps Settings in the home's drawer and runs the screen it starts. */
    private Activity openSettingsFromTheDrawer() {
        ListView drawer = listIn(home.findViewById(R.id.left_drawer));
        int position = -1;
        // Keeps the last item whose text is Settings; if none matches, position stays -1.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("Settings".equals(String.valueOf(drawer.getAdapter().getItem(i)))) {
                position = i;
            }
        }
        // performItemClick runs the drawer's item click handling as a tap does; the intent it
        // starts is then read from the home's shadow.
        drawer.performItemClick(null, position, position);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NextGenKioskMainActivity.NextGenSettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(NextGenKioskMainActivity.NextGenSettingsActivity.class, intent).setup().get();
        // Waits until the container can be found, since every row lookup in the tests starts from
        // it.
        AppStart.await(() -> settings.findViewById(R.id.settings_container) != null);
        return settings;
    }

    /** The topics that the server keeps for this install's push token, or "" for none. */
    private String subscribedTopics(Context context) {
        // The token is the one Firebase gives this install; the server's push devices are matched
        // on it.
        String token = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(context)).getToken();
        for (JsonObject device : server.getPushDevices().values()) {
            if (token.equals(device.get("token").getAsString())) {
                // Returns the device's topics as JSON text, which the push test searches for a
                // quoted topic.
                return device.get("topics").toString();
            }
        }
        return "";
    }

    /** The first row of the list as the screen shows it, once it has laid its rows out. */
    private static NextGenPushSettingsItemView firstRow(RecyclerView list) {
        // Moves the main looper's clock 100 ms so that the RecyclerView lays out its children,
        // then checks that each adapter item has a child view before taking the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        return (NextGenPushSettingsItemView) list.getChildAt(0);
    }

    private static List<Class<?>> rowTypes(ViewGroup rows) {
        List<Class<?>> types = new ArrayList<>();
        // Steps by two, taking only the children at even positions as rows; any TextView, its
        // subclasses included, is reported as TextView.class.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            View row = rows.getChildAt(i);
            types.add(row instanceof TextView ? TextView.class : row.getClass());
        }
        return types;
    }

    /**
     * Returns the first child that is an instance of the type, subclasses included, and throws an
     * AssertionError when no child matches.
     */
    private static <T extends View> T row(ViewGroup rows, Class<T> type) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (type.isInstance(rows.getChildAt(i))) {
                return type.cast(rows.getChildAt(i));
            }
        }
        throw new AssertionError("no row " + type.getSimpleName());
    }

    /**
     * Depth-first search for the first ListView at or under the view; returns null when there is
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Starts from the dialog's decor view, so it gathers every non-empty text in the window,
     * whatever the dialog's layout.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Empty TextViews are skipped; unlike AppStart.texts, views are not filtered on whether
        // they are shown.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
