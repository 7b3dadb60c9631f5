/*
 * Creates, once per instance, a bottom-stacked NavigationBarView for the glasspane and exposes it
 * to the navigation controller. createView reads the document's direction and menu bar height and
 * takes the navigation manager from the hosting ReaderActivity. It hooks that manager up as the
 * bar's click listener when it implements INavigationBarListener. Visibility is expressed as the
 * glasspane's desired group, with 10 meaning shown.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.StackLayout;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.navigation.NavigationController;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.DensityUtils;

import java.util.List;

public class DetectorBar extends Glasspane.PaneBar implements NavigationController.NavigationControl {

  @Nullable
  protected NavigationBarView navigationBarView;

  protected AVEDocument document;

  protected boolean compactMode = false;

  protected INavigationManager navigationManager;

  public DetectorBar(@NonNull Glasspane glasspane) {
    // The 10 passed here is the same group number that setVisible requests and isVisible checks.
    super(glasspane, 10, 10);
  }

  @NonNull
  @Override
  public View createView(@NonNull Context context, @Nullable String originActivityAction, @NonNull AVEDocument document, List<PageMetadata> oPages, @NonNull ReaderView readerView) {
    // Only the first call builds the view; later calls return it unchanged and ignore the new
    // context and document. The context must be a ReaderActivity or the cast throws.
    if (navigationBarView == null) {
      compactMode = document.isRightToLeft();
      this.document = document;
      // Must be assigned before the anonymous bar is constructed, since its instance initializer
      // reads this field to attach the listener.
      this.navigationManager = ((ReaderActivity) context).getNavigationManager();
      navigationBarView = new NavigationBarView(context, document.isRightToLeft()) {
        {
          if (navigationManager instanceof INavigationBarListener) {
            setBarListener((INavigationBarListener) navigationManager);
          }
        }

        @Override
        protected void onAttachedToWindow() {
          // Replaces the direct parent's attach handling with the inherited
          // superclassOnAttachedToWindow.
          super.superclassOnAttachedToWindow();
        }
      };

      // bar height in dp, 44 when the document does not define one
      int heightToContainTab = DensityUtils.dpToPx(document.getMenuBar() != null ? document.getMenuBar().getBarHeight() : 44);
      // Full width and stacked at the bottom, with the height given as an EXACTLY measure spec
      // over the pixel value. For example, a menu bar height of 50 gives dpToPx(50) pixels.
      navigationBarView.setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              View.MeasureSpec.makeMeasureSpec(heightToContainTab, View.MeasureSpec.EXACTLY), StackLayout.StackLayoutParams.StackSide.BOTTOM));
    }
    return navigationBarView;
  }

  @NonNull
  @Override
  public View getView2() {
    return navigationBarView;
  }

  @Override
  public void setListener(INavigationBarListener listener) {
    // Before createView there is no view to hold the listener, so it is logged as an error and
    // dropped.
    if (navigationBarView != null) {
      navigationBarView.setBarListener(listener);
    } else {
      Log.e("DetectorBar", "Navigation bar not initialized (null)");
    }
  }

  @Override
  public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {

  }

  @Override
  public View getView() {
    return navigationBarView;
  }

  @Override
  public void setVisible(boolean visible) {
    // Hiding asks for group -1 instead of 10, so isVisible then reports false.
    getGlasspane().setDesiredGroup(visible ? 10 : -1);
  }

  @Override
  public boolean isVisible() {
    return getGlasspane().getDesiredGroupID() == 10;
  }

  @Override
  public void setItemEnabled(int itemId, boolean enabled) {


  }

  @Override
  public void hide() {

  }

}
