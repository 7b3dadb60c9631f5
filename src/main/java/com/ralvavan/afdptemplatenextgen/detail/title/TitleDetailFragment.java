/*
 * Shows one title's detail through the base store fragment, using this app's layout and detail
 * view id. It sends an analytics view on each resume, named "title_" plus either the name of a
 * Title found in the arguments or text resolved asynchronously from itemId.
 */
package com.ralvavan.afdptemplatenextgen.detail.title;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.util.resolver.ThumbnailResolver;

import es.rba.historianationalgeographic.android.R;

import java.io.Serializable;

public class TitleDetailFragment extends com.ralvavan.storekit.fragment.TitleDetailFragment {
    protected ThumbnailResolver itemLoader;

    /**
     * Only the id is stored, under "ARG_FRAGMENT_ITEM_ID". trackView finds no "ARG_FRAGMENT_ITEM"
     * for a fragment made here and falls back to the resolver.
     */
    public static TitleDetailFragment newInstance4(String id) {
        TitleDetailFragment fragment = new TitleDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_ITEM_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before trackView first runs from onResume.
        itemLoader = new ThumbnailResolver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen sends another view.
        trackView();
    }

    @Override
    protected
    @LayoutRes
    int getLayoutResId() {
        return R.layout.title_detail_fragment;
    }

    @Override
    protected
    @IdRes
    int getDetailViewResId() {
        return R.id.title_detail_view;
    }

    private void trackView() {
        Serializable itemSerializable = null;
        if (getArguments() != null) {
            itemSerializable = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
        }

        // Example: a Title named "N" sends "title_N".
        if (itemSerializable != null && itemSerializable instanceof Title) {
            TemplateApplication.getTemplateInstance()
                    .getFactory().getAnalytics().sendView("title_" + ((Title) itemSerializable).getName());
        } else {
            // The id is resolved as a Title, and the view is sent only when the callback delivers
            // the text.
            itemLoader.resolve(itemId, Title.class, new ThumbnailResolver.TextCallback() {
                @Override
                public void onResolved(String text) {
                    TemplateApplication.getTemplateInstance()
                            .getFactory().getAnalytics().sendView("title_" + text);
                }
            });
        }
    }
}
