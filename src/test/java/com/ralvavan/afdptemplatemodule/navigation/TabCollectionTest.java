/*
 * Checks that a TabCollection built from the drawer's id and title arrays shows only the tabs that
 * were both registered and enabled, ordered by the arrays rather than by the order of
 * registration. A minimal Tab subclass, whose enabled flag is set in its constructor, supplies the
 * sections, and the test checks that getVisibleIds and getTabAt agree on the same tab objects.
 */
package com.ralvavan.afdptemplatemodule.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.Resources;
import android.support.v4.app.Fragment;

import es.rba.historianationalgeographic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Job 1: the home drawer's sections, built from the drawer arrays and the sections the home
 * registers.
 */
@RunWith(RobolectricTestRunner.class)
public class TabCollectionTest {

    /**
     * Minimal Tab whose visibility is chosen per instance; it builds no fragment and always
     * reports itself as default, so only the enabled flag differs between sections.
     */
    private static class Section extends Tab {
        private final boolean enabled;

        Section(String key, boolean enabled) {
            super(key);
            this.enabled = enabled;
        }

        @Override
        public Fragment createFragment(String title) {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean isDefault() {
            return true;
        }
    }

    @Test
    public void onlyRegisteredEnabledSectionsShowInTheArraysOrder() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Both arrays come from the app's resources, so the expected order below follows how
        // drawer_array lists its entries, not anything set in this test.
        TabCollection drawerItems = new TabCollection(resources.getStringArray(R.array.drawer_array),
                resources.getStringArray(R.array.drawer_title_array));
        Tab library = new Section("Library", true);
        Tab store = new Section("Store", true);
        // Registered in another order than the arrays; "Redeem" is off and the rest are not
        // registered.
        drawerItems.addTab(library);
        drawerItems.addTab(new Section("Redeem", false));
        drawerItems.addTab(store);

        // Redeem is registered but disabled and the other array entries are not registered, so
        // only two ids remain; Store comes first even though Library was added first.
        assertEquals(Arrays.asList("Store", "Library"), drawerItems.getVisibleIds());
        assertSame(store, drawerItems.getTabAt(0));
        assertSame(library, drawerItems.getTabAt(1));
    }
}
