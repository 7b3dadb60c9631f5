/*
 * Pages fragments by position for a ViewPager, keeping live fragments and saved states in two
 * position-indexed lists. instantiateItem reuses a cached fragment or removes any fragment already
 * registered under the position's tag, asks createFragment for a new one, and restores its saved
 * state. destroyItem saves the fragment's state and queues its removal, and finishUpdate commits
 * the shared pending transaction and executes it at once. setPrimaryItem gives only the current
 * page visible menus and the user-visible hint. saveState and restoreState carry both lists
 * through a Bundle.
 */
package com.ralvavan.afdptemplatenextgen.pager;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class StorePagerFragmentAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction = null;
    /**
     * Indexed by position; an entry is null when no state was saved for that position.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    /**
     * Indexed by position; an entry is null when the page was destroyed or not yet created.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment currentPrimaryItem = null;

    public StorePagerFragmentAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * The tag must stay stable per position, because instantiateItem uses it to find and remove an
     * existing fragment.
     */
    public abstract String getFragmentTag(int position);

    /**
     * previous is the fragment found under the position's tag, already removed, or null when none
     * was found.
     */
    public abstract Fragment createFragment(Fragment previous, int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;
        // A cached fragment is returned without touching the transaction.
        if (fragments.size() > position) {
            fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        final Fragment previous = fragmentManager.findFragmentByTag(getFragmentTag(position));

        if (previous != null) {
            // Committing here also commits any adds queued earlier in this update; executing at
            // once frees the tag before the new fragment is added under it.
            curTransaction.remove(previous);
            curTransaction.commit();
            curTransaction = null;
            //force execution to reuse the same tag
            fragmentManager.executePendingTransactions();
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        fragment = createFragment(previous, position);
        // State is restored only if destroyItem recorded one for this position.
        if (savedStates.size() > position) {
            Fragment.SavedState savedState = savedStates.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }

        // The list is padded with nulls so set(position) is in range; for position 3 with a size
        // of 1, three nulls are added.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem turns on the menu and hint for the current page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        curTransaction.add(container.getId(), fragment, getFragmentTag(position));

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // State is saved only for added fragments; otherwise null is stored, so the next
        // instantiate for this position starts fresh.
        savedStates.set(position, fragment.isAdded()
                ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        fragments.set(position, null);

        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved,
            // and executing at once attaches the fragments' views before the pager checks them.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // The bundle holds the saved states under "states" and each added fragment under "f" plus
        // its position, so the fragment at position 2 is stored under "f2".
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i=0; i<fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedStates.clear();
            // Both lists are rebuilt entirely from the bundle.
            fragments.clear();
            if (fss != null) {
                for (int i=0; i<fss.length; i++) {
                    savedStates.add((Fragment.SavedState)fss[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only fragment keys start with "f", so "states" is skipped; "f2" is parsed to
                // index 2.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored fragments keep their menus hidden until setPrimaryItem selects
                        // one.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        Log.w("StorePagerFragmentAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    /**
     * Returns the adapter's own list, so callers see its null entries and any change they make to
     * it.
     */
    public ArrayList<Fragment> getFragments() {
        return fragments;
    }
}
