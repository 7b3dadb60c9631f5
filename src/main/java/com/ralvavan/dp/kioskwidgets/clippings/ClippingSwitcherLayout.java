/*
 * Shows the clipping folders as two ClippingGridLayouts inside a ViewSwitcher: child 0 lists the
 * root directory and child 1 lists the currently selected directory. The switch between them uses
 * a 350 ms fade in and out. selectDirectory decides which grid is shown and what the second grid
 * lists, based on which directory was picked. The grids report clicks to gridListener. This class
 * also implements that listener, sending directory clicks to selectDirectory and clip clicks to
 * actionHandler. Styling and sizing setters are applied to both grids, so they look the same
 * whichever one is shown.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.kioskwidgets.download.AbstractIssueDownloader;

/**
 * Manages a pair of {@link ClippingGridLayout } and animates the switch between them.
 * 
 */
public class ClippingSwitcherLayout extends RelativeLayout implements ClippingGridLayout.OnClippingGridLayoutListener
{

	protected ClippingGridLayout mainGridLayout;
	protected ClippingGridLayout directoryGridLayout;

	protected ViewSwitcher viewSwitcher;

	protected ViewGroup.LayoutParams mainLayoutParams;
	protected ViewGroup.LayoutParams directoryLayoutParams;
	protected RelativeLayout.LayoutParams switcherLayoutParams;

	protected AccelerateInterpolator fadeOutInterpolator;
	protected AccelerateInterpolator fadeInInterpolator;

	protected Animation fadeOutAnimation;
	protected Animation fadeInAnimation;

	protected AbstractIssueDownloader actionHandler;

	protected ClippingGridLayout.OnClippingGridLayoutListener gridListener;
	protected ClippingManager dataSource;
	protected ClippingDirectory mainDirectory;
	/**
	 * Starts equal to mainDirectory and is changed only by selectDirectory, when a directory other
	 * than the current or root one is picked.
	 */
	protected ClippingDirectory currentDirectory;

	public ClippingSwitcherLayout(Context context, ClippingManager dataSource, ClippingGridLayout.OnClippingGridLayoutListener listener)
	{
		super(context);

		gridListener = listener;
		this.dataSource = dataSource;

		// Both directories must be set before createViews, because each grid is built with its
		// directory. The later steps also depend on order: listeners and views need the grids, and
		// applyAnimations needs the animations.
		mainDirectory = this.dataSource.getRootDirectory();
		currentDirectory = mainDirectory;

		createViews();
		createLayoutParams();
		createAnimations();
		applyGridListeners();
		addViews();
		applyAnimations();
	}

	protected void createViews()
	{
		mainGridLayout = new ClippingGridLayout(getContext(), mainDirectory, dataSource);

		// currentDirectory still equals mainDirectory here, so this grid first lists the root.
		directoryGridLayout = new ClippingGridLayout(getContext(), currentDirectory, dataSource);

		viewSwitcher = new ViewSwitcher(this.getContext());
	}

	protected void createLayoutParams()
	{
		mainLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		directoryLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		switcherLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	public void applyGridListeners()
	{
		mainGridLayout.setOnClippingGridLayoutListener(gridListener);
		directoryGridLayout.setOnClippingGridLayoutListener(gridListener);
	}

	protected void addViews()
	{
		// Add all sub-views.
		viewSwitcher.addView(mainGridLayout, mainLayoutParams);
		// The order of addView fixes the child indices: main is 0 and the directory grid is 1,
		// which isMainShowing and the show methods rely on.
		viewSwitcher.addView(directoryGridLayout, directoryLayoutParams);

		addView(viewSwitcher, switcherLayoutParams);
	}

	protected void createAnimations()
	{
		fadeOutInterpolator = new AccelerateInterpolator();
		fadeInInterpolator = new AccelerateInterpolator();

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(350);
		fadeOutAnimation.setInterpolator(fadeOutInterpolator);

		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(350);
		fadeInAnimation.setInterpolator(fadeInInterpolator);
	}

	protected void applyAnimations()
	{
		viewSwitcher.setInAnimation(fadeInAnimation);
		viewSwitcher.setOutAnimation(fadeOutAnimation);
	}

	public boolean isMainShowing()
	{
		// Index 0 is the root grid added first in addViews.
		return viewSwitcher.getDisplayedChild() == 0;
	}

	public void showMain()
	{
		// Switches only when the other child is displayed, so the fade plays only on a real
		// change.
		if (!isMainShowing())
			viewSwitcher.setDisplayedChild(0);
	}

	public void showDirectory()
	{
		if (isMainShowing())
			viewSwitcher.setDisplayedChild(1);
	}

	public void selectDirectory(ClippingDirectory clippingDirectory)
	{

		// Picking the current or the root directory does not change currentDirectory; it only
		// toggles the view.
		if (clippingDirectory.equals(currentDirectory) || clippingDirectory.equals(mainDirectory))
		{

			if (isMainShowing())
			{
				// From the root view, this reopens the last selected directory. Before any other
				// selection that is the root itself.
				directoryGridLayout.setClippingDirectory(currentDirectory);
				showDirectory();
			}
			else
			{
				// In the directory view, only picking the root goes back to the main grid; picking
				// the current directory again does nothing.
				if (clippingDirectory.equals(mainDirectory))
					showMain();
			}

		}
		else
		{

			// Any other directory becomes current and is shown in the second grid, whichever grid
			// was displayed.
			currentDirectory = clippingDirectory;
			directoryGridLayout.setClippingDirectory(currentDirectory);

			showDirectory();
		}
	}

	/* OnClippingGridLayoutListener */

	@Override
	public void onDirectoryClicked(ClippingDirectory clippingDirectory)
	{
		// Reached only if this layout was passed in as the grids' listener, because
		// applyGridListeners installs gridListener on them.
		selectDirectory(clippingDirectory);
	}

	@Override
	public void onClipClicked(ClippingClip clippingClip)
	{
		actionHandler.findIssue(clippingClip.getIssueId());
		// Looks up the issue by the clip's issueId and passes the clip's index map so the opened
		// issue can be positioned.
		actionHandler.openOrDownload(null, this, actionHandler.findIssue(clippingClip.getIssueId()), clippingClip.toMap());
	}

	@Override
	public void onActionModeStarted(ActionMode mode)
	{
	}

	public void releaseGrids()
	{
		// Delegates to the main grid's showCreateFolderDialog, if that grid exists.
		if ( mainGridLayout != null)
			mainGridLayout.showCreateFolderDialog();
	}
	public ClippingGridLayout.OnClippingGridLayoutListener getOnClippingGridLayoutListener()
	{
		return gridListener;
	}

	public void setOnClippingGridLayoutListener(ClippingGridLayout.OnClippingGridLayoutListener gridListener)
	{
		// Reinstalls the new listener on both grids right away. Assigning the field alone would
		// not reach them.
		this.gridListener = gridListener;
		applyGridListeners();
	}

	public void setGridItemWidth(int width)
	{
		mainGridLayout.setGridItemWidth(width);
		directoryGridLayout.setGridItemWidth(width);
	}

	public void setBestGridItemWidth(int width)
	{
		mainGridLayout.setBestGridItemWidth(width);
		directoryGridLayout.setBestGridItemWidth(width);
	}

	public void setGridItemHeight(int height)
	{
		mainGridLayout.setGridItemHeight(height);
		directoryGridLayout.setGridItemHeight(height);
	}

	public void setOnInitClippingItemListener(ClippingAdapter.OnInitClippingItemListener listener)
	{

		mainGridLayout.setOnInitClippingItemListener(listener);
		directoryGridLayout.setOnInitClippingItemListener(listener);

	}

	public void setMainDirectoryTextHelperResource(int maindirectoryTeHelperRessource)
	{
		mainGridLayout.setMainDirectoryTextHelperRessource(maindirectoryTeHelperRessource);
		directoryGridLayout.setMainDirectoryTextHelperRessource(maindirectoryTeHelperRessource);
	}

	public void setDirectoryTextHelperResource(int directoryTeHelperRessource)
	{
		mainGridLayout.setDirectoryTextHelperRessource(directoryTeHelperRessource);
		directoryGridLayout.setDirectoryTextHelperRessource(directoryTeHelperRessource);
	}

	public void setMainDirectoryTextHelperColor(int maindirectoryTeHelperColor)
	{
		mainGridLayout.setMainDirectoryTextHelperColor(maindirectoryTeHelperColor);
		directoryGridLayout.setMainDirectoryTextHelperColor(maindirectoryTeHelperColor);
	}

	public void setDirectoryTextHelperColor(int directoryTeHelperColor)
	{
		mainGridLayout.setDirectoryTextHelperColor(directoryTeHelperColor);
		directoryGridLayout.setDirectoryTextHelperColor(directoryTeHelperColor);
	}

	public void setHeaderTextColor(int color)
	{
		mainGridLayout.setHeaderTextColor(color);
		directoryGridLayout.setHeaderTextColor(color);
	}

}
