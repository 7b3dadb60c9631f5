/*
 * Binds a QuickActionView to an AnnotationManager and the ReaderView. Annotation loads and changes
 * update the view's note count and bookmark state and flash it. The view's button callbacks open
 * the notes screen or toggle the current page's bookmark. It also answers two EventBus interfaces:
 * one opens notes on an annotation picked in a PDF selection, the other shows or hides the view.
 * All listeners are registered in the constructor and must be released with dispose.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.widget.Toast;

import com.ralvavan.dp.reader.annotations.AnnotationJsonHelper;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionController;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.score.ScoreRepository;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.util.PageLabelUtils;
import com.ralvavan.events.EventBus;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class AnnotationActionController
{

    private AVEReaderContext readerContext;
    private AnnotationManager annotationManager;
    private QuickActionView view;
    private ReaderView reader;

    /**
     * Size of the last non-null annotation list for the current page, written as a side effect of
     * fetchPageAnnotations; zero until the first fetch.
     */
    private int noteCount;
    private AVEDocument document;

    AnnotationManager.AnnotationListener annotationListener = new AnnotationManager.AnnotationListener()
    {
        @Override
        public void onLoaded()
        {
            // A missing page or list shows zero notes; the bookmark check is skipped when there is
            // no current page.
            List<IAnnotation> annots = fetchPageAnnotations();
            view.setNumberOfNotes(annots != null ? annots.size() : 0);

            if (reader.getCurrentPage() != null)
                view.setBookmarked(annotationManager.hasBookmark(reader.getCurrentPage().getPositionLocation()));
            view.flash();
        }

        @Override
        public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType)
        {
            // Non-bookmark changes refresh the count only when the page list is available;
            // bookmark changes re-read the page's bookmark state instead. Either path flashes the
            // view.
            List<IAnnotation> annots = fetchPageAnnotations();
            if (annots != null && annotation.getType() != AnnotationTypeEnum.BOOKMARK)
            {
                view.setNumberOfNotes(annots.size());
                view.flash();
            }
            else if (annotation.getType() == AnnotationTypeEnum.BOOKMARK)
            {
                view.setBookmarked(annotationManager.hasBookmark(reader.getCurrentPage().getPositionLocation()));
                view.flash();
            }

            // -1 means no toast. Only notes being added or deleted produce one; other change types
            // and annotation types stay silent.
            int message = -1;

            if (annotation.getType() == AnnotationTypeEnum.NOTE)
            {
                if (changeType == AnnotationManager.ChangeType.Deleted)
                    message = R.string.note_deleted;
                else if (changeType == AnnotationManager.ChangeType.New)
                    message = R.string.note_added;
            }

            if (message != -1)
                Toast.makeText(reader.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    };

    QuickActionView.NoteActionListener actionListener = new QuickActionView.NoteActionListener()
    {

        @Override
        public void onShowNotes()
        {
            // Opens on tab 0 when the last fetch found no annotations, otherwise on tab 1; a page
            // with two annotations, for example, opens tab 1.
            int tabIndex = noteCount == 0 ? 0 : 1;
            NotesActivity.start(readerContext, annotationManager, reader.getCurrentPage(), tabIndex, null,
                    AnnotationJsonHelper.getPageInfoJson(reader));
        }


        @Override
        public void onCreateNote()
        {
            // Opens on tab 0 with no annotation preselected.
            NotesActivity.start(readerContext, annotationManager, reader.getCurrentPage(), 0, null,
                    AnnotationJsonHelper.getPageInfoJson(reader));
        }

        @Override
        public void onBookmarkToggled()
        {
            // Hands every location of the current page to PageLabelUtils, which handles the
            // bookmark toggle.
            PageLabelUtils.addAnnotationForLocations(annotationManager, reader.getCurrentPage().getLocations(), readerContext, reader);
        }

        // Configuration refreshes from the view need no action here.
        @Override
        public void onRefresh()
        {

        }
    };
    SelectionController.AnnotationFilter pdfAnnotationListener = new SelectionController.AnnotationFilter()
    {
        // Every annotation passed in opens the notes screen on it and is reported as accepted.
        @Override
        public boolean accept(IAnnotation annotation)
        {
            NotesActivity.start(readerContext, annotationManager, reader.getCurrentPage(), 0, annotation,
                    AnnotationJsonHelper.getPageInfoJson(reader));
            return true;
        }
    };

    VisibilityListener visibilityListener = new VisibilityListener()
    {
        @Override
        public void onVisibilityChanged(boolean visible)
        {
            // Showing also flashes, so the view appears right away instead of staying faded out.
            if (visible)
            {
                view.show();
                view.flash();
            }
            else
            {
                view.hide();
            }
        }
    };


    /**
     * Flashes once at creation. The view is hidden from the start when ScoreRepository reports
     * itself unavailable, but the listeners are still registered, so a later visibility event can
     * show it.
     */
    public AnnotationActionController(AVEReaderContext readerContext, AnnotationManager annotationManager, ReaderView reader, QuickActionView view)
    {

        this.readerContext = readerContext;
        this.view = view;
        this.reader = reader;
        this.annotationManager = annotationManager;
        this.view.flash();

        this.document = reader.getAveDocument();

        if (!ScoreRepository.getInstance().isAvailable())
        {
            this.view.hide();
        }

        this.annotationManager.addListener(annotationListener);
        this.view.addListener(actionListener);

        EventBus.getInstance().register(SelectionController.AnnotationFilter.class, pdfAnnotationListener);

        EventBus.getInstance().register(VisibilityListener.class, visibilityListener);

    }

    /**
     * Returns null when there is no reader or current page, or when the manager has no list for
     * the page's position.
     */
    private List<IAnnotation> fetchPageAnnotations()
    {

        List<IAnnotation> annots = null;

        if (reader != null && reader.getCurrentPage() != null)
        {
            annots = annotationManager.getAnnotations(reader.getCurrentPage().getPositionLocation());
            if (annots != null)
            {
                noteCount = annots.size();
            }
        }

        return annots;
    }

    public AnnotationManager getAnnotationManager()
    {
        return annotationManager;
    }

    /**
     * Opens the notes screen on the annotation.
     */
    public void openAnnotation(IAnnotation annotation)
    {
        NotesActivity.start(readerContext, annotationManager, reader.getCurrentPage(), 0, annotation,
                AnnotationJsonHelper.getPageInfoJson(reader));
    }

    /**
     * Removes exactly the four registrations made in the constructor, so the manager and the bus
     * stop calling into this controller and its view.
     */
    public void dispose()
    {
        annotationManager.removeListener(annotationListener);
        view.removeListener(actionListener);
        EventBus.getInstance().unregister(SelectionController.AnnotationFilter.class, pdfAnnotationListener);
        EventBus.getInstance().unregister(VisibilityListener.class, visibilityListener);
    }

    /**
     * Delivered through the EventBus: true shows and flashes the view, false hides it.
     */
    public interface VisibilityListener
    {
        void onVisibilityChanged(boolean visible);
    }
}
