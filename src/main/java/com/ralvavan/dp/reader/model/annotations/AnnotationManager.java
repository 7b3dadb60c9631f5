/*
 * Keeps one user's annotations for an issue and reader in an in-memory collection, which is loaded
 * in the background from the annotation repository and read back as bookmark, note and
 * per-location lists. The collection field stays null until a load finishes, so before then the
 * list readers return empty lists and updateAnnotation does nothing. Changes go into that
 * collection first and are then persisted on a background task together with a reference cache
 * row. Registered listeners hear about each change and each finished load. Timestamps come from
 * getCurrentTimestamp, which adds an offset learned from a network date check.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvavan.dp.reader.model.annotations.payload.ExtrasHolder;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.dao.ObjectCriteria;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Generic Annotation storage management class
 */
public class AnnotationManager {
    /**
     * Used by syncAnnotations to post the reload.
     */
    protected Handler handler = SafeHandler.getInstance().createHandler();
    protected Context context;
    protected String readerId;
    protected String issueId = "";
    protected String userId = "";
    /**
     * Milliseconds added to device time in getCurrentTimestamp. It stays 0 unless the network
     * check in the constructor reports a difference of more than ten minutes.
     */
    protected long dateOffset = 0;
    protected ExtrasHolder storage;
    protected RepositoryProvider repositories;
    /**
     * Copy-on-write, so the notify loops iterate a snapshot and a listener may add or remove
     * listeners while it is being notified.
     */
    protected CopyOnWriteArrayList<AnnotationListener> listeners = new CopyOnWriteArrayList<AnnotationListener>();
    protected String packageName;
    protected AnnotationSyncManager syncHelper;
    /**
     * Built once in the constructor from the article, spread and page values, and passed with the
     * queries in getTitledBookmarks and getAllBookmarks.
     */
    protected com.googlecode.cqengine.d.b.d<IAnnotation> defaultQuery;

    public AnnotationManager(Context context, ExtrasHolder storage, String issueId,
            String userId,
            String readerId,
            RepositoryProvider repositories,
            boolean Descending) {
        this.context = context;
        this.storage = storage;
        this.repositories = repositories;
        // Null or empty ids become "", so they can be passed as query parameters and compared in
        // loadAnnotations.
        this.userId = TextUtils.isEmpty(userId) ? "" : userId;
        this.issueId = TextUtils.isEmpty(issueId) ? "" : issueId;
        this.readerId = TextUtils.isEmpty(readerId) ? "" : readerId;
        packageName = context.getApplicationContext().getPackageName();

        listeners = new CopyOnWriteArrayList<AnnotationListener>();
        // Without storage there is no sync helper, and syncAnnotations does nothing.
        if (storage != null)
            syncHelper = new AnnotationSyncManager(context, storage);

        // The Descending flag only changes which call wraps the page value. Article and spread are
        // wrapped the same way in both cases.
        defaultQuery = com.googlecode.cqengine.d.b_2.a(
                com.googlecode.cqengine.d.b_2.b(AnnotationColumns.articleAttribute),
                com.googlecode.cqengine.d.b_2.b(AnnotationColumns.spreadAttribute),
                (!Descending ? com.googlecode.cqengine.d.b_2.b(AnnotationColumns.pageAttribute) : com.googlecode.cqengine.d.b_2
                        .c(AnnotationColumns.pageAttribute)));

        DeviceUtils.getNetworkDateDifferenceAsync(new DeviceUtils.OnCheckDateDifferenceListener() {
            @Override
            public void onDateDifferenceChecked(long diffTime) {
                // A result of -1 is ignored, and so is any difference of ten minutes (600000 ms)
                // or less. For example, a reported 900000 becomes dateOffset and makes every later
                // timestamp 900000 ms larger, while 300000 leaves the offset at 0.
                if (diffTime != -1 && Math.abs(diffTime) > 10 * 60 * 1000) {
                    dateOffset = diffTime;
                    Toast.makeText(
                            AnnotationManager.this.context,
                            R.string.annot_date_innacurate_please_enable_automatic_date,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Starts the first background load, so isLoaded stays false until onResultReady runs.
        reload();
    }

    /**
     * True once any load has completed, even a load that found no rows.
     */
    public boolean isLoaded() {
        if (annotations != null)
            return true;
        else
            return false;
    }

    protected void reload() {
        loadAnnotations(readerId);
    }

    /**
     * Null until the first load completes, and replaced as a whole by each later load.
     */
    private com.googlecode.cqengine.b_2<IAnnotation> annotations;
    /**
     * The pending load, or null once its result has been delivered. loadAnnotations compares
     * against it before starting another.
     */
    protected AnnotationLoadTask loadTask;

    /**
     * Builds a fresh collection off the main thread and installs it in onPostExecute.
     */
    public class AnnotationLoadTask extends AsyncTask {
        String[] args;
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because loadAnnotations passes a String[] to execute, and that array
            // becomes the params array itself.
            return queryAnnotations((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResultReady((com.googlecode.cqengine.b_2<IAnnotation>) result);
        }

        protected com.googlecode.cqengine.b_2<IAnnotation> queryAnnotations(String... args) {
            // Kept so loadAnnotations can compare requests and onResultReady can read the
            // requested reader id.
            this.args = args;

            com.googlecode.cqengine.b_2<IAnnotation> collection = com.googlecode.cqengine.a_2.a();
            collection.a(com.googlecode.cqengine.index.b.a_2.a(
                    AnnotationColumns.typeAttribute,
                    AnnotationColumns.pathAttribute));
            collection.a(com.googlecode.cqengine.index.d.a_2.a(AnnotationColumns.idAttribute));

            // With an empty issue id nothing is queried and an empty collection is returned, which
            // still counts as loaded.
            if (!TextUtils.isEmpty(issueId)) {
                collection.addAll(repositories.getAnnotationRepository().find(new ObjectCriteria() {

                    @Override
                    public String getStringConditions() {

                        // The three placeholders take args in order: issue id, user id, reader id.
                        // Rows flagged deleted are left out, so soft-deleted annotations do not
                        // come back on reload.
                        return "ref_id=? " + "and user_id=? "
                                + "and deleted=0 "
                                + "and readerId=? ";
                    }

                    @Override
                    public String[] getParams() {
                        return args;
                    }
                }));
            }
            return collection;
        }

        public String[] getArgs(){
            return args;
        }
        protected void onResultReady(com.googlecode.cqengine.b_2<IAnnotation> collection) {
            annotations = collection;
            // The reader id changes to the requested one only here, after its annotations are in
            // place. Until then, getReaderId, createBookmark and createNote keep using the old id.
            readerId = getArgs()[2];
            // Clearing the task lets the next loadAnnotations call start a new load, even with the
            // same ids.
            loadTask = null;
            notifyLoaded();
        }
    }

    protected void loadAnnotations(String readerId) {
        // A new task starts unless the pending one is recorded with the same issue, user and
        // reader ids. When several tasks complete, each onResultReady replaces the collection in
        // turn.
        if (loadTask == null || !Arrays.equals(loadTask.getArgs(), new String[]{issueId, userId, readerId})){
            loadTask = new AnnotationLoadTask();
            loadTask.execute(new String[]{issueId, userId, readerId});
        }
    }

    public void addListener(AnnotationListener listener) {
        // Adding the same listener twice has no effect.
        if (listeners != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(AnnotationListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    private void notifyChanged(IAnnotation annotation, ChangeType reason) {
        for (AnnotationListener listener : listeners)
            listener.onAnnotationChanged(annotation, reason);
    }

    private void notifyLoaded() {
        for (AnnotationListener listener : listeners)
            listener.onLoaded();
    }

    /**
     * Returns the bookmarks whose id is "BOOKMARK#" plus the location text of the given locations,
     * or an empty list before loading.
     */
    @NonNull
    public List<IAnnotation> getBookmarks(@Nullable Location2... location) {
        List<IAnnotation> result = new ArrayList<IAnnotation>();
        if (annotations != null) {
            com.googlecode.cqengine.d.a_2<IAnnotation> query = null;
            if (location != null) {
                for (Location2 loc : location) {
                    // Locations with empty text add nothing. If no location has text, query stays
                    // null and only the bookmark-type query is run.
                    if (!TextUtils.isEmpty(loc.getLocationText())) {
                        // For location text "s3p2" the id looked for is "BOOKMARK#s3p2", which is
                        // the id createBookmark gives a bookmark there.
                        if (query == null)
                            query = com.googlecode.cqengine.d.b_2.a(
                                    AnnotationColumns.idAttribute,
                                    "BOOKMARK#" + loc.getLocationText());
                        else
                            query = com.googlecode.cqengine.d.b_2.b(query,
                                    com.googlecode.cqengine.d.b_2.a(
                                            AnnotationColumns.idAttribute,
                                            "BOOKMARK#" + loc.getLocationText()));
                    }
                }
            }

            com.googlecode.cqengine.d.a_2<IAnnotation> q = com.googlecode.cqengine.d.b_2.a(
                    AnnotationColumns.typeAttribute,
                    AnnotationTypeEnum.BOOKMARK.getValue());
            if (query != null)
                q = com.googlecode.cqengine.d.b_2.a(q, query);
            Iterator<IAnnotation> iterator = annotations.a(q).iterator();
            while (iterator.hasNext()) {
                IAnnotation annotation = iterator.next();
                result.add(annotation);
            }
        }
        return result;
    }

    @Nullable
    public IAnnotation getBookmark(@Nullable Location2... location) {

        // Keeps only the first entry getBookmarks returns, or null when it returns none.
        List<IAnnotation> annotations = getBookmarks(location);

        if (!annotations.isEmpty())
            return annotations.get(0);

        return null;
    }

    /**
     * @return the annotations of every type made at the location (its location text)
     */
    @NonNull
    public List<IAnnotation> getAnnotations(@NonNull Location2 location) {
        List<IAnnotation> result = new ArrayList<IAnnotation>();
        if (annotations != null) {
            // Matches on path, which createBookmark and createNote both set to the location text,
            // so bookmarks and notes at one location come back together.
            Iterator<IAnnotation> iterator = annotations.a(com.googlecode.cqengine.d.b_2.a(
                    AnnotationColumns.pathAttribute, location.getLocationText())).iterator();
            while (iterator.hasNext()) {
                result.add(iterator.next());
            }
        }
        return result;
    }

    /**
     * @return the notes made at the location
     */
    @NonNull
    public List<IAnnotation> getNotes(@NonNull Location2 location) {
        List<IAnnotation> result = new ArrayList<IAnnotation>();
        for (IAnnotation annotation : getAnnotations(location)) {
            // Filters by type in memory rather than through the query.
            if (annotation.getType() == AnnotationTypeEnum.NOTE) {
                result.add(annotation);
            }
        }
        return result;
    }

    public List<IAnnotation> getTitledBookmarks(@Nullable Location2... location) {
        List<IAnnotation> result = new ArrayList<IAnnotation>();
        com.googlecode.cqengine.d.a_2<IAnnotation> query = null;

        if (annotations != null) {
            if (location != null) {
                for (Location2 loc : location) {
                    if (!TextUtils.isEmpty(loc.getLocationText())) {
                        // Each location with text contributes two parts: its path text and the
                        // Location2 object itself, paired with pathAttribute and
                        // locationAttribute.
                        if (query == null)
                            query = com.googlecode.cqengine.d.b_2.b(com.googlecode.cqengine.d.b_2.a(
                                    AnnotationColumns.pathAttribute,
                                    loc.getLocationText()), com.googlecode.cqengine.d.b_2.a(
                                    AnnotationColumns.locationAttribute, loc));
                        else
                            query = com.googlecode.cqengine.d.b_2.b(query,
                                    com.googlecode.cqengine.d.b_2.b(com.googlecode.cqengine.d.b_2.a(
                                                    AnnotationColumns.pathAttribute, loc.getLocationText()),
                                            com.googlecode.cqengine.d.b_2.a(
                                                    AnnotationColumns.locationAttribute, loc)));
                    }
                }
            }

            // The base query pairs the bookmark type with the title attribute. The per-location
            // parts are joined on only when some location had text.
            com.googlecode.cqengine.d.a_2<IAnnotation> q = com.googlecode.cqengine.d.b_2.a(
                    com.googlecode.cqengine.d.b_2.a(
                            com.googlecode.cqengine.d.b_2.a(
                                    AnnotationColumns.typeAttribute,
                                    AnnotationTypeEnum.BOOKMARK.getValue())),
                    com.googlecode.cqengine.d.b_2.a(AnnotationColumns.titleAttribute));
            if (query != null)
                q = com.googlecode.cqengine.d.b_2.a(q, query);

            // defaultQuery is passed here as it is in getAllBookmarks, so both lists use the
            // article, spread and page values built in the constructor.
            Iterator<IAnnotation> iterator = annotations.a(q, com.googlecode.cqengine.d.b_2.a(defaultQuery)).iterator();
            while (iterator.hasNext()) {
                IAnnotation annotation = iterator.next();
                result.add(annotation);
            }
        }
        return result;
    }

    /**
     * Runs the annotation synchronization and reloads the annotations when a change was detected
     */
    public void syncAnnotations() {
        if (syncHelper != null) {
            // checkAnnotation decides whether a reload is needed, and notifyChange runs in either
            // case.
            boolean changed = syncHelper.checkAnnotation(userId, packageName);
            syncHelper.notifyChange(userId, packageName);
            if (changed)
            {
                // The reload is posted through handler rather than run here, so the load task is
                // created on the handler's thread instead of the caller's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                });
            }

        }

    }

    /**
     * Creates a new bookmark for the given locations, does not add it directly to the current
     * bookmark collection
     *
     * @param loc      the current reader location
     * @param title    the reader text content at the given location
     */
    public IAnnotation createBookmark(Location2 loc, String title, String metadata) {
        IAnnotation result = new AnnotationImpl(AnnotationTypeEnum.BOOKMARK);
        result.setPath(loc.getLocationText());
        // The id depends only on the location text, so there is at most one bookmark per text.
        // Passing another bookmark at the same text to updateAnnotation replaces the first.
        result.setId("BOOKMARK#" + loc.getLocationText());
        result.setLocationId(loc.getLocationText());
        result.setLocationType(loc.getType() + "");
        // The location's own text, when present, overrides the manager's reader id.
        result.setReaderId(TextUtils.isEmpty(loc.getText()) ? readerId : loc.getText());
        result.setModificationDate(getCurrentTimestamp());
        result.setCreationDate(getCurrentTimestamp());
        result.setIssueId(issueId);
        result.setUserId(userId);
        result.setTitle(title);
        result.setMetadata(metadata);
        return result;
    }

    /**
     * Creates a new Note for the given locations with the given title and content, does not add it
     * directly to the current annotation collection
     *
     * @param loc      the current reader location
     * @param title    the reader text content at the given location
     * @param content  the actual note content
     */
    public IAnnotation createNote(Location2 loc, String title, String content, String metadata) {
        IAnnotation result = new AnnotationImpl(AnnotationTypeEnum.NOTE);
        result.setPath(loc.getLocationText());
        result.setLocationId(loc.getLocationText());
        result.setLocationType(loc.getType() + "");
        result.setReaderId(TextUtils.isEmpty(loc.getText()) ? readerId : loc.getText());
        // Notes get a random UUID, so one location can hold several notes, and
        // getAnnotations(location) finds them all by path.
        result.setId(UUID.randomUUID().toString());
        result.setIssueId(issueId);
        result.setUserId(userId);
        result.setTitle(title);
        result.setModificationDate(getCurrentTimestamp());
        result.setCreationDate(getCurrentTimestamp());
        result.setNote(content);
        result.setMetadata(metadata);
        return result;
    }

    /**
     * Returns every bookmark with no location filter, passed with defaultQuery.
     */
    public List<IAnnotation> getAllBookmarks() {
        List<IAnnotation> result = new ArrayList<IAnnotation>();
        if (annotations != null) {
            com.googlecode.cqengine.d.a_2<IAnnotation> q = com.googlecode.cqengine.d.b_2.a(
                    com.googlecode.cqengine.d.b_2.a(
                            AnnotationColumns.typeAttribute,
                            AnnotationTypeEnum.BOOKMARK.getValue()));

            Iterator<IAnnotation> iterator = annotations.a(q, com.googlecode.cqengine.d.b_2.a(defaultQuery)).iterator();
            while (iterator.hasNext()) {
                IAnnotation annotation = iterator.next();
                result.add(annotation);
            }
        }
        return result;
    }

    /**
     * Retrieves all the IAnnotations related to the currently selected entity
     */
    public com.googlecode.cqengine.b_2<IAnnotation> getAnnotations() {
        // Returns the live collection, not a copy, and null before the first load.
        return annotations;
    }

    private void saveAnnotation(IAnnotation annotation) {
        // Persistence runs on a background task, so callers return before the write happens.
        new AsyncTask<IAnnotation, Object, Object>() {
            @Override
            protected Object doInBackground(IAnnotation... params) {
                return save(params);
            }

            protected Object save(IAnnotation... params) {
                try {
                    // Only the first argument is saved, and a null annotation writes nothing.
                    IAnnotation ia = params[0];
                    if (ia != null) {
                        // The stored modification date is device time corrected by dateOffset. The
                        // reference cache row copies the same value.
                        ia.setModificationDate(getCurrentTimestamp());

                        // The annotation row is saved first, then a reference cache row for this
                        // app, user and issue that carries the same modification date.
                        repositories.getAnnotationRepository().save(ia);

                        ReferenceCache referenceCache = new ReferenceCache();
                        referenceCache.setAppId(packageName);
                        referenceCache.setUserId(userId);
                        referenceCache.setRefId(issueId);
                        referenceCache.setModificationDate(ia.getModificationDate());

                        repositories.getReferenceCachesRepository().save(referenceCache);
                    }
                } catch (Exception e) {
                    // Failures are printed and swallowed, so the in-memory change and the listener
                    // notification stand even when nothing was persisted.
                    e.printStackTrace();
                }
                return null;
            }

        }.execute(annotation);
    }

    public IAnnotation getAnnotationById(String id) {
        // Reads the collection without a null check, so it needs isLoaded() to be true. Returns
        // null when the lookup reports no result.
        com.googlecode.cqengine.d.c.a_2 query = com.googlecode.cqengine.d.b_2.a(
                AnnotationColumns.idAttribute,
                id);

        com.googlecode.cqengine.resultset.a_2<IAnnotation> results = annotations.a(query);
        return (results.a() > 0 ? results.d() : null);
    }

    /**
     * Adds or Updates the given IAnnotation
     */
    public void updateAnnotation(IAnnotation annotation) {
        // Before loading this does nothing at all, so the annotation is neither kept nor saved.
        if (annotations != null) {
            ChangeType reason = ChangeType.Updated;
            // Lookup is by id, so an annotation with a known id replaces the stored one even when
            // it is a different object.
            IAnnotation currentIA = getAnnotationById(annotation.getId());
            if (currentIA == null) {
                reason = ChangeType.New;
                annotations.add(annotation);

            } else if (currentIA != annotation) {
                // A different object with the same id replaces the stored one. Passing the stored
                // object itself skips both steps but is still saved and reported as Updated.
                reason = ChangeType.Updated;
                annotations.remove(currentIA);
                annotations.add(annotation);

            }
            // Clearing the flag lets a previously deleted annotation be added back and saved as
            // live.
            annotation.isDeleted(false);
            // The save is started before listeners are told, and its write completes later on a
            // background thread.
            saveAnnotation(annotation);
            notifyChanged(annotation, reason);
        }
    }

    /**
     * Removes the given IAnnotation
     */
    public void removeAnnotation(IAnnotation annotation) {
        if (annotation != null) {
            removeAnnotationById(annotation.getId());
        }
    }

    /**
     * Removes an IAnnotation based on it's id
     */
    public void removeAnnotationById(@NonNull String id) {
        IAnnotation currentIA = getAnnotationById(id);
        if (currentIA != null) {
            // This is a soft delete: the annotation leaves the collection but is saved with its
            // flag set. The load query's deleted=0 condition then keeps it out of later loads.
            currentIA.isDeleted(true);
            annotations.remove(currentIA);

            // Here listeners are notified before the save starts, the reverse of the order in
            // updateAnnotation.
            notifyChanged(currentIA, ChangeType.Deleted);
            saveAnnotation(currentIA);
        }
    }

    /**
     * Removes every IAnnotation of the currently selected entity
     */
    public void removeAll() {
        if (annotations != null) {
            // Iterates over a copy because each removal changes the collection.
            for (IAnnotation annotation : new ArrayList<IAnnotation>(annotations)) {
                removeAnnotation(annotation);
            }
        }
    }

    /**
     * Toggle a bookmark with the given location and specified properties(add it to the user
     * Annotation storage if it does not exist, remove otherwise).
     *
     * @param loc      the current reader location
     * @param title    the reader text content at the given location
     */
    public void toggleBookmark(Location2 loc, String title, String metadata) {
        // In portrait only the first bookmark found at the location is removed, while in landscape
        // every one found is removed. In both cases a new bookmark is created only when none
        // exists.
        int orient = context.getApplicationContext().getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_PORTRAIT) {
            IAnnotation b = getBookmark(loc);
            if (b == null)
                updateAnnotation(createBookmark(loc, title, metadata));
            else
                removeAnnotation(b);
        } else {
            List<IAnnotation> bookmarks = getBookmarks(loc);
            if (bookmarks != null && bookmarks.size() > 0) {
                for (IAnnotation b : bookmarks) {
                    removeAnnotation(b);
                }
            } else
                updateAnnotation(createBookmark(loc, title, metadata));
        }
    }

    /**
     * Returns True if the user created a bookmark at any of the given locations
     */
    public boolean hasBookmark(Location2... location) {
        // Null or empty input gives false. Otherwise the loop stops at the first location that has
        // a bookmark.
        if (location != null) {
            for (Location2 loc : location) {
                if (getBookmark(loc) != null)
                    return true;
            }
        }
        return false;
    }

    public static enum ChangeType {
        New, Updated, Deleted
    }

    /**
     * Interface to listen for Annotation updates and collection reloads
     */
    public interface AnnotationListener {

        /**
         * Notify that the Annotation collection has loaded(or reloaded) a new Set of results from a
         * query
         */
        public void onLoaded();

        /**
         * Notify that the given Annotation has been added, updated or deleted
         */
        public void onAnnotationChanged(IAnnotation annotation, ChangeType reason);

    }

    public long getCurrentTimestamp() {
        // For example, device time 1,000,000 with a dateOffset of 900,000 gives 1,900,000. With no
        // offset the result is plain device time.
        return System.currentTimeMillis() + dateOffset;
    }

    public String getReaderId() {
        // Changes only when a load finishes (see onResultReady).
        return readerId;
    }

    public void reloadAnnotations(String readerId) {
        // Keeps the current issue and user ids and swaps only the reader id in the request.
        this.loadAnnotations(readerId);
    }

    public void clearListeners() {
        // After this, later loads and changes notify no one.
        listeners.clear();
    }
}
