package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation2;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PdfAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.StrikeOutAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.data.AnnotationStore;
import com.ralvavan.dp.reader.layoutelements.pdf.model.ContextProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.model.PageView;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;

import es.rba.historianationalgeographic.android.R;

/**
 * Controller for the pdf selections
 *
 */
public class SelectionController implements SelectionCallback,
        SelectionListener {


    /**
     * Result of the annotation filter for the current annotation
     */
    boolean noteAdded;
    /**
     * Reference to the contextual action mode currently active (if any)
     */
    private ActionMode actionMode;
    /**
     * The annotation the menu actions work on. It is replaced by a wrapped copy when the markup
     * type changes and set to null after a delete.
     */
    private MarkupAnnotation2 currentAnnotation;
    private AnnotationStyles styles;
    private PageView pageView;
    private ContextProvider contextProvider;
    private SelectionListener listener;
    private AnnotationStore annotationStore;

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.pdf_text_selection_contextual_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false only for the mode already stored in actionMode, meaning the menu is not
        // refreshed. A null or different mode gets a refresh.
        return mode == null || !mode.equals(actionMode);
    }

    /**
     * Dispatch the current annotation to the registered annotation filters.
     */
    protected void showNoteEditor() {
        // Each handled filter assigns noteAdded, so it holds the result of the last filter that
        // ran.
        EventBus.getInstance().dispatch(new EventHandler1<AnnotationFilter>(AnnotationFilter.class) {
            @Override
            public void handle(AnnotationFilter filter) {
                noteAdded = filter.accept(currentAnnotation);
            }
        });

    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        if (item.getItemId() == R.id.pdf_selection_action_bar_underline) {
            addUnderline();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_cross_out) {
            addCrossOut();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_copy) {
            copySelection();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_add_note) {
            showNoteEditor();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_blue) {
            setHighlightColor(HighlightColor.BLUE);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_green) {
            setHighlightColor(HighlightColor.GREEN);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_pink) {
            setHighlightColor(HighlightColor.PINK);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_yellow) {
            setHighlightColor(HighlightColor.YELLOW);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_delete) {
            deleteAnnotation();
        }
        // True is returned for unknown item ids as well, so every click counts as handled.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Whoever starts the mode must tag it with a MarkupAnnotation2 or leave it null; a tag of
        // another type throws ClassCastException here.
        notifyAnnotationAdded((MarkupAnnotation2) mode.getTag());


    }

    /**
     * Add an underline
     */
    public void addUnderline() {
        // update original value with new annotation
        if (!currentAnnotation.isOfType(UnderlineAnnotation.class)) {
            // An annotation that is already an underline is kept as is. The listener is told of a
            // change in both cases.
            currentAnnotation = new UnderlineAnnotation(currentAnnotation.copy(), pageView, styles.getUnderlineStyle());
        }
        listener.onAnnotationChanged();
    }

    /**
     * Add a cross out
     */
    public void addCrossOut() {
        // update original value with new annotation
        if (!currentAnnotation.isOfType(StrikeOutAnnotation.class)) {
            // Same rule as addUnderline: only a non-strike-out annotation is rewrapped, and the
            // listener is notified either way.
            currentAnnotation = new StrikeOutAnnotation(currentAnnotation.copy(), pageView, styles.getCrossOutStyle());
        }
        listener.onAnnotationChanged();
    }

    /**
     * Copy the current selection.
     */
    public void copySelection() {
        // The selection is shown on the page before the listener handles the copy. ReaderContext
        // returns a null context once its view has been collected.
        pageView.highlightSelection(contextProvider.getContext(), currentAnnotation.getSelection());

        listener.onCopyRequested();


    }

    /**
     * Set the highlight color
     *
     * @param tint the color to use
     */
    public void setHighlightColor(int tint) {
        if (!currentAnnotation.isOfType(HighlightAnnotation.class)) {
            // A copy is wrapped only when no highlight exists yet, so repeated color changes keep
            // the same highlight.
            currentAnnotation = new HighlightAnnotation(currentAnnotation.copy(), pageView, styles.getHighlightStyle());
        }
        // The tint carries its own alpha, for example 140 for BLUE or 128 for YELLOW, and it
        // replaces the Paint's whole color.
        currentAnnotation.findAnnotation(HighlightAnnotation.class).getModel().getPaint().setColor(tint);
        listener.onAnnotationChanged();
    }

    /**
     * Set the highlight color
     *
     * @param color the color to use specified as an enumeration
     */
    public void setHighlightColor(HighlightColor color) {
        switch (color) {
            case BLUE:
                setHighlightColor(AnnotationStyles.BLUE);
                break;
            case GREEN:
                setHighlightColor(AnnotationStyles.GREEN);
                break;
            case PINK:
                setHighlightColor(AnnotationStyles.PINK);
                break;
            case YELLOW:
                setHighlightColor(AnnotationStyles.YELLOW);
                break;
            // DEFAULT and NONE both end up as AnnotationStyles.DEFAULT, which is blue; NONE does
            // not remove the highlight.
            default:
                setHighlightColor(AnnotationStyles.DEFAULT);
                break;
        }
    }

    /**
     * Called to notify that an annotation has been added
     *
     * @param annotation the annotation that has been added
     */
    public void notifyAnnotationAdded(MarkupAnnotation2 annotation) {
        onAnnotationAdded(annotation);
    }

    /**
     * Delete the currently set annotation. No action if there is no annotation available
     */
    public void deleteAnnotation() {
        // Kept before the field is cleared, so the removed annotation can still be stamped, saved
        // and reported.
        MarkupAnnotation2 original = currentAnnotation;
        if (hasValidAnnotation()) {
            currentAnnotation = null;
            // A copy is saved with the new date, and listeners hear of the removal only if save
            // returns true. currentAnnotation is cleared either way.
            original.setModificationDate(System.currentTimeMillis());
            if (annotationStore.save(original.copy())) {
                onAnnotationRemoved(original);
            }
        }
    }

    @Override
    public void onCopyRequested() {
        listener.onCopyRequested();
    }

    @Override
    public void onAnnotationChanged() {
        listener.onAnnotationChanged();
    }

    @Override
    public void onAnnotationRemoved(PdfAnnotation annotation) {
        listener.onAnnotationRemoved(annotation);
    }

    @Override
    public void onAnnotationAdded(PdfAnnotation annotation) {
        listener.onAnnotationAdded(annotation);
    }


    /**
     * Check if this instance has a valid annotation available
     * @return true if this instance is valid ie has an annotation
     */
    public boolean hasValidAnnotation() {
        // An annotation whose id is null or empty counts as invalid, so deleteAnnotation does
        // nothing for it.
        return currentAnnotation != null && !TextUtils.isEmpty(currentAnnotation.copy().getId());
    }

    /**
     * Filter used to check an annotation
     */
    public interface AnnotationFilter {
        /**
         * @param annotation The annotation to check
         * @return the filter's result
         */
        boolean accept(IAnnotation annotation);
    }

}
