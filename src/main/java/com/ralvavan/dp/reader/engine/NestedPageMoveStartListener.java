/*
 * When a spread animation starts, moves the article pager to the nested page at the stored index,
 * and does nothing if the reader view has no article pager.
 */
package com.ralvavan.dp.reader.engine;

import android.view.animation.Animation;

import com.ralvavan.dp.reader.widget.pager.SpreadPager;

class NestedPageMoveStartListener extends ReaderView.SpreadAnimationListener {

	protected final ReaderView readerView;
	protected final int pageIndex;

	NestedPageMoveStartListener(ReaderView readerView, SpreadPager spreadPager, int pageIndex) {
		readerView.super(spreadPager);
		this.readerView = readerView;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		if (readerView.articlePager != null) {
			readerView.articlePager.moveToNestedPage(pageIndex, false);
		}
	}

}
