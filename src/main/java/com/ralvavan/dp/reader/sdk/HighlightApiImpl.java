/*
 * Keeps one highlight session per reader name and relays highlight events to registered listeners.
 * getSession creates and caches a session only when the activity's metadata has a reader with that
 * author whose type index is not 2 (reflow nextgen). Each session opens a searcher suited to the
 * shared AVEDocument and forwards progress from the activity's result receiver. release closes and
 * forgets every session, so a later getSession builds a new one.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.search.DocumentSearchIndexer;
import com.ralvavan.dp.reader.engine.search.DocumentSearcher;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.widget.ReaderResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighlightApiImpl implements HighlightApi {
    protected ReaderActivity activity;
    protected ReaderView engine;
    /**
     * Chosen once at construction, from the engine when one exists, and shared by every session.
     */
    protected AVEDocument document;

    protected Map<String,HighlightSession> sessions = new HashMap<>();
    /**
     * A plain ArrayList iterated by notifyHighlight, so adding or removing listeners from inside
     * onHighlight throws ConcurrentModificationException.
     */
    protected List<HighlightListener> listeners = new ArrayList<> ();

    HighlightApiImpl(ReaderActivity activity) {
        this.activity = activity;
        this.engine = activity.getReaderView();

        if (engine != null) {
            this.document = engine.getAveDocument();
        } else {
            this.document = activity.getDocument();
        }
    }

    @Nullable
    @Override
    public HighlightHandle getSession(@NonNull String key) {
        HighlightSession session = sessions.get(key);

        // The loop stops at the first matching reader. When none matches, null is returned and
        // nothing is cached, so the next call searches again.
        if (session == null) {
            // find the first matching reader that is not reflow nextgen
            for (PageMetadata it : activity.getMetadataList()) {
                if (it.getAuthor().equals(key) && ReaderTypes.getReaderTypeIndex(it.getTitle()) != 2) {
                    session = new HighlightSession();
                    sessions.put(key, session);
                    break;
                }
            }
        }

        return session;
    }

    @Override
    public void notifyHighlight(@NonNull HighlightHandle handle,
                                @NonNull String action,
                                @Nullable List<Object> arguments) {
        // forward to listeners
        for (HighlightListener it : listeners) {
            it.onHighlight(handle,action,arguments);
        }
    }

    @Override
    public void addListener(@NonNull HighlightListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull HighlightListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void release() {
        for (HighlightSession it : sessions.values()) {
            it.close();
        }
        sessions.clear();
    }

    class HighlightSession implements HighlightHandle {
        protected ReaderResultReceiver widget;
        protected DocumentSearcher pdfSearch;
        protected DocumentSearchIndexer flowSearch;

        protected List<ProgressListener> progressListeners = new ArrayList<> ();

        HighlightSession() {
            widget = activity.getResultReceiver();

            if (widget != null) {
                // progressForwarder is a field initializer, and Java runs field initializers
                // before the constructor body, so it is already non-null here even though it is
                // declared below.
                widget.addListener(progressForwarder);
            }

            // PDF documents get a DocumentSearcher and reflowable ones a DocumentSearchIndexer.
            // Any other document is marked web-reflow ready and has its indexability recorded on
            // the document before the indexer is opened.
            if (document.isPdf()) {
                pdfSearch = new DocumentSearcher(activity, document);
                pdfSearch.open();
            } else if (document.isReflowable()) {
                flowSearch = new DocumentSearchIndexer(activity, document);
                flowSearch.open();
            } else {
                document.setWebReflowReady(true);

                flowSearch = new DocumentSearchIndexer(activity, document);
                document.setSearchIndexed(flowSearch.isIndexable());
                flowSearch.open();
            }
        }


        /**
         * Detaches the forwarder so the receiver stops reaching this session, and closes its
         * searchers.
         */
        void close() {
            // Clearing progressListeners first means any progress arriving before the forwarder is
            // detached reaches no one.
            progressListeners.clear();

            if (widget != null) {
                widget.removeListener(progressForwarder);
            }
            if (pdfSearch != null) pdfSearch.close();
            if (flowSearch != null) flowSearch.close();
        }

        /**
         * This is the single listener registered with the result receiver; it fans each progress
         * value out to this session's progressListeners.
         */
        protected ProgressListener progressForwarder = new ProgressListener() {
            @Override
            public void onProgress(float value) {
                for (ProgressListener it : progressListeners) {
                    it.onProgress(value);
                }
            }
        };
    }
}
