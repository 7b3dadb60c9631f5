/*
 * Bottom glasspane bar that builds a ReadingNavigationBar once and wires it to the activity's
 * navigation manager. Whether the bar is shown is tracked through the glasspane's desired group,
 * 11 when shown and -1 when hidden, rather than through the view. Its height is taken from the
 * document's menu bar height, so it matches the top bar.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.navigationbars.ReadingNavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.navigation.NavigationController;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.DensityUtils;

import java.util.List;

/**
 * Bottom glasspane bar wrapping a ReadingNavigationBar. Until createView runs the view is null,
 * so getView returns null and setListener throws.
 */
@Deprecated
public class OldReadingMotionNavBar extends Glasspane.PaneBar implements NavigationController.NavigationControl {

	// overridable elements
	protected AVEDocument document;
	protected boolean rightToLeft = false;
	protected ReadingNavigationBar navBarView;
	protected INavigationManager navigationManager;

	public OldReadingMotionNavBar(@NonNull Glasspane glasspane) {
		super(glasspane, 11, 11);
	}

	@Nullable
	@Override
	public View getView() {
		return navBarView;
	}

	@NonNull
	@Override
	public View getView2() {
		return navBarView;
	}

	@Override
	public void setListener(INavigationBarListener listener) {
		navBarView.setBarListener(listener);
	}

	@Override
	public void setVisible(boolean isVisibile) {
		// Showing selects glasspane group 11; hiding sets the desired group to -1 regardless of
		// which group was desired before.
		getGlasspane().setDesiredGroup(isVisibile ? 11 : -1);
	}

	@Override
	public void hide() {
	}

	@Override
	public void setItemEnabled(int itemTag, boolean isEnabled) {
	}

	@Override
	public boolean isVisible() {
		// True only while group 11 is the desired group; selecting any other group makes this bar
		// report itself as hidden.
		return getGlasspane().getDesiredGroupID() == 11;
	}
	@NonNull
	@Override
	public View createView(@NonNull final Context context, @Nullable final String documentID, @NonNull final AVEDocument document, List<PageMetadata> features, @NonNull final ReaderView readerView) {
		// The view is created only on the first call; repeat calls return the same view and ignore
		// their arguments.
		if(navBarView == null){
			rightToLeft = document.isRightToLeft();
			this.document = document;
			// Requires the context to be a ReaderActivity.
			navigationManager = ((ReaderActivity)context).getNavigationManager();

			navBarView = new ReadingNavigationBar(context, document.isRightToLeft()) {
				{
					// The initializer wires the navigation manager as the bar listener at
					// construction; setListener can replace it later.
					setBarListener(navigationManager);
				}
				@Override
				protected void onAttachedToWindow() {
					super.superclassOnAttachedToWindow();
				}
			};
			// Height in dp comes from the menu bar's height, or 44 without a menu bar,
			// converted to px and fixed as exact.
			int menuBarSize = document.getMenuBar() != null ? document.getMenuBar().getBarHeight() : 44;
			menuBarSize = DensityUtils.dpToPx(menuBarSize);
			// The bar is stacked at the bottom, full width, at the computed pixel height.
			navBarView.setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuBarSize, StackLayout.StackLayoutParams.StackSide.BOTTOM));
		}
		return navBarView;
	}

	@Override
	public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
	}
}
