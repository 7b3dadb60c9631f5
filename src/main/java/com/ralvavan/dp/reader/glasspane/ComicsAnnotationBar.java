/*
 * Shows comic annotations one page id at a time from a PageSequenceState handed in through
 * onStateChanged, in a bar pinned to the bottom with arrows supplied by a ComicsAnnotationView. On
 * the first shown state it saves the glasspane's desired group, asks for group 12 and renders. A
 * later state whose current page id is null, or equals the one last shown, closes the bar again,
 * either by fading the view out or by restoring the saved group. In a locked sequence the arrows
 * work in reverse, and forward moves need an attached translation. Any scroll ends the session
 * through refreshState.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Annotation bar used for comics
 */
public class ComicsAnnotationBar extends Glasspane.PaneBar implements
        ComicsAnnotationView.OnArrowClickListener {

    private ComicsAnnotationView annotationView;
    private Animation fadeOutAnimation;
    /**
     * Set from the state in onStateChanged and cleared on close and in refreshState;
     * showAnnotation and the arrow handlers read it, so they depend on a state having been
     * received.
     */
    private PageSequenceState annotations;
    /**
     * Group the glasspane wanted before this bar asked for 12. The value -1 means none was saved,
     * and on close that leads to a fade-out instead of a group switch.
     */
    private int savedGroupId = -1;
    /**
     * Page id rendered last. A state that arrives with this same current page id closes the bar
     * instead of rendering again.
     */
    private String lastAnnotationId;

    public ComicsAnnotationBar(@NonNull Glasspane glasspane) {
        super(glasspane, 12, 12, createGroupList());
    }

    @NonNull
    private static List<Integer> createGroupList() {
        List<Integer> groupList = new ArrayList<>();
        groupList.add(0);
        groupList.add(10);
        groupList.add(11);
        groupList.add(20);
        return groupList;
    }

    @NonNull
    @Override
    public View createView(@NonNull Context context, @Nullable String description,
                           @NonNull AVEDocument avEDocument, List<PageMetadata> list,
                           @NonNull ReaderView readerView) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // The reader view is passed only so layout params can be resolved; attachToRoot false
        // leaves adding the view to the caller.
        annotationView = (ComicsAnnotationView) inflater.inflate(
                R.layout.afdpreader_comics_annotation_layout, readerView,
                false);
        // Replaces the inflated params so the stack layout pins the bar to its bottom edge at full
        // width.
        annotationView.setLayoutParams(
                new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        StackLayout.StackLayoutParams.StackSide.BOTTOM));

        annotationView.addListener(this);

        fadeOutAnimation = AnimationUtils
                .loadAnimation(context, R.anim.afdpreader_simple_fadeout);
        // The view is made GONE only when the fade ends, so the fade stays visible. A close that
        // switches groups never starts this animation.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                annotationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starts inactive, so the first shown state in onStateChanged takes the activation branch.
        activated = false;

        return annotationView;
    }

    @NonNull
    @Override
    public View getView2() {
        return annotationView;
    }

    @Override
    public void onStateChanged(boolean shown, boolean shownHasChanged, @Nullable Object state) {
        super.onStateChanged(shown, shownHasChanged, state);

        // A null state leaves this bar as it was, apart from the base class handling.
        if (state != null) {
            annotations = (PageSequenceState) state;

            if (!activated && shown) {
                lastAnnotationId = null;
                activated = true;

                // Saves the group only when it is not already 12, so activating while 12 is wanted
                // does not save 12 as the group to return to.
                if (getGlasspane().getDesiredGroupID() != 12)
                    savedGroupId = getGlasspane().getDesiredGroupID();

                getGlasspane().setDesiredGroup(12);

                showAnnotation();
            } else {
                // Closes when the state has no current page or names the page already shown. For
                // example, with lastAnnotationId "p3", a current id of "p3" closes the bar, while
                // "p4" falls through and renders p4.
                if (activated && (annotations.getCurrentPageId() == null || (lastAnnotationId != null && lastAnnotationId.equals(annotations.getCurrentPageId())))) {
                    activated = false;

                    // Fades out when the glasspane already shows the saved group or none was
                    // saved. Otherwise it asks for the saved group instead of fading.
                    if (savedGroupId == getGlasspane().getCurrentGroup() || savedGroupId == -1) {
                        annotationView.startAnimation(fadeOutAnimation);
                    } else {
                        getGlasspane().setDesiredGroup(savedGroupId);
                    }

                    // Clears all session state so the next shown state activates afresh.
                    lastAnnotationId = null;
                    savedGroupId = -1;
                    annotations = null;
                    return;
                }

                if (shown) {
                    showAnnotation();
                }
            }
        }
    }

    private void showAnnotation() {
        // The index is 1-based: a current id at position 2 of getPageIds gives 3. An id missing
        // from the list gives indexOf -1 and so 0, which setAnnotation does not show on the dot.
        annotations.setIndex(annotations.getPageIds().indexOf(annotations.getCurrentPageId()) + 1);

        annotationView.setAnnotation(annotations);

        // Locked, the arrow roles are swapped: the first page disables the right arrow instead of
        // the left.
        if (annotations.isFirstPage(annotations.getCurrentPageId())) {
            if (annotations.isLocked()) {
                annotationView.setNextEnabled(false);
            } else {
                annotationView.setPreviousEnabled(false);
            }
        } else {
            if (annotations.isLocked()) {
                annotationView.setNextEnabled(true);
            } else {
                annotationView.setPreviousEnabled(true);
            }
        }

        // Runs after the first-page test, so a one-page sequence ends with both arrows disabled in
        // either mode.
        if (annotations.isLastPage(annotations.getCurrentPageId())) {
            if (annotations.isLocked()) {
                annotationView.setPreviousEnabled(false);
            } else {
                annotationView.setNextEnabled(false);
            }
        } else {
            if (annotations.isLocked()) {
                annotationView.setPreviousEnabled(true);
            } else {
                annotationView.setNextEnabled(true);
            }
        }

        // Recorded last, so the close test in onStateChanged compares against the page now on
        // screen.
        lastAnnotationId = annotations.getCurrentPageId();
    }

    @Override
    public void onPrevious() {
        String pageId = null;

        // Locked, the left arrow moves to the next page, and only while a translation is attached.
        // Unlocked, it moves back and stops at the first page.
        if (annotations.isLocked()) {
            if (!annotations.isLastPage(annotations.getCurrentPageId())) {
                if (annotations.getTranslation() != null) {
                    pageId = annotations.getNextPageId();
                }
            }
        } else {
            if (!annotations.isFirstPage(annotations.getCurrentPageId())) {
                pageId = annotations.getPreviousPageId();
            }
        }

        if (pageId != null) {
            annotations.setCurrentPageId(pageId);

            showAnnotation();

            // The translation hears of the new page only after the bar has re-rendered it.
            if (annotations.getTranslation() != null) {
                annotations.getTranslation().onPageIdChanged(pageId);
            }
        }
    }

    @Override
    public void onNext() {
        String pageId = null;

        // Mirror of onPrevious: locked, the right arrow moves back, and only with a translation
        // attached.
        if (annotations.isLocked()) {
            if (!annotations.isFirstPage(annotations.getCurrentPageId())) {
                if (annotations.getTranslation() != null) {
                    pageId = annotations.getPreviousPageId();
                }
            }
        } else {
            if (!annotations.isLastPage(annotations.getCurrentPageId())) {
                pageId = annotations.getNextPageId();
            }
        }

        if (pageId != null) {
            annotations.setCurrentPageId(pageId);

            showAnnotation();

            if (annotations.getTranslation() != null) {
                annotations.getTranslation().onPageIdChanged(pageId);
            }
        }
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
    }

    @Override
    public void onVisibilityChanged2(boolean shown) {
    }

    @Override
    public void onActivationChanged(boolean enabled) {
    }

    @Override
    public void onScrollChanged(int oldScrollX, int scrollX, int scrollY) {
        super.onScrollChanged(oldScrollX, scrollX, scrollY);

        // Any scroll ends the annotation session through refreshState.
        refreshState();
    }

    @Override
    public void refreshState() {
        super.refreshState();

        if (annotations != null) {
            // The current page id is cleared before the translation is told null, so both agree
            // that no annotation is selected.
            annotations.setCurrentPageId((String) null);
            activated = false;
            lastAnnotationId = null;
            savedGroupId = -1;

            if (annotations.getTranslation() != null) {
                annotations.getTranslation().onPageIdChanged(null);
            }

            annotations = null;
        }
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
    }

    @Override
    public void release() {
        super.release();

        if (annotationView != null) {
            // Unregisters so arrow clicks no longer reach this bar after release.
            annotationView.removeListener(this);
        }
    }
}
