/*
 * Builds a tap toggle added to the reader view, with an open icon stacked over a close icon, that
 * slides by the host's menu bar height. A tap while the open icon shows calls hide, which restores
 * the reader UI, disables reflow styling and leaves the button lowered showing the close icon.
 * Otherwise show hides the reader UI and raises the button back. The container starts GONE until
 * setVisible(true).
 */
package com.ralvavan.dp.reader.reflow;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.DisplayStateType;

import es.rba.historianationalgeographic.android.R;

/**
 * Class which is in charge to display a small bar button to toggle the menu of the reader activity for the reflow mode.
 */
public class ReflowBrowserBar
{
	private ReaderActivity readerActivity;
	private ReaderView readerContainer;
	private ReflowManager reflowManager;
	/**
	 * Taken once from the reflow manager at construction; its menu bar height is read again on
	 * every slide.
	 */
	private BrowserBarHost host;
	
	private ImageView openIcon;
	private ImageView closeIcon;
	private TranslateAnimation slideAnimation;
	private FrameLayout barContainer;
	
	public ReflowBrowserBar(ReaderActivity readerActivity, ReaderView readerView, ReflowManager reflowManager)
	{
		this.readerActivity = readerActivity;
		this.readerContainer = readerView;
		this.reflowManager = reflowManager;
		this.host = reflowManager.getListener();
		
		buildViews();
	}

	private void buildViews()
	{
		openIcon = new ImageView(readerActivity);
		openIcon.setImageResource(R.drawable.afdpreader_reflow_open_browser_bar);
		openIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		openIcon.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,Gravity.NO_GRAVITY));
		
		closeIcon = new ImageView(readerActivity);
		closeIcon.setImageResource(R.drawable.afdpreader_reflow_close_browser_bar);
		closeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeIcon.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,Gravity.NO_GRAVITY));
		// Both icons fill the same container, and which one is visible decides what the next tap
		// does.
		closeIcon.setVisibility(View.INVISIBLE);
		
		barContainer = new FrameLayout(readerActivity);
		FrameLayout.LayoutParams layoutReflowImgparam =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.NO_GRAVITY);

		layoutReflowImgparam.setMargins(20, 0, 0, 0);
		barContainer.setLayoutParams(layoutReflowImgparam);
		
		barContainer.addView(openIcon);
		barContainer.addView(closeIcon);
		
		barContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// isShown is true only while the container is visible too, so the toggle follows
				// both the icon swap and setVisible.
				if (openIcon.isShown()) {
					hide(DisplayStateType.REMOVED);
				} else {
					show(DisplayStateType.ADDING);
				}
			}
		});
		
		barContainer.setVisibility(View.GONE);

		readerContainer.addView(barContainer);
	}
	
	public void show(DisplayStateType displayStateType)
	{
		// Only ADDING hides the reader UI; other states just replay the slide up.
		if (displayStateType == DisplayStateType.ADDING) {
			host.setReaderUIVisibility(false);
		}
		if (barContainer != null) {
			
			// The translation only moves the drawing; the margin change when it ends is what
			// actually places the container, e.g. with a 48 px bar it slides up 48 px and the top
			// margin goes from 48 to 0.
			slideAnimation = new TranslateAnimation(0, 0, 0 , -host.getMenuBarHeight());
			slideAnimation.setDuration(100);
			slideAnimation.setFillEnabled(true);
			barContainer.startAnimation(slideAnimation);
			
			// getAnimation returns the slide just started, so this end listener belongs to it.
			barContainer.getAnimation().setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) barContainer.getLayoutParams();
					params.setMargins(20, 0, 0, 0);
					barContainer.setLayoutParams(params);
					closeIcon.setVisibility(View.INVISIBLE);
					openIcon.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	public void hide(DisplayStateType displayStateType) {
		if (barContainer != null) {
			host.setReaderUIVisibility(true);
			reflowManager.setStyleEnabled(false);
			
			// Mirror of show: slides down by the menu bar height, then sets the top margin to that
			// height and swaps in the close icon.
			slideAnimation = new TranslateAnimation(0, 0, 0 , host.getMenuBarHeight());
			slideAnimation.setDuration(100);
			slideAnimation.setFillEnabled(true);

			barContainer.startAnimation(slideAnimation);
			
			barContainer.getAnimation().setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) barContainer.getLayoutParams();
						params.setMargins(20, (host.getMenuBarHeight()), 0, 0);
						barContainer.setLayoutParams(params);
						openIcon.setVisibility(View.INVISIBLE);
						closeIcon.setVisibility(View.VISIBLE);
					}
			});
		}
	}
	
	/**
	 * Only container visibility changes; icons and margins from the last show or hide are kept.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			barContainer.setVisibility(View.VISIBLE);
		} else {
			barContainer.setVisibility(View.GONE);
		}
	}
	
	public interface BrowserBarHost
	{
		void setReaderUIVisibility(boolean visible);
		int getMenuBarHeight();
	}
}
