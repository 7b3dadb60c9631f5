package com.ralvavan.afdptemplatemodule.utils.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.factory.NextGenIntentFactory;
import com.ralvavan.framework.utils.c.DeepLinkHandler;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 12: a library link in the app's scheme, handled by the deep link handler the splash screen
 * installs, opens the home on its library.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleDeepLinkTest {

    @Test
    public void libraryLinkOpensTheHomeOnTheLibrary() throws Exception {
        AppStart.start();
        NextGenKioskMainActivity home = Robolectric.buildActivity(NextGenKioskMainActivity.class,
                new NextGenIntentFactory().storeIntent(RuntimeEnvironment.getApplication())).setup().get();
        Uri link = Uri.parse(home.getString(R.string.afsmt_app_scheme) + "://library");
        AtomicReference<Intent> opened = new AtomicReference<>();

        DeepLinkHandler handler = TemplateApplication.getInstance2().getDeepLinkHandler();
        assertTrue(handler instanceof ModuleDeepLinkHandler);
        handler.handleUri(home, link, opened::set, DeepLinkHandler.DeepLinkSource.deepLinkFromExternal);
        AppStart.await(() -> {
            if (opened.get() == null) {
                opened.set(shadowOf(home).getNextStartedActivity());
            }
            return opened.get() != null;
        });

        assertEquals(NextGenKioskMainActivity.class.getName(), opened.get().getComponent().getClassName());
        assertTrue(opened.get().getBooleanExtra("INTENT_GO_TO_LIBRARY_KEY", false));
    }
}
