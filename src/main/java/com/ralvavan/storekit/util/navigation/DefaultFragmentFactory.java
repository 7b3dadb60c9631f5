/*
 * Maps a model class to the store fragment that shows it. A builder collects a title, a subtitle
 * and an extra. build compares the extra with the Issue, IssueKiosk, Title, Category and
 * StoreModel classes and passes the title as the id to the matching fragment's factory method.
 * Only the StoreModel branch uses the subtitle, as a field filter. Each created fragment is set to
 * retain its instance.
 */
package com.ralvavan.storekit.util.navigation;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.controller.service.issue.FragmentFactory;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.fragment.CategoryDetailFragment;
import com.ralvavan.storekit.fragment.IssueDetailFragment;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.fragment.TitleDetailFragment;

import java.io.Serializable;

public class DefaultFragmentFactory implements FragmentFactory
{
    @Override
    public FragmentBuilder builder()
    {
        // Each builder() call returns a fresh builder with its own fields, so builders share no
        // state.
        return new FragmentFactory.FragmentBuilder()
        {
            String title;
            String subtitle;
            Serializable extra;

            @Override
            public FragmentBuilder withTitle(String title)
            {
                this.title = title;
                return this;
            }

            @Override
            public FragmentBuilder withExtra(Serializable extra)
            {
                this.extra = extra;
                return this;
            }

            @Override
            public FragmentBuilder withSubtitle(String subtitle)
            {
                this.subtitle = subtitle;
                return this;
            }

            @Override
            public Fragment build()
            {
                Fragment fragment = null;

                // The extra must be the Class object itself, which is Serializable; an instance of
                // the model never equals it.
                if (Issue.class.equals(extra) || IssueKiosk.class.equals(extra))
                {
                    fragment = createDetailFragment(title);
                }
                else if (Title.class.equals(extra))
                {
                    fragment = createIssueListFragment(title);
                }
                else if (Category.class.equals(extra))
                {
                    fragment = createCategoryFragment(title);
                }
                else if(StoreModel.class.equals(extra))
                {
                    fragment = createListFragment(title, subtitle);
                }

                // Null when the extra is null or matches none of the classes.
                return fragment;
            }
        };
    }

    public Fragment createDetailFragment(String id)
    {
        Fragment fragment = IssueDetailFragment.newInstance(id);
        // A retained fragment keeps its instance across activity re-creation instead of being
        // rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public Fragment createIssueListFragment(String titleId)
    {
        Fragment fragment = TitleDetailFragment.newInstance(titleId);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public Fragment createCategoryFragment(String categoryId)
    {
        Fragment fragment = CategoryDetailFragment.newInstance(categoryId);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * fieldFilter may be null and is passed to the fragment unchanged.
     */
    public Fragment createListFragment(String storeElementModelId, @Nullable String fieldFilter)
    {
        Fragment fragment = StoreModelFragment.newInstance(storeElementModelId, fieldFilter);
        fragment.setRetainInstance(true);
        return fragment;
    }
}
