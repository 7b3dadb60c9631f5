/*
 * Overrides the navigation fragment creators of DefaultFragmentFactory so that issue, title,
 * category and list screens open this app's fragments. Each method builds the fragment through its
 * static factory with the given id and marks it retained, so the same instance survives activity
 * recreation, such as a rotation, instead of being rebuilt.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatenextgen.detail.category.CategoryDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.issue.IssueDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.title.TitleDetailFragment;
import com.ralvavan.afdptemplatenextgen.pager.StoreModelFragment;
import com.ralvavan.storekit.util.navigation.DefaultFragmentFactory;

public class NextGenFragmentFactory extends DefaultFragmentFactory
{
    @Override
    public Fragment createDetailFragment(String issueId)
    {
        Fragment detailFragment = IssueDetailFragment.newInstance3(issueId);
        detailFragment.setRetainInstance(true);
        return detailFragment;
    }

    @Override
    public Fragment createIssueListFragment(String titleId)
    {
        Fragment titleFragment = TitleDetailFragment.newInstance4(titleId);
        titleFragment.setRetainInstance(true);
        return titleFragment;
    }

    @Override
    public Fragment createCategoryFragment(String categoryId)
    {
        Fragment catFragement = CategoryDetailFragment.newInstance(categoryId);
        catFragement.setRetainInstance(true);
        return catFragement;
    }

    @Override
    public Fragment createListFragment(String id, @Nullable String displayName)
    {
        // Returns this package's StoreModelFragment, which also sends screen views and reacts to
        // tab visibility. displayName may be null.
        Fragment fragment = StoreModelFragment.newInstanceForModel(id, displayName);
        fragment.setRetainInstance(true);
        return fragment;
    }
}
