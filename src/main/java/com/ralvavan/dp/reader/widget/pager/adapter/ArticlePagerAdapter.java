/*
 * Supplies one LayoutPagerArticle view per article of an AVEDocument to a Pager, reusing a view
 * when the pager hands one back. The navigation and layout listeners are passed only into newly
 * built views, so they must be set before the first getView call that creates a view. getView
 * compares each position with the pager's pending or current screen to decide whether the article
 * opens at its end. getPage maps an index to the article's current page for the transition logic
 * in PagerAdapter.
 */
package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerArticle;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerEventListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class ArticlePagerAdapter extends PagerAdapter {

    private static String logTag = "PagerAdapterArticle";
    private PagerEventListener navigation;
    private PagerLayout.PagerLayoutListener layoutListener;
    private AVEDocument document;

    public ArticlePagerAdapter(AVEDocument document) {
        super();
        this.document = document;
    }

    public void setNavigation(PagerEventListener navigation) {
        this.navigation = navigation;
    }

    public void setLayoutListener(PagerLayout.PagerLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public int getCount() {
        return document.getArticles().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the document or its article list is missing, or
        // when the position is at or past the end.
        if (document != null && document.getArticles() != null && position < document.getArticles().size()) {
            return document.getArticles().get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutPagerArticle layoutPagerArticle;
        if (convertView == null) {
            layoutPagerArticle = new LayoutPagerArticle(parent.getContext(), document, navigation, layoutListener);
        } else {
            // A recycled view keeps the document and listeners it was built with; only its index,
            // start side and article are reset below.
            layoutPagerArticle = (LayoutPagerArticle) convertView;
        }
        layoutPagerArticle.setPagerIndex(position);
        Article article = document.getArticles().get(position);
        // The parent must be a Pager, or this cast throws ClassCastException.
        Pager pager = (Pager) parent;
        int nextScreenIndex = pager.getNextScreenIndex();
        // -1 means no screen change is pending, so the current page becomes the reference.
        if (nextScreenIndex == -1) {
            nextScreenIndex = pager.getCurrentPage();
        }
        // Example with reference screen 3: position 4 gives 1 >= 0, so true; position 3 gives
        // true; position 2 gives -1, so false.
        boolean isComingFromEnd = ((position - nextScreenIndex) >= 0);
        layoutPagerArticle.setStartAtEnd(isComingFromEnd);
        layoutPagerArticle.setArticle(article);
        return layoutPagerArticle;
    }

    @Override
    public Page getPage(Context context, int pageIndex) {
        Article article = (Article) getItem(pageIndex);
        // Null when getItem finds no article, which the transition code in PagerAdapter checks
        // for.
        return (article != null) ? article.getCurrentPage(context) : null;
    }

}
