/*
 * Robolectric tests of TemplatePreferences. The first checks that the analytics flag follows the
 * AppConfig default until it is set, and that the set value is read back by a fresh instance. The
 * second checks that loading subscribed titles delivers null before any save and the saved set
 * after one. Loading is asynchronous, so awaitCallback polls a holder that starts at a sentinel
 * set until the callback replaces it.
 */
package com.ralvavan.afdptemplatemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvavan.afdptemplatemodule.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 10 and 11: the analytics opt-in of the settings and the push topics kept by the module.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatePreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void analyticsOptInFollowsTheAppDefaultUntilTheUserChooses() {
        TemplatePreferences preferences = new TemplatePreferences(context);

        assertFalse(preferences.hasAnalyticsSetting());
        // With no stored choice, isAnalyticsEnabled returns the app default.
        assertEquals(AppConfig.isAnalyticsOptionEnabledByDefault(context), preferences.isAnalyticsEnabled());

        // Storing the opposite of the default makes the stored value distinguishable from the
        // fallback.
        preferences.setAnalyticsEnabled(!AppConfig.isAnalyticsOptionEnabledByDefault(context));

        assertTrue(preferences.hasAnalyticsSetting());
        // A new instance over the same context sees the choice, so it is persisted rather than
        // held in the object.
        assertEquals(!AppConfig.isAnalyticsOptionEnabledByDefault(context), new TemplatePreferences(context).isAnalyticsEnabled());
    }

    @Test
    public void pushTopicsSavedOnAcceptAreLoadedBackOnTheMainThread() {
        TemplatePreferences preferences = new TemplatePreferences(context);
        // The sentinel is compared by identity, because null is a legitimate result and cannot
        // mark "not yet delivered".
        final Set<String> notLoaded = new HashSet<>();
        final AtomicReference<Set<String>> loaded = new AtomicReference<>(notLoaded);
        final AtomicReference<Set<String>> before = new AtomicReference<>(notLoaded);

        preferences.loadSubscribedTitles(new TemplatePreferences.SubscribedTitlesCallback() {
            @Override
            public void onTitlesLoaded(Set<String> subscribedTitles) {
                before.set(subscribedTitles);
            }
        });
        awaitCallback(before, notLoaded);
        // With nothing saved, the callback receives null, not an empty set.
        assertNull(before.get());

        preferences.saveSubscribedTitles(new HashSet<>(Arrays.asList("t1", "t2")));
        preferences.loadSubscribedTitles(new TemplatePreferences.SubscribedTitlesCallback() {
            @Override
            public void onTitlesLoaded(Set<String> subscribedTitles) {
                loaded.set(subscribedTitles);
            }
        });
        awaitCallback(loaded, notLoaded);

        assertEquals(new HashSet<>(Arrays.asList("t1", "t2")), loaded.get());
    }

    /** The titles are read on a background thread and delivered on the main looper. */
    private static void awaitCallback(AtomicReference<Set<String>> result, Set<String> notLoaded) {
        // Polls up to 500 rounds of 10 ms, about 5 seconds, draining the main looper each round so
        // a posted callback can run. On timeout the loop simply ends and the caller's assert
        // fails.
        for (int i = 0; i < 500 && result.get() == notLoaded; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and leaves the outcome to the caller's asserts.
                return;
            }
        }
    }
}
