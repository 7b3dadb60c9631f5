/*
 * On spread animation start, asks the article pager to show the stored article and page; unlike
 * ArticleAnimationStartListener it leaves the reader view's current index untouched, and it does
 * nothing without an article pager.
 */
package com.ralvavan.dp.reader.engine;

import android.view.animation.Animation;

import com.ralvavan.dp.reader.widget.pager.SpreadPager;

class PageShowStartListener extends ReaderView.SpreadAnimationListener {

	protected final ReaderView readerView;
	protected final int articleIndex;
	protected final int pageIndex;

	PageShowStartListener(ReaderView readerView,SpreadPager spreadPager, int articleIndex,
			int pageIndex) {
		readerView.super(spreadPager);
		this.readerView = readerView;
		this.articleIndex = articleIndex;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		if (readerView.articlePager != null) {
			readerView.articlePager.showPageAndChild(articleIndex, pageIndex);
		}
	}

}
