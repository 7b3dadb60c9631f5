package com.ralvavan.afdptemplatenextgen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.factory.NextGenIntentFactory;

import es.rba.historianationalgeographic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Job 1's end: the home the splash screen opens, with the store tabs as its default section.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void startApp() throws Exception {
        AppStart.start();
    }

    @Test
    public void storeIntentOpensTheHomeOnTheStoreTabs() {
        Context context = RuntimeEnvironment.getApplication();
        NextGenKioskMainActivity home = Robolectric.buildActivity(NextGenKioskMainActivity.class,
                new NextGenIntentFactory().storeIntent(context)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertNotNull(pager);
        // One tab per store model of the afsmt_store_model_id_array setting.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("home", pager.getAdapter().getPageTitle(0));
    }
}
