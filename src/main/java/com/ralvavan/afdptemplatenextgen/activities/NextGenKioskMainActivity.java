package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.navigation.Tab;
import com.ralvavan.afdptemplatemodule.settings.SettingsActivity;
import com.ralvavan.afdptemplatemodule.settings.SettingsFragment;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.afdptemplatenextgen.pager.StoreTabsFragment;
import com.ralvavan.afdptemplatenextgen.settings.PushSettingsFragment;

/**
 * The home the splash screen opens: the module's drawer home with the store tabs and the library
 * as its first sections. The drawer_array resource orders the sections by key.
 */
public class NextGenKioskMainActivity extends HomeKioskActivity
{
    @Override
    public void registerSections()
    {
        super.registerSections();
        drawerItems.addTab(new StoreSection("Store"));
        drawerItems.addTab(new LibrarySection("Library"));
        drawerItems.addTab(new DebugSection("Debug"));
    }

    /**
     * The store: its tabs of store models and categories.
     */
    public class StoreSection extends Tab
    {
        public StoreSection(String key)
        {
            super(key);
        }

        @Override
        public Fragment createFragment(String title)
        {
            return new StoreTabsFragment();
        }

        @Override
        public boolean isEnabled()
        {
            return true;
        }

        @Override
        public boolean isDefault()
        {
            return true;
        }
    }

    /**
     * The library: downloaded issues by title, with the last read issues on top.
     */
    public class LibrarySection extends Tab
    {
        public LibrarySection(String key)
        {
            super(key);
        }

        @Override
        public Fragment createFragment(String title)
        {
            return LibraryFragment.newInstance();
        }

        @Override
        public boolean isEnabled()
        {
            return true;
        }

        @Override
        public boolean isDefault()
        {
            return true;
        }
    }

    /**
     * The debug screen (NextGenDebugActivity), opened as the settings section opens its screen.
     */
    public class DebugSection extends Tab
    {
        public DebugSection(String key)
        {
            super(key);
        }

        @Override
        public Fragment createFragment(String title)
        {
            startActivity(new Intent(NextGenKioskMainActivity.this, NextGenDebugActivity.class));
            return null;
        }

        @Override
        public boolean isEnabled()
        {
            return true;
        }

        @Override
        public boolean isDefault()
        {
            return false;
        }
    }

    /**
     * The app's settings and profile screen, with the per-title push settings.
     */
    public static class NextGenSettingsActivity extends SettingsActivity
    {
        @Override
        protected SettingsFragment registerExpiredSessionReceiver()
        {
            return PushSettingsFragment.newInstance(checkAppInitialized());
        }
    }
}
