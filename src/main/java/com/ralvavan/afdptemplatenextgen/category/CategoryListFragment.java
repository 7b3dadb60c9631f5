package com.ralvavan.afdptemplatenextgen.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralvavan.storekit.fragment.CategoryNavigationFragment;

/**
 * The category list page of the store tabs: browses the category tree, starting at the given
 * category.
 */
public class CategoryListFragment extends CategoryNavigationFragment
{
    /**
     * @param currentCategoryId the category to open, or null for the root categories
     */
    public static Fragment newInstance(String currentCategoryId)
    {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle arguments = new Bundle();
        // Read back in onViewStateRestored under the same key.
        arguments.putString("currentCatId", currentCategoryId);
        fragment.setArguments(arguments);
        return fragment;
    }
}
