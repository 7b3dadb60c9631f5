/*
 * Checks that one event sent through AnalyticsDispatcherImpl reaches each vendor in that vendor's
 * own form, and that a view reaches Piwik as a screen. Each test resets the static lists of
 * recorded calls and turns tracking on before building a fresh dispatcher over the Robolectric
 * application. The tests then read those lists after the send. The tracking flag is static, so
 * tearDown sets it back for whatever test runs next.
 */
package com.ralvavan.analyticsmanagerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Analytics: the app's dispatcher creates the controllers named in the settings and hands each
 * event to them, each vendor as it reads it (opting out: see AnalyticsTest, from the home).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDispatcherTest {

    private AnalyticsDispatcherImpl dispatcher;

    @Before
    public void setUp() {
        // These recording lists are static and survive between tests, so clearing them first makes
        // each size asserted below count only this test's calls.
        org.piwik.sdk.e.TRACKED.clear();
        com.a.g.DISPATCHED.clear();
        com.localytics.android.Localytics.CALLS.clear();
        com.google.android.gms.analytics.Tracker.SENT.clear();
        // The user has opted in (the app applies the stored choice at start).
        AnalyticsDispatcherImpl.sAppTrackingEnable = true;
        dispatcher = new AnalyticsDispatcherImpl(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Restored after each test because the static flag would otherwise carry a test's setting
        // into later tests in the same run.
        AnalyticsDispatcherImpl.sAppTrackingEnable = true;
    }

    /**
     * Builds the event through chained putProperty calls, so each call returns the event itself,
     * with all six keys set.
     */
    private DefaultAnalyticsEvent readEvent() {
        return new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ks_read_event")
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, "ks_read")
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, "issue")
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, "History")
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, "May")
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, "cover");
    }

    @Test
    public void eventReachesEachVendor() {
        dispatcher.sendEvent(readEvent());

        assertEquals(1, org.piwik.sdk.e.TRACKED.size());
        String piwikHit = org.piwik.sdk.e.TRACKED.get(0);
        // Piwik joins the action and the name with an underscore: ACTION "ks_read" plus NAME
        // "issue" gives e_a=ks_read_issue, while the label "cover" goes into e_n.
        assertTrue(piwikHit, piwikHit.contains("e_c=ks_read_event") && piwikHit.contains("e_a=ks_read_issue")
                && piwikHit.contains("e_n=cover"));
        assertEquals(1, com.a.g.DISPATCHED.size());
        assertTrue(com.a.g.DISPATCHED.get(0), com.a.g.DISPATCHED.get(0).contains("click=ks_read"));
        // The content-viewed call carries TITLE "History" and ISSUE "May", followed by two nulls
        // for values this event does not supply.
        assertTrue(com.localytics.android.Localytics.CALLS.toString(),
                com.localytics.android.Localytics.CALLS.contains("tagContentViewed History May null null"));
        assertEquals(1, com.google.android.gms.analytics.Tracker.SENT.size());
        String gaHit = com.google.android.gms.analytics.Tracker.SENT.get(0);
        // Unlike Piwik, the Google Analytics hit keeps the plain action "ks_read" in &ea, with the
        // category and the label in their own fields.
        assertTrue(gaHit, gaHit.contains("&ea=ks_read") && gaHit.contains("&ec=ks_read_event") && gaHit.contains("&el=cover"));
    }

    @Test
    public void viewReachesPiwikAsAScreen() {
        // setUp does not clear this list, so it is cleared here before the view is sent.
        org.piwik.sdk.extra.b_2.SCREENS.clear();

        dispatcher.sendView("splashscreen");

        assertEquals(1, org.piwik.sdk.extra.b_2.SCREENS.size());
        assertEquals("splashscreen", org.piwik.sdk.extra.b_2.SCREENS.get(0));
    }
}
