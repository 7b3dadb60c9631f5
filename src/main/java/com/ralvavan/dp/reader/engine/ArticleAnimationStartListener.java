/*
 * When a spread animation starts, shows the target article and page in the article pager and then
 * moves the reader view's current position there, by page or by article alone; nothing happens
 * without an article pager.
 */
package com.ralvavan.dp.reader.engine;

import android.view.animation.Animation;

import com.ralvavan.dp.reader.widget.pager.SpreadPager;

class ArticleAnimationStartListener extends ReaderView.SpreadAnimationListener {

	protected final ReaderView readerView;
	protected final int articleIndex;
	protected final int pageIndex;

	ArticleAnimationStartListener(ReaderView readerView,SpreadPager pager, int articleIndex,
			int pageIndex) {
		readerView.super(pager);
		this.readerView = readerView;
		this.articleIndex = articleIndex;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		if (readerView.articlePager != null) {
			readerView.articlePager.showPageAndChild(articleIndex, pageIndex);
			// set the right index :
			if(pageIndex!=-1){
				// A pageIndex of -1 means no particular page, so the reader view moves to the
				// article only; any other value jumps to that page of the article.
				readerView.goToArticlePage(articleIndex, pageIndex, false);
			}
			else {
				readerView.goToArticleInternal(articleIndex, false);	
			}
			
		}
	}
}
