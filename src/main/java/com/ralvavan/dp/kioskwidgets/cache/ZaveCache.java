/*
 * Keeps downloaded issues on disk within a size limit read from shared preferences. When the
 * download manager reports a finished issue, onCompleted looks it up and beginPreload runs
 * refreshCache on the static executor, with that issue's id held in downloadingZaveId.
 * refreshCache gathers eviction candidates from the strategy or from the downloaded issues,
 * usually leaving out the new download, and sums the stored sizes. It then lets the strategy trim
 * or calls evictOldest. Calls to the strategy go to the UI thread through postAndWaitInUI, and
 * evictOldest uses and then clears the state that refresh left.
 */
package com.ralvavan.dp.kioskwidgets.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.presenter.BaseKioskPresenter;
import com.ralvavan.dp.kioskwidgets.presenter.CachePaths;
import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZaveCache extends BaseKioskPresenter implements ZaveDownloadManager.ZaveDownloadListener {

    /**
     * Preference key for the limit; getMemoryLimit reads it as a long, with -1 when the key is
     * absent.
     */
    private static String maxLimitKey = "KioskMemoryMaxLimit";
    protected static ZaveCache instance;
    protected CacheStrategy strategy;
    /**
     * Size of each downloaded issue by id, holding only positive sizes from the last refreshCache;
     * evictOldest subtracts from these and then clears the map.
     */
    protected HashMap<String, Float> zaveSizes;
    /**
     * Eviction candidates in the order evictOldest deletes them, replaced on each refreshCache
     * that finds candidates.
     */
    protected List<Issue> cachedZaves;
    protected List<CacheListener> listeners;
    protected ZaveDownloadManager downloadManager;
    /**
     * Sum of zaveSizes from the last refresh, lowered by evictOldest as it deletes, and compared
     * directly against the long limit.
     */
    protected float totalSize;
    /**
     * Id of the issue whose finished download started the current preload; refreshCache keeps that
     * issue out of the candidates, and several paths reset it to null.
     */
    protected String downloadingZaveId;
    protected Task<Void, Void> preloadTask;
    private boolean cleaning = false;
    /**
     * Static, so every preload task in the process is handed to this one executor.
     */
    protected static IExecutor executor = new SingleThreadExecutor();

    private Comparator<Issue> ageComparator;

    /**
     * The first call builds the instance on the application context, so no Activity is held; later
     * calls ignore their argument and return the same object.
     */
    public static ZaveCache getInstance(Context context) {
        if (instance == null) {
            instance = new ZaveCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registers as a download listener so that completions reach onCompleted; strategy stays null
     * here.
     */
    protected ZaveCache(Context context) {
        super(context);
        this.downloadManager = ZaveDownloadManager.getInstance(this.context);
        this.downloadManager.addListener(this);

        cachedZaves = new ArrayList<Issue>();
        zaveSizes = new HashMap<String, Float>();
        listeners = new ArrayList<CacheListener>();

        // Orders by publication time, older first: lhs at 2000 ms and rhs at 1000 ms give a
        // positive difference and so 1. It never returns 0, so equal dates give -1.
        this.ageComparator = new Comparator<Issue>() {
            @Override
            public int compare(Issue lhs, Issue rhs) {
                return compareByAge(lhs, rhs);
            }

            public int compareByAge(Issue lhs, Issue rhs) {
                return ((lhs.getPublicationDate().getTime() - rhs.getPublicationDate().getTime()) > 0) ? 1 : -1;
            }
        };
    }

    /**
     * Listeners equal to one already added are skipped, so each is notified once per trim.
     */
    public void addListener(CacheListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Zero or below, including the -1 default, makes refreshCache return without trimming.
     */
    public long getMemoryLimit() {
        SharedPreferences prefs = context.getSharedPreferences("KioskMemoryPreferences", Context.MODE_PRIVATE);
        return prefs.getLong(maxLimitKey, -1);
    }

    /**
     * The background step stores zaveId before refreshing so the new download is kept out of
     * eviction, and postExecute clears it again. Each call replaces preloadTask.
     */
    protected void beginPreload(final String zaveId) {

        preloadTask = new Task<Void, Void>(null) {
            @Override
            public Void doInBackground() {
                return preloadInBackground();
            }

            @Override
            public void postExecute(Void arg0) {
                onPreloadFinished(arg0);
            }

            public Void preloadInBackground() {
                downloadingZaveId = zaveId;
                refreshCache();
                return null;
            }

            public void onPreloadFinished(Void v) {
                downloadingZaveId = null;
            }
        };
        preloadTask.executeOnExecutor(executor);
    }

    /**
     * Builds the fallback candidates from issues downloaded under the issues path, with duplicate
     * ids removed by the set. Issues fall into three groups joined as read, opened but unread
     * (read date set), and never opened (no read date), each in the kiosk manager's order.
     * evictOldest deletes from the front, so read issues go first: A read, B with a read date, C
     * never opened gives [A, B, C]. A null or empty lookup gives an empty list.
     */
    protected List<Issue> getSortedZaves() {
        List<String> downloadedTitles = ZaveDownloadManager.getInstance(context).getDownloadedZaves(CachePaths.issuesPath);

        Set<String> titleIds = new HashSet<>();
        titleIds.addAll(downloadedTitles);

        HashMap<String, Boolean> options = new HashMap<>();
        options.put("readDate", true);

        List<Issue> zaves = kioskManager.getIssuesWithOptions(titleIds, options);
        List<Issue> read = new ArrayList<>();
        List<Issue> unread = new ArrayList<>();
        List<Issue> neverRead = new ArrayList<>();
        if (zaves != null && zaves.size() > 0) {
            for (Issue z : zaves) {
                if (z.isRead()) {
                    read.add(z);
                } else if (!z.isRead() && z.getReadDate() != null) {
                    unread.add(z);
                } else if (!z.isRead() && z.getReadDate() == null) {
                    neverRead.add(z);
                }
            }
        }


        List<Issue> cacheCandidates = new ArrayList<>();
        cacheCandidates.addAll(read);
        cacheCandidates.addAll(unread);
        cacheCandidates.addAll(neverRead);

        return cacheCandidates;

    }

    /**
     * The steps must run in this order, because the trim at the end and evictOldest depend on
     * cachedZaves, zaveSizes and totalSize as set here.
     */
    public void refreshCache() {

        final long limit = getMemoryLimit();

        if (limit <= 0) {
            downloadingZaveId = null;
            return;
        }


        // candidates come from the strategy; if it has none,
        // we pull in the downloaded zaves
        final List<Issue> allCandidates = new ArrayList<Issue>();

        final List<Issue> allScreenCandidates = new ArrayList<Issue>();


        if (strategy != null) {
            // Blocks this thread until the UI thread has copied the strategy's list, so the list
            // is complete before it is checked below.
            SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                @Override
                public void run() {
                    allScreenCandidates.addAll(strategy.getCachedZaves());
                }
            });
        }

        if (allScreenCandidates != null && allScreenCandidates.size() > 0) {
            allCandidates.addAll(allScreenCandidates);
        } else {
            allCandidates.addAll(getSortedZaves());
        }


        // force the flow not to enter loop if there have been no candidates
        if (allCandidates != null && allCandidates.size() > 0) {

            final Issue forcedZave;

            // The issue being preloaded, looked up by downloadingZaveId.
            Issue downloading = kioskManager.getIssueById(downloadingZaveId);
            forcedZave = downloading;


            // The loop runs over a copy because matching entries are removed from allCandidates
            // inside it; removing from the list being iterated would throw
            // ConcurrentModificationException.
            final List<Issue> preloaderCandidates = new ArrayList<>();
            preloaderCandidates.addAll(allCandidates);
            SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                @Override
                public void run() {
                    for (Issue candidate : preloaderCandidates) {
                        if (forcedZave != null && forcedZave.getId().equalsIgnoreCase(candidate.getId())) {
                            // When the new download is the only candidate it gets no exemption and
                            // goes through shouldKeep like any other.
                            if (preloaderCandidates.size() == 1) {
                                //allow candidates of one to pass.
                            } else {
                                allCandidates.remove(candidate);
                                // the forced zave is always kept
                                // in cache
                                continue;
                            }
                        }

                        // With no strategy, every remaining candidate is kept.
                        boolean keep = strategy == null || strategy.shouldKeep(candidate);
                        if (!keep) {
                            allCandidates.remove(candidate);
                        }
                    }
                }
            });
            // Replaced rather than merged, so candidates from an earlier refresh do not carry
            // over.
            cachedZaves.clear();
            cachedZaves.addAll(allCandidates);
            downloadingZaveId = null;
        } else {
            // if there are no zaves, we're done
            return;
        }

        // Sizes are summed over all downloaded issues, including the protected one, not only over
        // the candidates.
        List<String> downloadedTitles = ZaveDownloadManager.getInstance(context).getDownloadedZaves(CachePaths.issuesPath);
        Set<String> titleIds = new HashSet<>();
        titleIds.addAll(downloadedTitles);


        List<Issue> zaves = kioskManager.getIssuesByIds(titleIds);


        // make sure we have zaves in order to do
        // a refresh
        if (zaves != null && zaves.size() > 0) {

            // iterate over the zaves and sum the total size
            float totalSizeInternal = 0;
            HashMap<String, Float> sizes = new HashMap<>();
            for (Issue z : zaves) {

                float zaveSize = ZaveDownloadManager.getInstance(context).getSize(z.getId());
                // Issues reporting a size of zero or less are left out of both the map and the
                // total.
                if (zaveSize > 0) {
                    sizes.put(z.getId(), zaveSize);
                    totalSizeInternal += zaveSize;
                }
            }


            zaveSizes.clear();
            zaveSizes.putAll(sizes);

            totalSize = totalSizeInternal;

            SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                @Override
                public void run() {
                    // A strategy that reports being over the limit trims itself, and only when
                    // candidates exist and totalSize exceeds limit; otherwise, including when
                    // there is no strategy, evictOldest runs. Example: limit 500, total 800, no
                    // strategy: evictOldest.
                    if (strategy != null && strategy.isOverLimit()) {
                        if (cachedZaves.size() > 0) {

                            // trim only while we are above the limit
                            if (totalSize > limit) {
                                strategy.trimToLimit();
                            }
                        }
                    } else {
                        // evict zaves until we are
                        // under the limit
                        evictOldest();
                    }
                }
            });
        }
    }

    /**
     * Deletes candidates from the front of cachedZaves until totalSize is at or below the limit.
     * Example: limit 500, total 800, candidates A 200, B 150, C 100: A brings it to 600 and B to
     * 450, the check then stops before C, and A and B are evicted. Afterwards a further call
     * evicts nothing until the next refresh fills the state again.
     */
    public void evictOldest() {

        // read the limit from user defaults
        long limit = getMemoryLimit();

        List<Issue> evictedZaves = new ArrayList<Issue>();

        for (int i = 0; i < cachedZaves.size(); i++) {
            if (totalSize <= limit) {
                break;
            }

            Issue zave = cachedZaves.get(i);
            // Deletion runs on its own thread, so files may still be on disk when listeners are
            // notified below.
            deleteZave(zave);
            // Candidates with no entry in zaveSizes from the last refreshCache count as size 0.
            Float zaveSize = zaveSizes.get(zave.getId());
            if (zaveSize != null) {
                totalSize -= zaveSize;
            }
            evictedZaves.add(zave);
        }

        removeZaves(evictedZaves);

        notifyListeners();
        downloadingZaveId = null;
        zaveSizes.clear();
        cachedZaves.clear();
    }

    /**
     * Deletes the issue's folder on a new thread at priority 4, one below normal; the thread is
     * not joined, so the call returns at once.
     */
    protected void deleteZave(final Issue zave) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils2.delete(CachePaths.getIssuePath(context.getApplicationContext(), zave.getId()));
            }
        });
        thread.setPriority(4);
        thread.start();
    }


    /**
     * Runs on the caller's thread; within refreshCache that is the UI thread.
     */
    protected void notifyListeners() {
        for (CacheListener l : listeners) {
            l.onCacheTrimmed();
        }
    }

    /**
     * With no strategy, the evicted list is dropped once the file deletions have been started.
     */
    private void removeZaves(List<Issue> zaves) {
        if (strategy != null) {
            strategy.evict(zaves);
        }
    }


    /**
     * Only onCompleted drives the cache; the other download events are left empty.
     */
    @Override
    public void onFirstPartCompleted(String zaveId, boolean showOriginal) {

    }

    @Override
    public void onProgressChanged(String zaveId, int current, int total) {

    }

    @Override
    public void onCanceled(String zaveId) {

    }

    /**
     * Looks up the issue off the main thread and starts a preload only if the kiosk manager
     * returns it, so an unknown id triggers no refresh.
     */
    @Override
    public void onCompleted(final String zaveId) {

        new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read in onPostExecute.
            Issue z;

            @Override
            protected Void doInBackground(Void... arg0) {
                return fetchIssue(arg0);
            }

            @Override
            protected void onPostExecute(Void arg0) {
                onIssueFetched(arg0);
            }

            protected Void fetchIssue(Void... v) {
                z = kioskManager.getIssueById(zaveId);
                return null;
            }

            protected void onIssueFetched(Void v) {
                super.onPostExecute(v);
                if (z != null) {
                    beginPreload(zaveId);
                }
            }
        }.execute(null, null, null);
    }

    @Override
    public void onExceptionOccurred(String zaveId, Exception e) {
    }
}
