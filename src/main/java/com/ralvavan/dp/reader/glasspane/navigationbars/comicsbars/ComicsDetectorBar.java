/*
 * Pane bar that hosts a ComicsView over the reader content, with the content shown from the start
 * and its visibility tracked in the inherited activated flag. createView inflates and configures
 * the view, and it must run before setListener, getView or onActivationChanged, because each of
 * them dereferences the view. In onStateChanged, a non-null options argument sets or clears
 * activated and asks the Glasspane to adopt the desired group or to resync it. setVisible forwards
 * to applyGroupState with group 10, and any scroll clears activated.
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

public class ComicsDetectorBar extends Glasspane.PaneBar implements NavigationController.NavigationControl {

    private ComicsView comicsView;

    public ComicsDetectorBar(@NonNull Glasspane glasspane) {
        // The two 10s and the group list of 0 and 12 go to PaneBar, and setVisible uses the same
        // literal 10, so these values must change together.
        super(glasspane, 10, 10, createGroupList());
    }

    /**
     * Builds a new mutable list holding 0 and 12 on every call.
     */
    private static List<Integer> createGroupList() {
        List<Integer> groupList = new ArrayList<>();
        groupList.add(0);
        groupList.add(12);
        return groupList;
    }

    @Override
    public @NonNull View createView(@NonNull Context context, @Nullable String readerUid, @NonNull AVEDocument document, List<PageMetadata> pages, @NonNull ReaderView disposable) {
        comicsView = (ComicsView) LayoutInflater.from(context).inflate(R.layout.afdpreader_comics_layout, disposable, false);
        // Animation is requested when the document's transition type is anything other than NONE,
        // and the final true starts the view at full alpha.
        comicsView.setup(context, document.getSettings().getTransitionType() != DocumentSettings.TransitionType.NONE, true);
        // Match-parent size on StackSide.CONTENT lays the view over the whole content area of the
        // StackLayout.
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
        // Only calls that carry options change activated; with null options, only the PaneBar
        // handling runs.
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
    public void setVisible(boolean visible) {
        // Passes the current isVisible as the old state and the requested value as the new one,
        // with a new Object so the options argument is never null.
        getGlasspane().applyGroupState(10, isVisible(), visible, true, new Object());
    }

    @Override
    public boolean isVisible() {
        // activated is a nullable Boolean, and null counts as hidden.
        return activated != null && activated;
    }

    @Override
    public void hide() {
    }

    @Override
    public void onActivationChanged(boolean rendered) {
        // Ignores rendered: the detector's content is made visible on every activation change.
        comicsView.setContentVisible(true);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldL) {
        super.onScrollChanged(l, t, oldL);
        // Any scroll marks the bar inactive, so isVisible reports false until a later rendered
        // state change sets activated again.
        activated = false;
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
    }

    @Override
    public void setItemEnabled(int item, boolean enabled) {

    }
}
