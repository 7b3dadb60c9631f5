/*
 * Mirrors the reader model's annotations as SDK data items and passes their changes on to
 * registered data listeners. The constructor takes the annotation source from the reader view's
 * document, or from the activity's document when there is no reader view. It subscribes to that
 * source and loads the existing annotations at once if the source is already loaded. Each model
 * change becomes an AnnotationItem, is applied to a shared item set and is broadcast on the UI
 * thread. release detaches this object from the source.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.CollectionsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

class AnnotationManager implements ReaderDataSource {
    /**
     * Listeners are read when each posted runnable runs on the UI thread, so the list as it stands
     * at that moment is the one notified.
     */
    protected Collection<DataListener> listeners = new ArrayList<>();
    /**
     * Holds all current items; membership follows the wrapped annotation's equals and hashCode, so
     * adding an item for the same annotation twice keeps one entry.
     */
    protected HashSet<DataItem> annotationItems = new HashSet<>();

    protected com.ralvavan.dp.reader.model.annotations.AnnotationManager.AnnotationListener annotationObserver = new com.ralvavan.dp.reader.model.annotations.AnnotationManager.AnnotationListener() {
        @Override
        public void onLoaded() {
            loadAnnotations();
        }

        @Override
        public void onAnnotationChanged(final IAnnotation annotation, com.ralvavan.dp.reader.model.annotations.AnnotationManager.ChangeType changeType) {
            // A fresh item is built for every change type, deletions included, so listeners
            // receive a newly converted location and file rather than the stored instance.
            final AnnotationItem item = createItem(annotation);
            switch (changeType) {
                case New:
                    AnnotationManager.this.annotationItems.add(item);
                    AnnotationManager.this.notifyAnnotationAdded(item);
                    break;
                case Updated:
                    // The stored item is found by title, which is the annotation id, not by
                    // equals.
                    DataItem existing = CollectionsUtils.find(AnnotationManager.this.annotationItems, new CollectionsUtils.Predicate<DataItem>() {
                        @Override
                        public boolean apply(DataItem candidate) {
                            return item.getTitle().equals(candidate.getTitle());
                        }
                    });
                    // Removing before adding matters: HashSet.add keeps an existing equal element,
                    // so without the removal the stale item would remain in the set.
                    AnnotationManager.this.annotationItems.remove(existing);
                    AnnotationManager.this.annotationItems.add(item);
                    AnnotationManager.this.notifyAnnotationUpdated(item);
                    break;
                case Deleted:
                    existing = CollectionsUtils.find(AnnotationManager.this.annotationItems, new CollectionsUtils.Predicate<DataItem>() {
                        @Override
                        public boolean apply(DataItem candidate) {
                            return item.getTitle().equals(candidate.getTitle());
                        }
                    });
                    AnnotationManager.this.annotationItems.remove(existing);
                    AnnotationManager.this.notifyAnnotationDeleted(item);
                    break;
            }
        }
    };
    protected ReaderActivity activity;
    protected AVEDocument document;
    protected ReaderView engine;
    protected com.ralvavan.dp.reader.model.annotations.AnnotationManager annotationsSource;

    /**
     * The reader view and the document must come from the same place: with a reader view both come
     * from its document, otherwise both come from the activity's document.
     */
    AnnotationManager(ReaderActivity activity) {
        this.activity = activity;
        this.engine = activity.getReaderView();
        if (this.engine != null) {
            this.annotationsSource = this.engine.getAveDocument().getAnnotationManager();
            this.document = this.engine.getAveDocument();
        } else {
            this.annotationsSource = activity.getDocument().getAnnotationManager();
            this.document = activity.getDocument();
        }
        // Subscribing before the isLoaded check means a load that finishes afterwards still
        // arrives through onLoaded; if both paths run, the set absorbs the repeated items.
        this.annotationsSource.addListener(this.annotationObserver);
        if (this.annotationsSource.isLoaded())
            loadAnnotations();
    }

    private AnnotationItem createItem(IAnnotation annotation) {
        com.ralvavan.dp.reader.model.locations.Location2 location = annotation.getLocation();
        Location sdkLocation = LocationConverter.toLocation(location);
        File file = this.document.getFileForLocation(activity, location);
        return new AnnotationItem(annotation, sdkLocation, file);
    }

    /**
     * Adds to the existing set without clearing it, then sends listeners a read-only view of the
     * whole set.
     */
    private void loadAnnotations() {
        for (IAnnotation annotation : this.annotationsSource.getAnnotations()) {
            annotationItems.add(createItem(annotation));
        }
        // The view is live, so listeners see the set's content at the time the posted runnable
        // runs, along with any later changes.
        notifyAllAnnotations(Collections.unmodifiableCollection(annotationItems));
    }

    @NonNull @Override
    public Collection<DataItem> getItems(@NonNull final String id) {
        // Keeps only items whose location identifier equals id and wraps the result read-only.
        return Collections.unmodifiableCollection(CollectionsUtils.filter(annotationItems, new CollectionsUtils.Predicate<DataItem>() {
            @Override
            public boolean apply(DataItem item) {
                return id.equals(item.getLocation().getIdentifier());
            }
        }));
    }

    @Override
    public void addListener(@NonNull DataListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull DataListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void release() {
        this.listeners.clear();
        // Clearing the listeners first means runnables already posted to the UI thread iterate an
        // empty list and notify no one.
        this.annotationsSource.removeListener(annotationObserver);
    }

    public void notifyAllAnnotations(final Collection<DataItem> items) {
        // runOnUiThread runs the block at once when called on the UI thread and otherwise posts
        // it, so model callbacks from other threads still reach listeners on the UI thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : listeners) {
                    listener.onItemsLoaded(items);
                }
            }
        });
    }

    public void notifyAnnotationAdded(final DataItem item) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : listeners) {
                    listener.onItemAdded(item);
                }
            }
        });
    }

    public void notifyAnnotationUpdated(final DataItem item) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : listeners) {
                    listener.onItemUpdated(item);
                }
            }
        });
    }

    public void notifyAnnotationDeleted(final DataItem item) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : listeners) {
                    listener.onItemRemoved(item);
                }
            }
        });
    }

    static class AnnotationItem implements DataItem {
        IAnnotation annotation;
        Location location;
        File file;

        AnnotationItem(IAnnotation annotation, Location location, File file) {
            this.annotation = annotation;
            this.location = location;
            this.file = file;
        }

        @Override
        public int getId() {
            // Maps the annotation type to the numeric id that AnnotationUtils.typeName reads back,
            // e.g. BOOKMARK gives 4 and then "Bookmark". NONE gives 0, which typeName reports as
            // "Unknown".
            switch (annotation.getType()) {
                case NONE:
                    return 0;
                case HIGHLIGHT:
                    return 1;
                case UNDERLINE:
                    return 2;
                case CROSS_OUT:
                    return 3;
                case BOOKMARK:
                    return 4;
                case NOTE:
                    return 5;
                case RECT:
                    return 6;
                default:
                    throw new UnsupportedOperationException("Unknown type " + annotation.getType());
            }
        }

        @NonNull @Override
        public String getTitle() {
            return this.annotation.getId();
        }

        @NonNull @Override
        public Location getLocation() {
            return this.location;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and the hash both delegate to the wrapped annotation, so location and file
            // play no part in set membership.
            return o != null && o instanceof AnnotationItem &&
                    annotation.equals(((AnnotationItem) o).annotation);
        }

        @Override
        public int hashCode() {
            return this.annotation.hashCode();
        }
    }
}
