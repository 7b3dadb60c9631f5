/*
 * On spread animation start, flags a queued spread animation on the reader view, records the
 * article and spread pair and shows the target page, all skipped without an article pager.
 */
package com.ralvavan.dp.reader.engine;

import android.graphics.Point;
import android.view.animation.Animation;

import com.ralvavan.dp.reader.widget.pager.SpreadPager;

class SpreadQueueStartListener extends ReaderView.SpreadAnimationListener {
	protected final ReaderView readerView;
	protected final int articleIndex;
	protected final int spreadIndex;
	protected final int pageIndex;

	SpreadQueueStartListener(ReaderView readerView,SpreadPager spreadPager, int articleIndex,
			int spreadIndex, int pageIndex) {
		readerView.super(spreadPager);
		this.readerView = readerView;
		this.articleIndex = articleIndex;
		this.spreadIndex = spreadIndex;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		if (readerView.articlePager != null) {
			readerView.spreadAnimationQueued = true;
			readerView.electedForNextAnimEnd = false;
			// The Point packs the article index as x and the spread index as y, and is stored as a
			// key with a null value.
			readerView.queuedSpreads.put(new Point(articleIndex, spreadIndex), null);
			readerView.articlePager.showPageAndChild(articleIndex, pageIndex);
		}
	}
}
