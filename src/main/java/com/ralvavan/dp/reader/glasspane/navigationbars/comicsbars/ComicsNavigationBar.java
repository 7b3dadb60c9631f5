/*
 * Pane bar for group 11 that hosts a ComicsView starting at zero alpha. It hides or shows the
 * view's content on activation changes and forwards enable requests for items 3 and 4 to the
 * view's previous and next flags. createView must run before setListener, getView, setItemEnabled
 * or onActivationChanged, because each of them dereferences the view. In onStateChanged, a
 * non-null options argument sets activated and asks the Glasspane to adopt the desired group, or
 * clears it and resyncs.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars.comicsbars;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.StackLayout;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.navigation.NavigationController;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation bar for comics.
 */
public class ComicsNavigationBar extends Glasspane.PaneBar implements NavigationController.NavigationControl {

    private ComicsView comicsView;

    public ComicsNavigationBar(@NonNull Glasspane glasspane) {
        // The literal 11 appears here and again in setVisible, so the two must stay in step; the
        // group list holds 0 and 12.
        super(glasspane, 11, 11, createGroupList());
    }

    private static List<Integer> createGroupList() {
        List<Integer> groupList = new ArrayList<>();
        groupList.add(0);
        groupList.add(12);
        return groupList;
    }

    @Override
    public @NonNull View createView(@NonNull Context context, @Nullable String readerUid, @NonNull AVEDocument document, List<PageMetadata> pages, @NonNull ReaderView disposable) {
        comicsView = (ComicsView) LayoutInflater.from(context).inflate(R.layout.afdpreader_comics_layout, disposable, false);
        // The final false starts this view at alpha 0, unlike the detector bar, which starts at
        // full alpha.
        comicsView.setup(context, document.getSettings().getTransitionType() != DocumentSettings.TransitionType.NONE, false);
        comicsView.setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, StackLayout.StackLayoutParams.StackSide.CONTENT));
        return comicsView;
    }

    @Override
    public @NonNull View getView2() {
        return comicsView;
    }

    @Override
    public void onStateChanged(boolean rendered, boolean immediately, @Nullable Object options) {
        super.onStateChanged(rendered, immediately, options);
        // With null options only the PaneBar handling runs and activated stays unchanged.
        if (options != null) {
            if (rendered) {
                activated = true;
                getGlasspane().setDesiredGroup(feature);
            } else {
                activated = false;
                getGlasspane().syncDesiredGroup();
            }
        }
    }

    @Override
    public void setListener(INavigationBarListener listener) {
        comicsView.setNavigationListener(listener);
    }

    @Override
    public View getView() {
        return comicsView;
    }

    @Override
    public void setItemEnabled(int item, boolean enabled) {
        // Item 3 goes to the view's previous flag and item 4 to its next flag; any other item
        // number is ignored. ComicsView checks these flags when its tap regions fire.
        switch (item) {
            case 3:
                comicsView.setEnabledPrevious(enabled);
                break;
            case 4:
                comicsView.setEnabledNext(enabled);
                break;
        }
    }


    @Override
    public void setVisible(boolean visible) {
        // Uses group 11 and a new non-null Object as options, passing the current isVisible as the
        // old state.
        getGlasspane().applyGroupState(11, isVisible(), visible, true, new Object());
    }

    @Override
    public boolean isVisible() {
        // A null activated counts as hidden.
        return activated != null && activated;
    }

    @Override
    public void hide() {
    }

    @Override
    public void onActivationChanged(boolean rendered) {
        // Content stays hidden while rendered or while group 12 is current
        if (rendered || getGlasspane().getCurrentGroup() == 12) {
            // setContentVisible changes only alpha, so the hidden view keeps its size and its
            // place in the layout.
            comicsView.setContentVisible(false);
        } else {
            comicsView.setContentVisible(true);
        }
    }

    @Override
    public void onFullscreenChanged(boolean enabled) {

    }

    @Override
    public void onVisibilityChanged2(boolean shown) {

    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
    }
}
