package com.ralvavan.storekit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.framework.utils.c.DeepLinkHandler;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 12: a store link in the app's scheme, from outside the app, becomes the store's detail
 * intent for its item on a fresh task; a link in the legacy query form is retried with the legacy
 * parser and gives the same intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class StoreDeepLinkHandlerTest {

    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = StoreSetup.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void titleLinksInBothFormsOpenTheTitleDetail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Intent> intents = new ArrayList<>();
        String scheme = activity.getString(es.rba.historianationalgeographic.android.R.string.afsmt_app_scheme);

        StoreKitApplication.getInstance().getDeepLinkHandler().handleUri(activity, Uri.parse(scheme + "://title/history"),
                intents::add, DeepLinkHandler.DeepLinkSource.deepLinkFromExternal);
        StoreKitApplication.getInstance().getDeepLinkHandler().handleUri(activity, Uri.parse(scheme + "://title?title_id=nature"),
                intents::add, DeepLinkHandler.DeepLinkSource.deepLinkFromBanner);

        assertEquals(2, intents.size());
        assertEquals(StoreKitDetailActivity.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals("history", intents.get(0).getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Title.class, intents.get(0).getSerializableExtra("EXTRA_ITEM_CLASS"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intents.get(0).getFlags());
        assertEquals("nature", intents.get(1).getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(0, intents.get(1).getFlags());
    }

    @Test
    public void portalLinkIsRewrittenIntoTheAppsSchemeBeforeItIsRouted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Intent> intents = new ArrayList<>();
        String scheme = activity.getString(es.rba.historianationalgeographic.android.R.string.afsmt_app_scheme);

        // aqfDeeplink://<scheme>/<host>/<rest> stands for <scheme>://<host>/<rest>.
        StoreKitApplication.getInstance().getDeepLinkHandler().handleUri(activity,
                Uri.parse("aqfDeeplink://" + scheme + "/issue/42"), intents::add, null);

        assertEquals(1, intents.size());
        assertEquals("42", intents.get(0).getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Issue.class, intents.get(0).getSerializableExtra("EXTRA_ITEM_CLASS"));
    }
}
