/*
 * Collects reading statistics for the current layout and sends them through one task per
 * registered stats source. Callers report page reads, links, media, events and sublayouts, and
 * these are turned into StatsPayload objects. postOperation fans each payload out to every source
 * in statSources, keyed by event type, and posts the resulting StatsTask through the TasksManager.
 * A page read is held in currentPageStat and posted only when it ends, with its duration added.
 * The two listeners keep failed sends in pendingStats and retry them after a later success, and
 * the queue can be reloaded from a serialized file at startup.
 */
package com.ralvavan.dp.reader.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventFactory;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManager;

import es.rba.historianationalgeographic.android.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class accumulate the statistics to be send and handles the sending
 * operation.
 */
public class StatsController {

    /**
     * Created by the first getInstance call; later calls return it and ignore their context until
     * release() clears it.
     */
    private static StatsController instance = null;

    private Context context;
    private static String sessionId = null;
    public static boolean enabled = true;

    /**
     * Stats sources for the current layout, keyed by StatsEvent type, so a second event of the
     * same type replaces the first; isActive() needs at least one entry.
     */
    private SparseArray<StatsEvent> statSources = new SparseArray<StatsEvent>();

    /**
     * The operation posted last for each source, keyed as statSources.
     */
    private SparseArray<StatsTask> lastOperations = new SparseArray<StatsTask>();

    private String sourceId;
    private TasksManager tasksManager;
    /**
     * Stats maps that failed to send; the constructor or loadPendingStats assigns it and never
     * leaves it null.
     */
    private ConcurrentLinkedQueue<HashMap<String, Object>> pendingStats;

    private String currentLayoutId;
    /**
     * Read or sublayout payload in progress; its date marks the start used for the "dur" value
     * when it is ended.
     */
    private StatsPayload currentPageStat;

    private CopyOnWriteArrayList<StatsLogger> listeners;

    /**
     * Singleton getter.
     */
    public static StatsController getInstance(final Context context) {
        // With no instance yet, one is built from this context and the constructor flushes any
        // stored stats at once.
        if (StatsController.instance == null) {
            StatsController.instance = new StatsController(context);
        }
        return StatsController.instance;
    }

    /**
     * Release the singleton and dependant objects
     */
    public static void release() {
        // Order matters: the current page is ended while the sources still exist, then the session
        // tasks are built from those same sources, and only afterwards is the context dropped.
        if (StatsController.instance != null) {
            // The page read last is ended and sent, as a page left for another is.
            StatsController.instance.endCurrentOperation();

            // Each source gets a task with a null payload whose onPrepare() ends its session: once
            // the operation posted last for the source (that page's read) has run, or at once.
            for (int i = 0, length = StatsController.instance.statSources.size(); i < length; i++) {
                int key = StatsController.instance.statSources.keyAt(i);
                final StatsTask task = StatsEventFactory.createTask(StatsController.instance.context, key, null,
                        StatsController.instance.statSources.get(key));
                StatsTask last = StatsController.instance.lastOperations.get(key);

                // A last operation that has not finished gets the session end chained after it, so
                // the session cannot close before the final page read has run.
                if (task != null && last != null && last.getStatus() != AsyncTask.Status.FINISHED) {
                    last.linkedTo(new Task<Boolean, SimpleProgress, Boolean>() {
                        @Override
                        protected Boolean process(Boolean sent) {
                            task.onPrepare();
                            return true;
                        }
                    });
                } else if (task != null) {
                    task.onPrepare();
                }
            }

            // Remove a reference to the context
            StatsController.instance.context = null;
        }

        // Remove the singleton
        StatsController.instance = null;
    }

    /**
     * Pending stats are loaded and flushed before the factory classes below are registered; the
     * flush uses the listener fields, which are already set because field initializers run before
     * this body.
     */
    public StatsController(Context context) {
        this.context = context;

        tasksManager = new TasksManager();
        sourceId = "";

        // Load Pending stats
        loadPendingStats();
        if (pendingStats.size() > 0) {
            flushPending();
        }

        listeners = new CopyOnWriteArrayList<StatsLogger>();

        // Each class name in the resource array is built through its no-argument constructor and
        // registered under its own getType(); a class that fails to load or cast is logged and
        // skipped, and the rest still load.
        String[] factorynames = context.getResources().getStringArray(R.array.analytics_reader_classes);
        if (factorynames != null) {
            for (String factoryClassName : factorynames) {
                try {
                    Class<?> c = Class.forName(factoryClassName);
                    StatsEventFactory factoryInstance = (StatsEventFactory) c.getConstructor().newInstance();

                    StatsEventFactory.registerType(factoryInstance.getType(), factoryInstance);
                } catch (Exception e) {
                    Log.e("ReaderActivity", "Problem loading this Analytics controller (" + factoryClassName
                            + "), did you link your app against it? (it's probably in 'com.ralvavan:afdpstats')");
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void loadPendingStats() {
        // The queue is read back from the app's private "statistics.stat" file as one serialized
        // object.
        if (context.getFileStreamPath("statistics.stat").exists()) {

            InputStream is = null;
            ObjectInputStream ois = null;

            try {

                is = context.openFileInput("statistics.stat");
                ois = new ObjectInputStream(is);
                // The unchecked cast holds only if the file was written as this same queue type; a
                // mismatch ends in a ClassCastException, which none of the catches below handle.
                pendingStats = (ConcurrentLinkedQueue<HashMap<String, Object>>) ois.readObject();

            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (StreamCorruptedException sce) {
                sce.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException logged) {
                    Log.e("DPStats", "Can not store data");
                }
            }
            // Fall back to an empty queue when the stored stats could not be read
            if (pendingStats == null) {
                pendingStats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
            }
        } else {
            // With no stored file the queue starts empty.
            pendingStats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
        }
    }

    /**
     * Both the file and the in-memory queue are dropped, so any stats not already handed to a task
     * are lost.
     */
    public void clearPendingStats() {
        context.deleteFile("statistics.stat");
        pendingStats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
    }

    /**
     * Each source builds its own task for the same payload, and that task is recorded as the
     * source's last operation, which release() waits on.
     */
    private void postOperation(StatsPayload payload) {
        for (int i = 0, length = statSources.size(); i < length; i++) {
            int key = statSources.keyAt(i);
            StatsTask operation = StatsEventFactory.createTask(context, key, payload, statSources.get(key));

            if (operation != null) {
                operation.addWeakCompleteListener(completeListener);
                operation.addWeakExceptionListener(exceptionListener);
                tasksManager.post(operation);
                lastOperations.put(key, operation);
            } else {
                Log.d("StatsController", "Can't create StatOperation from factories for: " + payload);
                // A source whose factory gives no task is skipped; the remaining sources still get
                // this payload.
                continue;
            }
        }
    }

    /**
     * Adds no referrer or issue id, unlike the link and event payloads, and when active it reads
     * the current page's key with no null check, so a page read must already be in progress.
     */
    public void trackMedia(final String name, final StatsEventType type, final long duration, final double position, final String spreadIdentifier) {
        if (isActive()) {
            StatsPayload payload = new StatsPayload();
            payload.setItemId(currentLayoutId);
            payload.setPageKey(currentPageStat.getPageKey());
            payload.setTemplate(spreadIdentifier);
            payload.setDate(new Date());
            payload.setType(type);

            HashMap<String, Object> datas = new HashMap<String, Object>();
            datas.put("dur", duration);
            datas.put("rat", position);
            datas.put("media", name);
            payload.setData(datas);
            postOperation(payload);
        }
    }

    public void trackVideo(final String name, final long duration, final double position, final String spreadIdentifier) {

        // Listeners hear of the media play even when stats are inactive, because only trackMedia
        // checks isActive().
        trackMedia(name, StatsEventType.VIDEO, duration, position, spreadIdentifier);
        notifyVideo(name, duration, position, spreadIdentifier);
    }

    public void trackPodcast(final String name, final long duration, final double position, final String spreadIdentifier) {

        trackMedia(name, StatsEventType.PODCAST, duration, position, spreadIdentifier);
        // Podcasts are reported to loggers as logTimedEventEnd, while videos go to logTimedEvent.
        notifyPodcast(name, duration, position, spreadIdentifier);
    }

    public void trackLink(final String link, final String spreadIdentifier) {
        if (isActive()) {
            StatsPayload payload = new StatsPayload();
            payload.setReferrer(sessionId);
            payload.setIssueId(sourceId);
            payload.setItemId(currentLayoutId);
            // Like trackMedia, this needs a current page when active.
            payload.setPageKey(currentPageStat.getPageKey());
            payload.setTemplate(spreadIdentifier);
            payload.setDate(new Date());
            payload.setType(StatsEventType.LINK);

            HashMap<String, Object> datas = new HashMap<String, Object>();
            datas.put("link", link);
            payload.setData(datas);
            postOperation(payload);
        }
        // Loggers are told of the link whether or not a payload was posted.
        notifyLink(link, spreadIdentifier);
    }

    public void trackEvent(final StatsEventType eventType, final String spreadIdentifier) {
        if (isActive()) {
            StatsPayload payload = new StatsPayload();

            payload.setReferrer(sessionId);
            payload.setIssueId(sourceId);
            payload.setItemId(currentLayoutId);

            // Unlike links and media, an event may be tracked with no current page; the payload
            // then has no page key.
            if (currentPageStat != null) {
                payload.setPageKey(currentPageStat.getPageKey());
            }

            payload.setTemplate(spreadIdentifier);
            payload.setDate(new Date());
            payload.setType(eventType);
            postOperation(payload);
        }
        notifyEvent(eventType, spreadIdentifier);
    }

    /**
     * Both the static enabled flag and at least one source are needed, so clearing the sources
     * turns every track call into a no-op except for the logger notifications.
     */
    public boolean isActive() {
        return (enabled && statSources != null && statSources.size() > 0);
    }

    public void setStatSource(String layout, StatsEvent statEvent) {
        // Type 0 is handled as "no source" and resets the layout instead of being stored.
        if (statEvent.getType() != 0) {

            // Current stat can be reseted and stored
            endCurrentOperation();

            // A new layout replaces all sources, while the same layout gathers them: "A" with type
            // 1 and then "A" with type 2 keeps both, but a later "B" with type 1 keeps only that
            // one.
            if (currentLayoutId == null || !currentLayoutId.equals(layout)) {
                statSources.clear();
                currentLayoutId = layout;
            }

            statSources.put(statEvent.getType(), statEvent);

        } else {
            resetLayout();
        }
    }

    public void resetLayout() {
        // The page is ended before the sources are cleared, because endCurrentOperation posts only
        // while isActive() still holds.
        endCurrentOperation();
        statSources.clear();
        currentLayoutId = null;
    }

    /**
     * Complete a read operation and post it
     */
    public void finishOperation(StatsPayload payload) {
        // The duration is always measured from currentPageStat's date, even when a different
        // payload is passed in.
        if (currentPageStat != null && payload != null && isActive()) {

            // Add time to the operation
            long end = (new Date()).getTime();
            // For example, a page started at 10:00:00.000 and finished at 10:00:05.250 gives 5250
            // milliseconds, stored under "dur".
            long time = end - currentPageStat.getDate().getTime();

            HashMap<String, Object> datas = payload.getData();
            if (datas == null) {
                datas = new HashMap<String, Object>();
                payload.setData(datas);
            }
            datas.put("dur", time);
            postOperation(payload);
        }
    }

    public void endCurrentOperation() {
        // When inactive, currentPageStat is kept rather than cleared, so it can still be ended
        // once sources return.
        if (isActive()) {
            finishOperation(currentPageStat);
            currentPageStat = null;
        }
    }

    public void flushPending() {
        if (pendingStats.size() > 0) {
            // The iterator is taken before clearPendingStats swaps in a new queue, so it walks the
            // old entries while new failures collect in the fresh queue.
            Iterator<HashMap<String, Object>> iterator = pendingStats.iterator();

            // The file is deleted here, so the retried entries live only in the tasks until the
            // listeners add any that fail back into memory.
            clearPendingStats();

            // Create and execute an operation for each pending object
            while (iterator.hasNext()) {
                HashMap<String, Object> item = iterator.next();
                StatsTask task = StatsEventFactory.createTaskFromMap(context, item);

                task.addWeakCompleteListener(completeListener);
                task.addWeakExceptionListener(exceptionListener);

                tasksManager.post(task);
            }
        }
    }

    /**
     * A content view is posted at once, with the given name as its page key and no item id, and no
     * logger is notified.
     */
    public void trackContentView(final String name) {
        if (isActive()) {
            StatsPayload payload = new StatsPayload();
            payload.setReferrer(sessionId);
            payload.setIssueId(sourceId);
            payload.setDate(new Date());
            payload.setType(StatsEventType.CONTENT_VIEW);
            payload.setPageKey(name);
            postOperation(payload);
        }
    }

    public void trackPageRead(final String pageId, final String spreadIdentifier, String pageName) {
        final String prevPageId;
        if (pageName == null) {
            pageName = "";
        }
        if (isActive()) {
            // Tracking the page already in progress again does nothing to the payload, so repeated
            // calls for one page do not split its duration.
            if (currentPageStat == null || !currentPageStat.getPageKey().equals(pageId)) {
                prevPageId = (currentPageStat != null ? currentPageStat.getPageKey() : null);

                // Ending first posts the previous page with its duration; the new page is only
                // held and waits for its own end.
                endCurrentOperation();

                StatsPayload payload = new StatsPayload();
                payload.setReferrer(sessionId);
                payload.setIssueId(sourceId);
                payload.setItemId(currentLayoutId);
                payload.setPageKey(pageId);
                payload.setTitle(pageName);
                payload.setTemplate(spreadIdentifier);
                payload.setDate(new Date());
                payload.setType(StatsEventType.READ);

                // The previous page's key is stored under "out"; the first page after a reset has
                // none.
                if (!TextUtils.isEmpty(prevPageId)) {
                    HashMap<String, Object> datas = new HashMap<String, Object>();
                    datas.put("out", prevPageId);
                    payload.setData(datas);
                }

                currentPageStat = payload;
            }
        }

        notifyPageRead(pageId, spreadIdentifier, pageName);
    }

    public void trackSublayout(final String layout) {
        // The sublayout payload replaces the current page read without posting it, and is posted
        // with a duration when it is ended; the page key comes from the current page, so one must
        // be in progress.
        if (isActive() && !TextUtils.isEmpty(layout)) {
            StatsPayload payload = new StatsPayload();
            payload.setReferrer(sessionId);
            payload.setIssueId(sourceId);
            payload.setItemId(currentLayoutId);
            payload.setPageKey(currentPageStat.getPageKey());
            payload.setTemplate(layout);
            payload.setDate(new Date());
            payload.setType(StatsEventType.SUBLAYOUT);

            currentPageStat = payload;
        }
        // Loggers receive the sublayout as a screen view even when no payload was built.
        notifyContentView(layout);

    }

    // /////////////////////////////////
    // Event Complete Listener
    // /////////////////////////////////

    /**
     * This listener receives the completion events sent by StatsTask. On
     * success it flushes the pending statistics, otherwise it stores the
     * task's statistics if they should be sent.
     */
    GenericEvent<Boolean> completeListener = new GenericEvent<Boolean>() {
        @Override
        public void performed(Object sender, EventArgs<Boolean> args) {

            // The sender is always the StatsTask that the listener was attached to in
            // postOperation or flushPending.
            StatsTask task = (StatsTask) sender;

            // A successful send is taken as a sign that sending works again, so the stored backlog
            // is retried.
            if (args.getValue()) {
                StatsController.this.flushPending();
            } else if (task.shouldSend()) {
                HashMap<String, Object> map = task.buildStatsMap();
                // The "cn" value is replaced with "offline" only when the map already has one, so
                // a stored stat records that it was not sent live.
                if (map.get("cn") != null) {
                    map.put("cn", "offline");
                }

                // The map is kept only in memory; it reaches the file only if something outside
                // this class writes the queue.
                StatsController.this.pendingStats.add(map);
            }
        }
    };

    /**
     * This listener receives the exceptions sent by StatsTask and stores the
     * task's statistics if they should be sent.
     */
    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {
        @Override
        public void performed(Object sender, EventArgs<Exception> args) {

            StatsTask task = (StatsTask) sender;

            // Unlike a failed completion, an exception stores the map without rewriting "cn".
            if (task.shouldSend()) {
                StatsController.this.pendingStats.add(task.buildStatsMap());
            }

        }
    };

    private void notifyEvent(final StatsEventType item, final String template) {
        // The listener list is copy-on-write, so loggers may be added or removed while a
        // notification loop is running.
        for (StatsLogger listener : listeners) {
            listener.logItemAction(this, item, template);
        }
    }

    private void notifyPodcast(String name, long duration, double position, String spreadIdentifier) {
        // Each logger gets the same name, duration, position and spread for a podcast end.
        for (StatsLogger listener : listeners) {
            listener.logTimedEventEnd(this, name, duration, position, spreadIdentifier);
        }
    }

    private void notifyVideo(String name, long duration, double position, String spreadIdentifier) {
        for (StatsLogger listener : listeners) {
            listener.logTimedEvent(this, name, duration, position, spreadIdentifier);
        }
    }

    private void notifyLink(String link, String spreadIdentifier) {
        for (StatsLogger listener : listeners) {
            // The link is logged as an event label tied to its spread.
            listener.logEventLabel(this, link, spreadIdentifier);
        }
    }

    private void notifyContentView(String name) {
        for (StatsLogger listener : listeners) {
            // Sublayouts reach loggers as screen names through this method.
            listener.logScreen(this, name);
        }
    }

    private void notifyPageRead(String pageId, String spreadIdentifier, String pageName) {
        // Page reads reach loggers with the page name, already set to "" when null, even when the
        // page did not change.
        for (StatsLogger listener : listeners) {
            listener.logEventDetails(this, pageId, spreadIdentifier, pageName);
        }
    }
}
