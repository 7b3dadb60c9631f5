/*
 * Shows the annotations of one page in a swipeable list and keeps that list in step with an
 * AnnotationManager. The manager and page must be set before onCreate, which loads the annotations
 * and registers a change listener that onDestroy removes; the theme must be set before the view is
 * built and before the options menu is prepared. onCreateView fills the list, the listener adds,
 * removes or appends rows as the manager reports changes, and swipes ask the manager to remove the
 * annotation. The host activity receives a row's annotation through onUndoDisplayed.
 */
package com.ralvavan.dp.reader.glasspane.annotationview;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.glasspane.annotationview.quickannotation.AnnotationItemView2;
import com.ralvavan.dp.reader.glasspane.annotationview.quickannotation.QuickAnnotationListView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.RecyclerItem;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the annotations of a page.
 */
public class AnnotationListFragment extends Fragment implements SwipeUndoControllerInterface {

    /**
     * The host activity must implement this, or onAttach fails.
     */
    public interface OnAnnotationClickListener {
        public void onAnnotationClicked(IAnnotation annotation);
    }

    public static AnnotationListFragment newInstance() {
        return new AnnotationListFragment();
    }


    protected QuickAnnotationListView listView;

    private AnnotationManager annotationManager;

    private Page page;

    /**
     * Reloaded in onCreateView, so the rows shown reflect the manager at view creation rather than
     * at onCreate.
     */
    private List<IAnnotation> annotations;

    private UserInterfaceService.Theme theme;

    private OnAnnotationClickListener listener;

    /**
     * Shared by the swipe handlers and the Deleted branch of the listener: each of them stores an
     * annotation it has not just seen and clears the field when the same annotation comes again,
     * so a second event for one annotation does no work.
     */
    private IAnnotation selectedAnnotation;

    /**
     * Rows built here carry view type 100, the same type used in onCreateView.
     */
    AnnotationManager.AnnotationListener annotationListener = new AnnotationManager.AnnotationListener() {

        @Override
        public void onLoaded() {

        }

        @Override
        public void onAnnotationChanged(final IAnnotation annotation, AnnotationManager.ChangeType changeType) {
            // Bookmarks never enter this list; New rows are added, Deleted rows removed, and any
            // other change type appends the row.
            if (annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
                final RecyclerItem recyclerItem = new RecyclerItem<>(annotation.getId(), annotation, 100);
                if (changeType == AnnotationManager.ChangeType.New) {
                    listView.addItem(recyclerItem);
                } else if (changeType == AnnotationManager.ChangeType.Deleted) {
                    // Example: after a swipe stores annotation A, a Deleted event for A clears the
                    // field and leaves the row alone; a Deleted event for B stores B and removes
                    // B's row.
                    if (selectedAnnotation == null || !(annotation.equals(selectedAnnotation))) {
                        selectedAnnotation = annotation;
                        listView.removeItem(recyclerItem);
                    } else {
                        selectedAnnotation = null;
                    }
                } else {
                    listView.appendItem(recyclerItem);
                }
            }
        }
    };

    /**
     * Only titled annotations other than bookmarks at the page's locations are loaded; this needs
     * annotationManager and page to be set.
     */
    private List<IAnnotation> loadAnnotations() {
        // Throws a NullPointerException if setAnnotationManager or setPage was not called first.
        return annotationManager.getTitledBookmarks(page.getLocationArray());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        annotations = loadAnnotations();
        // Registering here pairs with the removal in onDestroy.
        annotationManager.addListener(annotationListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_annotation, container, false);
        listView = (QuickAnnotationListView) rootView.findViewById(R.id.list_notes_annotations);
        listView.setReaderTheme(theme);
        listView.setSwipeUndoController(this);
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));

        annotations = loadAnnotations();
        // With nothing to add, onDataChanged is still called so the list can update its empty
        // state.
        if (annotations != null && annotations.size() > 0) {
            List<RecyclerItem> items = new ArrayList<>();
            for (IAnnotation annotation: annotations) {
                items.add(new RecyclerItem(annotation.getId(), annotation, 100));
            }
            listView.addItems(items);
        } else {
            listView.onDataChanged();
        }
        return rootView;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the only check that the host implements the click interface; a failing
            // cast is rethrown as a ClassCastException naming the activity.
            listener = (OnAnnotationClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is not kept; onUndoDisplayed must not run while
        // detached, since it calls the listener without a null check.
        listener = null;
    }

    public void setAnnotationManager(AnnotationManager annotationManager) {
        this.annotationManager = annotationManager;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    @Override
    public void onValidated(View view) {

    }

    @Override
    public void onUndone(View view) {

    }

    @Override
    public void onUndoDisplayed(View view) {
        // The view is cast to AnnotationItemView2 and its bound annotation is handed to the host
        // listener.
        AnnotationItemView2 annotationItemView = (AnnotationItemView2) view;
        final IAnnotation annotation = annotationItemView.getData();
        listener.onAnnotationClicked(annotation);
    }

    @Override
    public boolean canSwipeLeft(int position) {
        return true;
    }

    @Override
    public boolean canSwipeRight(int position) {
        return true;
    }

    @Override
    public void onSwipedLeft(RecyclerView recyclerView, View item) {
        AnnotationItemView2 annotationItemView = (AnnotationItemView2) item;
        IAnnotation annotation = annotationItemView.getData();
        // The row is not removed here; only the manager is asked to remove the annotation.
        if (selectedAnnotation == null || !(annotation.equals(selectedAnnotation))) {
            selectedAnnotation = annotation;
            annotationManager.removeAnnotation(annotation);
        } else {
            selectedAnnotation = null;
        }
    }

    @Override
    public void onSwipedRight(RecyclerView recyclerView, View item) {
        AnnotationItemView2 annotationItemView = (AnnotationItemView2) item;
        IAnnotation annotation = annotationItemView.getData();
        if (selectedAnnotation == null || !(annotation.equals(selectedAnnotation))) {
            selectedAnnotation = annotation;
            annotationManager.removeAnnotation(annotation);
        } else {
            selectedAnnotation = null;
        }
    }

    public void setTheme(UserInterfaceService.Theme theme) {
        this.theme = theme;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_annotations, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_create);
        // Tints the create action's icon with the theme's text color; SRC_ATOP keeps the icon's
        // shape and replaces its colors. Needs setTheme before the menu is prepared.
        item.getIcon().setColorFilter(this.theme.getTextColor(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so the manager stops calling into this
        // fragment and its list view.
        annotationManager.removeListener(annotationListener);
    }

}
