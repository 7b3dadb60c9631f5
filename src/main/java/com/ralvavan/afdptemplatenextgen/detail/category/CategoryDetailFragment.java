/*
 * Subclass of the storekit category detail fragment that supplies its layout and detail view ids.
 * Each time it resumes, it sends an analytics view named "category_" plus the category name. That
 * name comes from a Category stored in the arguments when one is there. Otherwise it is resolved
 * asynchronously from the item id through the ThumbnailResolver created in onCreate.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.util.resolver.ThumbnailResolver;

import es.rba.historianationalgeographic.android.R;

import java.io.Serializable;

/**
 * Category detail fragment.
 */
public class CategoryDetailFragment extends com.ralvavan.storekit.fragment.CategoryDetailFragment
{
    protected ThumbnailResolver thumbnailResolver;

    /**
     * Only "ARG_FRAGMENT_ITEM_ID" is stored, never "ARG_FRAGMENT_ITEM", so a fragment built here
     * always takes the resolver branch in trackCategoryView.
     */
    public static CategoryDetailFragment newInstance(String itemId)
    {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_ITEM_ID", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it already exists when onResume first calls trackCategoryView.
        thumbnailResolver = new ThumbnailResolver();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        trackCategoryView();
    }

    @LayoutRes
    @Override
    protected int getLayoutResId()
    {
        return R.layout.category_detail_fragment;
    }

    @LayoutRes
    @Override
    protected int getDetailViewResId()
    {
        return R.id.category_detail_view;
    }

    private void trackCategoryView()
    {
        // A missing arguments bundle leaves item null, which sends the call to the resolver
        // branch.
        Serializable item = null;

        if (getArguments() != null)
        {
            item = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
        }

        if (item != null && item instanceof Category)
        {
            TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendView("category_" + ((Category) item).getName());
        }
        else
        {
            // The category is not in the arguments: resolve its name from the item id first
            thumbnailResolver.resolve(itemId, Category.class, new ThumbnailResolver.TextCallback()
            {
                @Override
                public void onResolved(String text)
                {
                    // In this branch the view event is sent only when the resolver calls back,
                    // using the resolved text as the name.
                    TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendView("category_" + text);
                }
            });
        }

    }
}
