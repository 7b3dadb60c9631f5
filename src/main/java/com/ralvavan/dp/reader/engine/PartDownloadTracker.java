/*
 * Connects the download task of one issue to the pages of a document and keeps their availability
 * and progress in step. The constructor finds the issue's task, moves it to the front of the task
 * manager, listens to its progress and completion, maps each linked task to its part id, and then
 * counts the part folders already on disk. tasksByPart and completedCount are shared by that scan,
 * the completion handler and prioritizePage. The document becomes available once the completed
 * count equals the number of page keys. Progress events update the pages of the part, the
 * document's total progress and the registered listeners.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class the link a {@link Task} with its page and document.
 * Listen task event for progress and completion.
 */
public class PartDownloadTracker {

    public interface PartProgressListener {

        /**
         * Receives the part id, that part's own progress, and the overall progress from 0 to 100,
         * or -1 for a cancelled task.
         */
        void onPartProgress(String partId, double progress, int totalProgress);
    }

    /**
     * Part id to the task that downloads it; entries leave when a part completes or is found
     * complete on disk.
     */
    private HashMap<String, Task<?, ?, ?>> tasksByPart;

    /**
     * Parts counted as finished, compared with the number of page keys to decide availability.
     */
    private int completedCount;

    private List<PartProgressListener> progressListeners;

    private AVEDocument document;

    private Context appContext;

    private String issueId;

    /**
     * The issue's first task in the manager, or null when no task runs for the issue;
     * prioritizePage does nothing without it.
     */
    private Task<?, ?, ?> activeTask;

    public PartDownloadTracker(Context context, AVEDocument document, String issueId) {
        tasksByPart = new HashMap<>();
        completedCount = 0;

        progressListeners = new ArrayList<>();

        this.document = document;
        this.appContext = context.getApplicationContext();
        this.issueId = issueId;

        Iterator<Task<?, ?, ?>> tasks = TasksManagerProxy.getInstance(context).getTasks();
        Task<?, ?, ?> job = null;
        boolean found = false;

        // Stops at the first task whose tag has a matching issue id; its tag must hold an issue id
        // entry.
        while (tasks.hasNext() && !found) {
            job = tasks.next();
            HashMap<String, String> aTag = (HashMap<String, String>) job.getTag();
            String id = aTag.get("KeyIssueID");

            if (id.equals(issueId)) {
                found = true;
                activeTask = job;
                // Moving the task to the front lets the issue being read download before other
                // queued work.
                TasksManagerProxy.getInstance(appContext).putFirst(activeTask);
            }
        }

        if (activeTask != null) {
            // Removing before adding keeps a listener from being registered twice on the same
            // task.
            activeTask.removeWeakGlobalCompleteListener(completeEvent);
            activeTask.removeWeakGlobalProgressListener(progressEvent);
            activeTask.addWeakGlobalCompleteListener(completeEvent);
            activeTask.addWeakGlobalProgressListener(progressEvent);
            // Walks the chain linked from the found task so each part id can be mapped to its own
            // task.
            registerTasks(job);
        }

        // Runs after the tasks are registered, so parts whose task is still running are left to be
        // counted when that task completes.
        scanDownloadedParts();
    }

    /**
     * Method to synchronise the download progress with the model
     *
     * @param partId   The key of the part
     * @param progress The download progress in percent
     */
    public void updatePartProgress(String partId, double progress) {
        if (!TextUtils.isEmpty(partId)) {
            List<Page> pages = document.getPagesFor(partId);
            if (pages != null) {
                for (Page page : pages) {
                    // Every page that shares the part gets the same progress, truncated to a whole
                    // percent.
                    page.getMemory().setResourcesProgress((int) progress);
                }
            }
        }
    }

    /**
     * Returns -1 when the task is cancelled or the progress is not a SimpleProgress. Otherwise
     * each of the size() parts adds an equal share: with 4 parts, 2 finished, the current at 40
     * and a weight of 1, 40 / 4 + 2 * 25 + 0.5 = 60.5, cast down to 60, never more than 100.
     */
    public int computeProgress(Task<?, ?, ?> source, GlobalProgress progress) {
        int finalInt = -1;
        if (!source.isCancelled() && progress.getProgress() instanceof SimpleProgress) {
            SimpleProgress pgrs = ((SimpleProgress) progress.getProgress());
            double num = Math.min(100.0, pgrs.getProgress().intValue() * source.getProgressWeight() / progress.size() + (progress.getGlobalProgress() * (100 / progress.size())) + 0.5);
            finalInt = (int) num;
        }
        return finalInt;
    }

    GenericEvent<GlobalProgress> progressEvent = new GenericEvent<GlobalProgress>() {
        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> e) {
            GlobalProgress globalProgress = e.getValue();
            Task<?, ?, ?> source = (Task<?, ?, ?>) sender;

            // Computing global download progress as value between 0 and 100
            int finalInt = computeProgress(source, globalProgress);
            // Events without a SimpleProgress, or from a task without a tag, are ignored, though
            // the total is computed first.
            if (globalProgress.getProgress() instanceof SimpleProgress) {
                double progress = ((SimpleProgress) globalProgress.getProgress()).getProgress().intValue();
                HashMap<String, String> aTag = (HashMap<String, String>) source.getTag();
                if (aTag != null) {
                    String partId = aTag.get("partId");
                    updatePartProgress(partId, progress);
                    // The overall value is written even when it is -1 for a cancelled task.
                    document.getResourceStatus().setProgress(finalInt);
                    for (PartProgressListener listener : progressListeners) {
                        listener.onPartProgress(partId, progress, finalInt);
                    }
                }
            }
        }
    };

    SimpleEvent completeEvent = new SimpleEvent() {
        @Override
        public void performed(Object sender) {
            Task<?, ?, ?> source = (Task<?, ?, ?>) sender;
            HashMap<String, String> aTag = (HashMap<String, String>) source.getTag();

            if (aTag != null) {
                String partId = aTag.get("partId");
                // Dropping the part keeps prioritizePage from pointing the active task at a
                // finished download.
                tasksByPart.remove(partId);
                completedCount++;
                // Reaching the page-key count marks the whole document available and empties the
                // map, which no longer matters once all parts are done.
                if (document.getPagesByKey().size() == completedCount) {
                    document.getResourceStatus().setAvailable(true);
                    tasksByPart.clear();
                }
                List<Page> pages = document.getPagesFor(partId);
                if (pages != null) {
                    for (Page page : pages) {
                        File file = new File(page.getCacheName());
                        // A page is marked available only if its cache file really exists; missing
                        // files leave it unavailable.
                        if (file.exists()) {
                            page.getMemory().setResourcesAvailable(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Method to declare a page as high priority
     *
     * @param page The page to declare as high priority
     */
    public void prioritizePage(Page page) {
        // Only a page not yet ready, whose part still has a tracked task, changes the download
        // order; the stored task must be a DownloadUrlTask for the cast.
        if (page != null) {
            String partId = page.getCacheKey();
            if (!page.getMemory().isReadyToDisplay() && activeTask != null && !TextUtils.isEmpty(partId)) {
                DownloadUrlTask task = (DownloadUrlTask) tasksByPart.get(partId);
                if (task != null) {
                    // The active task is told to continue from this part's task, so the requested
                    // page downloads next.
                    activeTask.setPlayBackHead(task);
                }
            }
        }
    }

    /**
     * Method to build a map of parts -> {@link Task}.
     *
     * @param currentTask Task{@link  Task}
     */
    private void registerTasks(Task<?, ?, ?> currentTask) {
        Task<?, ?, ?> task = currentTask;
        // Follows the linked-task chain to its end; a later task with the same part id replaces an
        // earlier one.
        while (task != null) {

            HashMap<String, String> aTag = (HashMap<String, String>) task.getTag();
            if (aTag != null) {
                String partId = aTag.get("partId");
                if (!TextUtils.isEmpty(partId)) {
                    tasksByPart.put(partId, task);
                }
            }
            task = task.getLinkedTask();
        }
    }

    /**
     * Method compute the view download progress
     */
    private void scanDownloadedParts() {
        // Each subfolder of the part folder is named after a part id.
        String folder = document.getDocumentPath() + File.separator + ZaveDownloadManager.ZAVE_PART_FOLDER;
        File file = new File(folder);

        // Availability starts true and is reset to false below when the counts differ; without a
        // part folder it stays true.
        document.getResourceStatus().setAvailable(true);
        if (file.exists()) {
            File[] files = file.listFiles(directoryFilter);
            for (File child : files) {
                String partId = child.getName();
                List<Page> pages = document.getPagesFor(partId);
                if (pages != null) {
                    // A part whose mapped task has not finished is left for the completion handler
                    // to count, so it is not counted twice.
                    boolean pending = tasksByPart.containsKey(partId) && tasksByPart.get(partId).getStatus() != android.os.AsyncTask.Status.FINISHED;
                    for (Page page : pages) {
                        File file1 = new File(page.getCacheName());
                        if (file1.exists()) {
                            page.getMemory().setResourcesAvailable(true);
                            if (!pending) {
                                // A finished part with a page file on disk no longer needs its
                                // task entry.
                                tasksByPart.remove(partId);
                            }
                        }
                    }
                    // Each part folder whose pages are known and whose task is not still running
                    // is counted, even if none of its page files exist yet.
                    if (!pending) {
                        completedCount++;
                    }
                }
            }
            // Any difference between finished parts and page keys means some part is still
            // missing.
            if (document.getPagesByKey().size() != completedCount) {
                document.getResourceStatus().setAvailable(false);
            }
        }
    }

    /**
     * FileFilter that keeps only the directories, one per downloaded part.
     */
    FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    /**
     * Listeners are called on each progress event in the order they were added.
     */
    public void addListener(@NonNull PartProgressListener listener) {
        progressListeners.add(listener);
    }

    public void removeListener(@NonNull PartProgressListener listener) {
        progressListeners.remove(listener);
    }
}
