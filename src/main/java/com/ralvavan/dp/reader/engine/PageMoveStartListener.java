/*
 * On spread animation start, moves the article pager to the stored page index unless no article
 * pager is set.
 */
package com.ralvavan.dp.reader.engine;

import android.view.animation.Animation;

import com.ralvavan.dp.reader.widget.pager.SpreadPager;

class PageMoveStartListener extends ReaderView.SpreadAnimationListener {
	protected final ReaderView readerView;
	protected final int pageIndex;

	PageMoveStartListener(ReaderView readerView, SpreadPager spreadPager, int pageIndex) {
		// SpreadAnimationListener is an inner class of ReaderView, so its constructor runs through
		// the enclosing reader view instance.
		readerView.super(spreadPager);
		this.readerView = readerView;
		this.pageIndex = pageIndex;

	}

	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		if (readerView.articlePager != null) {
			readerView.articlePager.moveToPage(pageIndex, false);
		}
	}
}
