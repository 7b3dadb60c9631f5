/*
 * Hosts the store tabs: a ViewPager whose pages are an optional category list followed by one
 * StoreModelFragment per id from the store model id array, with sliding tab titles in the theme
 * accent colour. When the category list is enabled it takes position 0, so every store page sits
 * one position after its id index, which toDataIndex undoes. Page changes go to every registered
 * StoreModelFragment through TabVisibilityListener, so only the shown page plays and controls
 * video. Model names reported back through StoreModelListener replace the tab titles.
 */
package com.ralvavan.afdptemplatenextgen.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.fragment.ChangeListenerFragment;
import com.ralvavan.afdptemplatenextgen.category.CategoryListFragment;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.fragment.Refreshable;
import com.ralvavan.storekit.fragment.StoreModelFragment.StoreModelListener;
import com.ralvavan.storekit.util.slidingtab.SlidingTabLayout;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreTabsFragment extends ChangeListenerFragment implements StoreModelListener, Refreshable
{
    /**
     * Set in onCreateView and read by the TabsAdapter constructor, so the adapter must not be
     * created before the view.
     */
    private Context context;
    /**
     * StoreModelFragments registered by TabsAdapter.createFragment, each at most once. Every page
     * event goes to all of them.
     */
    private List<TabVisibilityListener> listeners;
    
    /**
     * Category last selected in the category list; it is restored from saved state and passed to a
     * new CategoryListFragment.
     */
    private String currentCategoryId;
    private SlidingTabLayout slidingTabs;
    private ViewPager viewPager;
    /**
     * Store model ids in tab order, never empty once the view exists. Index 0 is the first store
     * page, not the category list.
     */
    private List<String> categoryIds;
    
    private View rootView;
    private FragmentManager fragmentManager;
    /**
     * The category list page, kept only to read its current category when state is saved. It is
     * null while the list is disabled or not yet created.
     */
    private CategoryListFragment categoryFragment;
    
    private TabsAdapter tabsAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The list is created here and in onCreateView, and set to null in onDestroyView. Every
        // use checks for null.
        listeners = new ArrayList<TabVisibilityListener>();
        
        if (savedInstanceState == null)
        {
            currentCategoryId = null;
        }
        else
        {
            // Reads the key written by onSaveInstanceState, which is absent when the category list
            // had no current category.
            currentCategoryId = savedInstanceState.getString("currentCatId", null);
        }
        fragmentManager = getChildFragmentManager();
    }
    
    @Override
    public void refresh()
    {
        // Before the pager is set up there is no adapter and nothing to refresh. After that, every
        // page that is Refreshable is refreshed.
        if (tabsAdapter != null)
        {
            for (Fragment fragment : tabsAdapter.getFragments())
            {
                if (fragment instanceof Refreshable)
                {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-sends the selection for the current page, so a returning page shows its videos again.
        notifyPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.store_layout, container, false);
        // container must not be null, because its context is read here.
        context = container.getContext();
        if (listeners == null)
        {
            listeners = new ArrayList<TabVisibilityListener>();
        }
        
        String[] catTabs =
            context.getResources().getStringArray(R.array.afsmt_store_model_id_array);
        categoryIds = new ArrayList<String>(Arrays.asList(catTabs));
        // An empty id array still yields one store page with an empty id, so the pager always has
        // a store tab.
        if (categoryIds.isEmpty())
        {
            categoryIds.add("");
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        setupViewPager();
        setupTabColorizer();
    }
    
    protected void setupViewPager()
    {
        // Starts on the first store page, which is position 1 when the category list takes
        // position 0.
        int page = isCategoryListEnabled(getActivity()) ? 1 : 0;

        viewPager =
            (ViewPager) rootView.findViewById(com.ralvavan.dp.annotations.dynamodb.R.id.viewpager);
        tabsAdapter = new TabsAdapter(fragmentManager);
        viewPager.setAdapter(tabsAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Selection first, then visibility: every listener compares the id with its own
                // key, so only the selected store page shows and controls video while the others
                // pause.
                notifyPageSelected(position);
                notifyTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        slidingTabs =
            (SlidingTabLayout) rootView.findViewById(com.ralvavan.dp.annotations.dynamodb.R.id.sliding_tabs);

        slidingTabs.setCustomTabTextColor(TemplateApplication.getInstance().getKioskTheme().getAccent());

        // Bound after the adapter is set, so the tabs can read the adapter's titles; the initial
        // page is chosen afterwards.
        slidingTabs.setViewPager(viewPager);

        viewPager.setCurrentItem(page);
    }

    private void notifyPageSelected(int position)
    {
        // Nothing is sent for the category list page, which the null visibility event of
        // notifyTabSelected handles instead.
        if (listeners != null && (position != 0 || !isCategoryListEnabled(getActivity())))
        {
            for (TabVisibilityListener listener : listeners)
            {
                listener.onCategorySelected(categoryIds.get(toDataIndex(position)));
            }
        }
    }

    private void notifyTabSelected(int position) {
        if (listeners != null)
        {
            for (TabVisibilityListener listener : listeners)
            {
                // Stays null for the category list page, which makes every store page disable its
                // video controls and pause.
                String tabId = null;
                if (position != 0 || !isCategoryListEnabled(getActivity()))
                {
                    tabId = categoryIds.get(toDataIndex(position));
                }

                listener.onCategoryVisibilityChanged(tabId);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // Only the category list's current category is saved, not the selected pager page.
        if (categoryFragment != null && categoryFragment.getCurrentCategoryId() != null)
        {
            outState.putString("currentCatId", categoryFragment.getCurrentCategoryId());
        }
    }

    protected void setupTabColorizer()
    {
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            @Override
            public int getIndicatorColor(int position)
            {
                return TemplateApplication.getInstance().getKioskTheme().getAccent();
            }

            @Override
            public int getDividerColor(int position)
            {
                return TemplateApplication.getInstance().getKioskTheme().getAccent();
            }
        });
    }
    
    @Override
    public void onStoreModelChanged(String key, String name, ConnectionError error)
    {
        // Ignored once the fragment is detached from its activity, or when the load reported a
        // real error.
        if (getActivity() == null || (error != null && !ConnectionError.isNoError(error)))
        {
            return;
        }
        
        int currentItem = viewPager.getCurrentItem();
        int index = indexOfCategory(key);
        // Maps the id index to a pager position. For example, ids a, b, c with the list enabled
        // and key B give index 1 and position 2, while an unknown key keeps -1 and changes
        // nothing.
        int adapterIndex = index + (index >= 0 && isCategoryListEnabled(getActivity()) ? 1 : 0);
        if (adapterIndex > 0 || (adapterIndex >= 0 && !isCategoryListEnabled(getActivity())))
        {
            // Replaces only the shown title; tabNames, and with it the fragment tags, keep the id.
            tabsAdapter.displayTitles.remove(adapterIndex);
            tabsAdapter.displayTitles.add(adapterIndex, name);
            tabsAdapter.notifyDataSetChanged();
            
            slidingTabs.setCustomTabTextColor(TemplateApplication.getInstance().getKioskTheme().getAccent());
            // Rebinds the tabs so the new title is drawn, then restores the page that was shown
            // before.
            slidingTabs.setViewPager(viewPager);
            viewPager.setCurrentItem(currentItem);
        }
    }

    private int toDataIndex(int position)
    {
        // Converts a pager position to a category id index: position 2 gives index 1 with the
        // category list and 2 without it.
        return position - (isCategoryListEnabled(getActivity()) ? 1 : 0);
    }
    
    public int indexOfCategory(String category)
    {
        int index = -1;
        if (categoryIds != null)
        {
            int i = 0;
            for (String catId : categoryIds)
            {
                // Matched ignoring case, and the first match wins. A null category never matches.
                if (catId.equalsIgnoreCase(category))
                {
                    index = i;
                    break;
                }
                
                i++;
            }
        }

        return index;
    }

    public static boolean isCategoryListEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.afsmt_category_list_enable);
    }

    public class TabsAdapter  extends StorePagerFragmentAdapter
    {
        /**
         * Names each position: the capitalised plural category name first when the list is
         * enabled, then the ids. It fixes the page count and the fragment tags.
         */
        protected List<String> tabNames = new ArrayList<String>();

        /**
         * Copy of tabNames used for titles, in which onStoreModelChanged puts model names in place
         * of ids.
         */
        List<String> displayTitles = new ArrayList<>();

        public TabsAdapter(FragmentManager fm)
        {
            super(fm);
            // Quantity 2 picks the plural form, whose first letter is upper-cased for the tab
            // title.
            String categoryName = context.getResources().getQuantityString(R.plurals.category,2);
            if (isCategoryListEnabled(getActivity()))
            {
                String result = categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1);
                tabNames.add(result);
            }

            tabNames.addAll(categoryIds);
            displayTitles.addAll(tabNames);
        }

        @Override
        public String getFragmentTag(int position)
        {
            // Combines this fragment's id, the tab name and the position, so each page keeps a
            // distinct tag. For example, id 7, tab news and position 1 give TabsAdapter7news1.
            return "TabsAdapter" + StoreTabsFragment.this.getId() + tabNames.get(position) + position;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
            // No op
        }

        @Override
        public int getCount()
        {
            return tabNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Falls back to the tab name when no display title exists for the position.
            return displayTitles.size() > position ? displayTitles.get(position) : tabNames.get(position);
        }

        @Override
        public Fragment createFragment(Fragment existingFragment, int position)
        {
            Fragment fragment = null;
            if (position == 0 && isCategoryListEnabled(getActivity()))
            {
                // Reuses an existing category list fragment; otherwise a new one starts at
                // currentCategoryId and is kept as categoryFragment.
                if (existingFragment == null || !(existingFragment instanceof CategoryListFragment))
                {
                    Fragment catFragment = CategoryListFragment.newInstance(currentCategoryId);
                    categoryFragment = (CategoryListFragment) catFragment;
                    fragment = catFragment;
                }
                else 
                {
                    fragment = existingFragment;
                }
            }
            else
            {
                int categoryIndex = toDataIndex(position);
                
                StoreModelFragment storeModelFragment = null;
                if (existingFragment == null || !(existingFragment instanceof StoreModelFragment))
                {
                    storeModelFragment = StoreModelFragment.newInstance(categoryIds.get(categoryIndex), false);
                    fragment = storeModelFragment;
                }
                else
                {
                    storeModelFragment = (StoreModelFragment) existingFragment;
                    fragment = storeModelFragment;
                    // A reused page asks for its model name to be shown as its title, passing the
                    // current title as the key. This takes effect only while that title still
                    // equals a category id, ignoring case.
                    onStoreModelChanged(displayTitles.get(position), storeModelFragment.getStoreModelName(), null);
                }
                
                storeModelFragment.setListener(StoreTabsFragment.this);
                
                // Registers each page once and right away sends it its own category id as the
                // selected one.
                if (listeners != null && !listeners.contains(fragment))
                {
                    listeners.add((TabVisibilityListener) fragment);
                    storeModelFragment.onCategorySelected(categoryIds.get(categoryIndex));
                }
            }
            
            return fragment;
        }

        @Override
        public float getPageWidth(int position)
        {
            float width = 1f;
            // The category list page takes the fraction read from a dimension resource, such as
            // 0.3 for 30 percent of the pager, while store pages take the full width.
            if (position == 0 && isCategoryListEnabled(getActivity()))
            {
                TypedValue outValue = new TypedValue();
                context.getResources().getValue(R.dimen.storekit_category_navigation_percent_width, outValue, true);
                width = outValue.getFloat();
            }
            
            return width;
        }
    }

    /**
     * Receives page events from StoreTabsFragment. categoryId is the id of the shown store page,
     * or null in onCategoryVisibilityChanged while the category list is shown.
     */
    interface TabVisibilityListener
    {
        void onCategorySelected(String categoryId);

        void onCategoryVisibilityChanged(@Nullable String categoryId);
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared so that destroyed pages are no longer notified; onCreateView builds a new list
        // for the next view.
        if (listeners != null)
        {
            listeners.clear();
            listeners = null;
        }
        // Detaches the adapter before the pager is dropped, so the old view does not keep the
        // pages.
        viewPager.setAdapter(null);
        viewPager = null;
        slidingTabs = null;
        rootView = null;
    }
}
