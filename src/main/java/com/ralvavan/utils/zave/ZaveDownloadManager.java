package com.ralvavan.utils.zave;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.web.DownloadUrlTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * This class is a singleton
 * 
 */
public class ZaveDownloadManager {

	private static final String LOG_TAG = ZaveDownloadManager.class.getSimpleName();
    public static final int PROGRESS_REFRESH_MIN_DELAY = 500;
	
	private static final String TAG_KEY_TASK_ID = "KeyId";
	private static final String TAG_KEY_TASK_INFO = TaskInfo.class.getName();
    public static final String TAG_KEY_ISSUE_ID = "KeyIssueID";
    private static final String TAG_KEY_GLOBAL_PROGRESS_ID = "KeyGlobalProgressID";
    private static final String TAG_KEY_FIRST_PART_PROGRESS_ID = "KeyFirstPartProgressID";
    private static final String TAG_KEY_IS_READABLE = "KeyIsReadable";
	private static final String TAG_KEY_METADATAS = "KeyMatadatas";
	
	private static File _cacheDir = null;

    private static ZaveDownloadManager _instance;
    /**
     * Returns the singleton instance
     * @param context
     */
    public static ZaveDownloadManager getInstance(Context context) {
        if (_instance == null) {
        	_instance = new ZaveDownloadManager(context, new ZaveDestinationPathBuilder() {
				
				@Override
				public String buildPathFromId(Context context, String zaveId) {
					// When the external cache dir is unavailable the path is empty, and
					// isDownloaded returns false for it.
					return (_cacheDir != null) ? _cacheDir + File.separator + zaveId : "";
				}
			});
        }
        return _instance;
    }
    
    private ZaveDestinationPathBuilder _pathBuilder;
    /**
     * Constructor. singleton
     * @param context
     */
    private ZaveDownloadManager(Context context, ZaveDestinationPathBuilder pathBuilder) {
        // The cache dir is static and is taken once from the first context's application context.
        if (_cacheDir == null)
        	_cacheDir = context.getApplicationContext().getExternalCacheDir();
        // Only the application context is kept, because the singleton outlives any single screen.
        _context = context.getApplicationContext();
        _idToFirstLinkedTasksRunning = new HashMap<String, Task<?, ?, ?>>();
        // Copy-on-write lists let a listener remove itself during a notification loop without a
        // ConcurrentModificationException.
        _deprecatedListeners = new CopyOnWriteArrayList<ZaveDownloadListener>();
        _listeners = new CopyOnWriteArrayList<ZaveDownloadManagerListener>();
        _taskManagerProxy = TasksManagerProxy.getInstance(context);
        _pathBuilder = pathBuilder;
    }

	private TasksManagerProxy _taskManagerProxy;
	private HashMap<String, Task<?, ?, ?>> _idToFirstLinkedTasksRunning;
	private Context _context;
    private List<ZaveDownloadListener> _deprecatedListeners;
    private List<ZaveDownloadManagerListener> _listeners;

    public enum ZaveType {
        SINGLEPART, MULTIPART
    }
	
	/**
	 * Interface that defined zave path folder's behaviour
	 */
	public interface ZaveDestinationPathBuilder {
		/**
		 * 
		 * Method that returns zave path depending folder's behaviour
		 * @param context
		 * @param zaveId
		 * @return zave path
		 */
		public String buildPathFromId(Context context, String zaveId);
	}
	
	/**
	 * To change destination path
	 * @param pathBuilder
	 */
	public void setZaveDestinationPathBuilder(ZaveDestinationPathBuilder pathBuilder) {
		_pathBuilder = pathBuilder;
	}
    
    /**
     * Sets the view used to show the tasks notifications
     * @param view
     */
    public void setTasksManagerNotifView(TasksManagerNotifView view) {
        _taskManagerProxy.setNotifView(view);
    }

	/**
	 * @deprecated
	 * Add a listener in the DownloadManager
	 * @param listener
	 */
	@Deprecated
	public void addListener(ZaveDownloadListener listener) {
		// A listener added twice is still notified once.
		if(!_deprecatedListeners.contains(listener)){
			_deprecatedListeners.add(listener);
		}
	}
    
    /**
     * @deprecated
     * Remove a listener in the DownloadManager
     * @param listener
     */
	@Deprecated
    public void removeListener(ZaveDownloadListener listener) {
        if (_deprecatedListeners.contains(listener))
        	_deprecatedListeners.remove(listener);
    }

	/**
	 * Add a listener in the DownloadManager
	 * @param listener
	 */
	public void addListener(ZaveDownloadManagerListener listener) {
		if(!_listeners.contains(listener)){
			_listeners.add(listener);
		}
	}
    
    /**
     * Remove a listener in the DownloadManager
     * @param listener
     */
    public void removeListener(ZaveDownloadManagerListener listener) {
        if (_listeners.contains(listener))
        	_listeners.remove(listener);
    }

    private long computeZaveMultiPartSize(List<ZavePart> parts) {
        long zaveMultiPartSize = getTotalSize(parts);
        for(ZavePart part : parts){
            part.setZaveSize(zaveMultiPartSize);
        }
        return zaveMultiPartSize;
    }

    private long getTotalSize(List<ZavePart> parts) {
        long size = 0L ;
        for(ZavePart part : parts){
            size+=part.getZavePartSize();
        }
        return  size;
    }

	private void createNewTask(final Context context, 
								final String zaveId, 
								final String url, 
								String destPath,
								TaskInfo taskInfo, 
								ZaveType zaveType, 
								String destPathFirstPart, 
								Task<?, ?, ?> nextTask,
								final List<ZavePart> parts,
								final HashMap<String, Object> tags) {
		
		final String finalDestPath = _pathBuilder.buildPathFromId(_context, zaveId);
		
		try {

			File f = new File(finalDestPath);
            // This becomes ZavePartBuilderTask's last constructor argument. finalDestPath, not
            // this value, is the download destination.
            final String finalDestPath1 = destPath;
            // Creating tag used by listeners
            HashMap<String, Object> taskTags = new HashMap<String, Object>() {
                private static final long serialVersionUID = 8011043291339396960L;

                {
                    put(TAG_KEY_TASK_INFO, taskInfo);
                    put(TAG_KEY_ISSUE_ID, zaveId);
					put(TAG_KEY_METADATAS, tags);
					put(TAG_KEY_TASK_ID, zaveId);
                }
            };

			// There are three cases. No folder means a full download. An existing multipart folder
			// means the first part is on disk and only the remaining parts are built. An existing
			// single-part folder means the zave is already complete.
			if (!f.exists()) {
				DownloadUrlTask task = new DownloadUrlTask(context, url, finalDestPath);
                task.setTag(taskTags);
				if(zaveType.equals(ZaveType.MULTIPART)){
                    ZavePartBuilderTask builderTask = new ZavePartBuilderTask(context, finalDestPath, url, finalDestPath1);
                    // HashMap.clone is shallow. Each task gets its own top-level map, but the
                    // metadata map inside is shared.
                    builderTask.setTag(taskTags.clone());
                    if(!TextUtils.isEmpty(destPathFirstPart)){
                        builderTask.setFirstDownloadedPart(destPathFirstPart);
                    }
					task.linkedTo(builderTask, true);
					// When the first part is built, listeners are told the zave is readable. The
					// handler reads the tags of the chain's head, which is the download task.
					builderTask.addWeakCompleteListener(_firstPartCompleteEvent);
                    if(parts != null) {
                        List<ZavePart> zaveParts = new ArrayList<ZavePart>(parts);
                        // An empty parts list throws here. The catch at the end of this method
                        // reports that to listeners through performException.
                        ZavePart firstPart = zaveParts.remove(0);
                        // The total includes the first part, and every part is stamped with it.
                        // getGlobalProgress(String) later reads this total back through
                        // getZaveSize.
                        long zaveSize = computeZaveMultiPartSize(parts);
                        // The first part's share in percent, computed in floating point. A 20 MB
                        // first part of a 100 MB zave gives 20. If all part sizes are zero, the
                        // float division yields NaN or infinity rather than throwing.
                        double firstPartWeightPercentage = 100 * firstPart.getZavePartSize() / (zaveSize * 1.0F);
                        builderTask.setParts(zaveParts);
                        task.setFileSize(firstPart.getZavePartSize());
                        // With a 20% share, downloading weighs 19.8 and building the first part
                        // weighs 0.2. The builder's total progress, 80, covers the remaining
                        // parts.
                        task.setProgressWeight((99.0/100) * firstPartWeightPercentage);
                        builderTask.setProgressWeight((1.0/100) * firstPartWeightPercentage);
                        builderTask.setTotalProgress((int)(100 - firstPartWeightPercentage));
                    } else {
                        // Used when there is no part list. The fixed split gives 15 to the
                        // download and first-part build and 85 to the remaining parts.
                        task.setProgressWeight(14);
                        builderTask.setProgressWeight(1);
                        builderTask.setTotalProgress(85);
                    }
				} else {
                    task.setProgressWeight(100.0);
                    Task<String, SimpleProgress, String[]> createIOetFileTask = new Task<String, SimpleProgress, String[]>() {
                        @Override
                        protected String[] process(String unused) throws IOException {
                            // This flag file marks a finished single-part zave and is what
                            // isDownloaded checks first.
                            File f = new File(finalDestPath + File.separator + ".downloaded");
                            if (!f.exists()) {
                                f.createNewFile();
                            }
                            return null;
                        }
                    };
                    // A near-zero weight keeps flag creation from visibly moving the progress.
                    createIOetFileTask.setProgressWeight(0.1);
                    // nextTask is linked only in the single-part branch, after the flag task, so
                    // it runs once the flag is written.
                    if (nextTask != null) {
						createIOetFileTask.linkedTo((Task) nextTask, true);
                    }
					task.linkedTo(createIOetFileTask, true);
                }
				// A size of 100 makes the task weights percentages of the whole chain.
				task.getGlobalProgress().setSize(100);
                bindTask(task);
                // The id is registered before posting. A repeated getZave for the same id then
                // only reprioritises this chain instead of starting a second one.
                _idToFirstLinkedTasksRunning.put(zaveId, task);
				// The task is queued and then moved to the front, the same call getZave uses when
				// the id is already running.
				_taskManagerProxy.postSerial(task);
				_taskManagerProxy.putFirst(task);

			} else if(zaveType.equals(ZaveType.MULTIPART)) {
                ZavePartBuilderTask builderTask = new ZavePartBuilderTask(context, finalDestPath, url, finalDestPath1);
                builderTask.getGlobalProgress().setSize(100);
                if(parts != null) {
                    List<ZavePart> zaveParts = new ArrayList<ZavePart>(parts);
                    ZavePart firstPart = zaveParts.remove(0);
                    long zaveSize = computeZaveMultiPartSize(parts);
                    double firstPartWeightPercentage = 100 * firstPart.getZavePartSize() / (zaveSize * 1.0F);
                    builderTask.setParts(zaveParts);
                    // The first part is on disk, so its share is counted as already done. The
                    // no-parts branch does the same with 15.
                    builderTask.getGlobalProgress().addGlobalProgress(firstPartWeightPercentage);
                    builderTask.setTotalProgress((int)(100 - firstPartWeightPercentage));
                } else {
                    builderTask.setTotalProgress(85);
                    builderTask.getGlobalProgress().addGlobalProgress(15);
                }
                bindTask(builderTask);
				builderTask.setTag(taskTags.clone());
                if(!TextUtils.isEmpty(destPathFirstPart)){
                    builderTask.setFirstDownloadedPart(destPathFirstPart);
                }

                _idToFirstLinkedTasksRunning.put(zaveId, builderTask);
                _taskManagerProxy.postSerial(builderTask);
                _taskManagerProxy.putFirst(builderTask);
                // The first part already exists, so listeners hear of it at once, with true
                // because the remaining parts are still to be built.
                performFirstPartCompleted(zaveId, tags, true);
            } else {
                // Listeners hear of completion before the flag is written. If writing the flag
                // throws, they also receive performException.
                performCompleted(zaveId, tags);
                // Create the file used as a completed zave flag
                f = new File(finalDestPath + File.separator + ".downloaded");
                if (!f.exists()) {
                    f.createNewFile();
                }
            }
            
		} catch (MalformedURLException e) {
			e.printStackTrace();
			performException(zaveId, tags, e);
		} catch (Exception e) {
			e.printStackTrace();
			performException(zaveId, tags, e);
		}
	}
	
	/**
	 * Get a list of downloaded zaves from folder path
	 * @param folderPath path to the folder containing zaves
	 * @return the list of the {@link String} ids of downloaded zaves from the folder specify by the folderPath
	 */
	public List<String> getDownloadedZaves(String folderPath){
		List<String> zavesIds = new ArrayList<String>();
		if(!TextUtils.isEmpty(folderPath)){
			//Return an empty array if not exist
			File folder = new File(folderPath);
			
			if(folder.exists()){
				//Get a collection of file's name
				String[] filesNames = folder.list();
				if(filesNames != null){
					for(String fileName : new ArrayList<String>(Arrays.asList(filesNames))){
						if(!TextUtils.isEmpty(fileName)){
							//if zave project exists and .downloaded exists too
							File xmlFile  = new File(folderPath + File.separator + fileName + File.separator + "documentInfo.proj");
							if(!xmlFile.exists()){
								xmlFile = new File(folderPath + File.separator + fileName + File.separator + "documentInfo.xml");
							}
							// The downloaded check resolves the id through the current path
							// builder, not through folderPath. A project counts if it has
							// documentInfo.proj or, failing that, documentInfo.xml.
							if(xmlFile.exists() && isDownloaded(fileName)){
								zavesIds.add(fileName);
							}
						}
					}
				}
			}
		}
		return zavesIds;
	}

	/**
	 * Get zave size
	 * @param zaveId the zave's ID to get the size at
	 * @return zave size
	 */
	public long getSize(String zaveId) {
		String finalDestPath = _pathBuilder.buildPathFromId(_context, zaveId);
		return FileUtils2.getFolderSize(new File(finalDestPath));
	}
	
	/**
	 * Check if the zave is downloaded
	 * @param zaveID the zave's ID to control downloading state
	 * @return boolean
	 */
	public boolean isDownloaded(String zaveID) {
		String destPath = _pathBuilder.buildPathFromId(_context, zaveID);
		return isDownloaded(zaveID, destPath, null);
	}
	
	/**
	 * Check if the zave is downloaded
	 * @param zaveID the zave's ID to control downloading state
	 * @param destPathFirstPart 
	 * @return boolean
	 */
	public boolean isDownloaded(String zaveID, String destPathFirstPart) {
		String destPath = _pathBuilder.buildPathFromId(_context, zaveID);
		return isDownloaded(zaveID, destPath, destPathFirstPart);
	}
	
	/**
	 * Check if the zave is downloaded
	 * @param zaveId the zave's ID to control downloading state
	 * @param destPath the global destination path 
	 * @param destPathFirstPart 
	 * @return boolean
	 */
	public boolean isDownloaded(String zaveId, String destPath, String destPathFirstPart) {
		// An empty id or path is never reported as downloaded.
		if(TextUtils.isEmpty(zaveId) || TextUtils.isEmpty(destPath)){
			return false;
		}
		
		boolean isDownloaded = false;
		if(!TextUtils.isEmpty(destPath)){
			File file = new File(destPath + File.separator + ".downloaded");
			if (file.exists()){
				isDownloaded = true;
			} else {
                // Only reached when the ".downloaded" flag is missing. A non-null but empty
                // persisted part list means nothing beyond the first part is expected, so the zave
                // counts as complete.
                List<ZavePart> currentParts = ZavePartPersistor.getParts(destPath, destPathFirstPart);
                if(currentParts != null && new File(destPath).exists()){
                    if(currentParts.size() == 0){
                        isDownloaded = true;
                    } else {
						File zavePartFolder = new File(destPath + File.separator + ZAVE_PART_FOLDER + File.separator);
						if(zavePartFolder.exists()){
							String[] filesNameArr = zavePartFolder.list();
							if(filesNameArr != null){
								List<String> filesName = new ArrayList<String>(Arrays.asList(filesNameArr));
								isDownloaded = true;
								// Parts are checked from last to first, and the loop stops at the
								// first part whose id is not a file name in the part folder.
								// isDownloaded is true only when every part is present.
								Collections.reverse(currentParts);
								for(ZavePart part : currentParts){
									if(isDownloaded){
										isDownloaded = filesName.contains(part.getId());
									} else {
										break;
									}
								}
							}
						}
                    }
                }
                // If everything was downloaded, put a flag
                if (isDownloaded) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
			}
		}
		return isDownloaded;
	}

	public static final String ZAVE_PART_FOLDER_OLD = ".zavepart";
	public static final String ZAVE_PART_FOLDER = ".zavePart";

    /**
     * Check if the zave folder is valid
     * @param zaveID the zave's ID
     * @return true if the zave folder is valid
     */
    public boolean isValid(String zaveID) {
        String destPath = _pathBuilder.buildPathFromId(_context, zaveID);
        return ZaveMemoryService.isValid(new File(destPath));
    }

    /**
     *
     * Method that control if first part of zave is downloaded
     * @param zaveID the zave's ID to control downloading state
     * @return true if first part of zave is downloaded, false otherwise
     */
    public boolean isFirstPartDownloaded(String zaveID){
        String destPathFirstPart = _pathBuilder.buildPathFromId(_context, zaveID);
        // The zave folder existing is the whole test for a downloaded first part.
        return new File(destPathFirstPart).exists();
    }

    /**
     * Get the path of a downloaded and validated zave
     * @param zaveId
     * @return the path of a downloaded zave
     */
    public String getFinalDestPath(String zaveId) {
        return _pathBuilder.buildPathFromId(_context, zaveId);
    }
	
	/**
	 * @deprecated Get a zave from the specified zaveId. If the zave is already downloaded, then nothing happens
	 * @param context the context use to bind notifications and start downloading process
	 * @param url the url of the zave
	 * @param zaveID the zave's ID
	 * @param taskInfo the TaskInfo to set in a Task
	 * @param zaveType ZaveType to specify the type of zave
	 * @param nextTask if not null, the task that must be executed after the zave is downloaded
	 * @param parts if not null, the parts is the parts of the Zave that we won't take in charge (we must control if parts version / version of zave stored in DB are the same)
	 */
	@Deprecated
	public void getZave(Context context, String zaveId, String url, TaskInfo taskInfo, ZaveType zaveType, String destPathFirstPart, Task<?, ?, ?> nextTask, List<ZavePart> parts){
		// The fourth argument is null here and the seventh is forwarded unchanged. In
		// createNewTask the fourth becomes the builder's last constructor argument and the seventh
		// the already downloaded first part.
		this.getZave(context, zaveId, url, null, taskInfo, zaveType, destPathFirstPart, nextTask, parts, new HashMap<String, Object>());
	}

    /**
     * Get a zave from the specified zaveId. If the zave is already downloaded, then nothing happens
     * @param context the context use to bind notifications and start downloading process
     * @param url the url of the zave
     * @param zaveID the zave's ID
     * @param taskInfo the TaskInfo to set in a Task
     * @param zaveType ZaveType to specify the type of zave
     * @param nextTask if not null, the task that must be executed after the zave is downloaded
     * @param parts if not null, the parts is the parts of the Zave that we won't take in charge (we must control if parts version / version of zave stored in DB are the same)
     * @param tags the metadata given back to the listeners
     */
    public void getZave(Context context, String zaveId, String url, TaskInfo taskInfo, ZaveType zaveType, String destPathFirstPart, Task<?, ?, ?> nextTask, List<ZavePart> parts, HashMap<String, Object> tags){
        this.getZave(context, zaveId, url, null, taskInfo, zaveType, destPathFirstPart, nextTask, parts, tags);
    }
	
	/**
	 * Get a zave from the specified zaveId. If the zave is already downloaded, then nothing happens
	 * @param context the context use to bind notifications and start downloading process
	 * @param url the url of the zave
	 * @param destPathFirstPart 
	 * @param zaveID the zave's ID
	 * @param taskInfo the TaskInfo to set in a Task
	 * @param zaveType ZaveType to specify the type of zave
	 * @param nextTask if not null, the task that must be executed after the zave is downloaded
	 * @param parts if not null, the parts is the parts of the Zave that we won't take in charge (we must control if parts version / version of zave stored in DB are the same)
	 * @param tags the metadata given back to the listeners
     */
	public void getZave(Context context, String zaveId, String url, String destPathFirstPart, TaskInfo taskInfo, ZaveType zaveType, String destPathSecondPart, Task<?, ?, ?> nextTask, List<ZavePart> parts, HashMap<String, Object> tags) {

        // Listeners always receive a non-null metadata map.
        if(tags == null){
            tags = new HashMap<String, Object>();
        }

		// There is at most one chain per zave id while it runs. Entries are removed on cancel,
		// exception or completion, so a later call starts a fresh chain.
		Task<?, ?, ?> task = _idToFirstLinkedTasksRunning.get(zaveId);
		if (task == null) {
			createNewTask(context, zaveId, url, destPathFirstPart, taskInfo, zaveType, destPathSecondPart, nextTask, parts, tags);
		} else {
			_taskManagerProxy.putFirst(task);
		}
	}
	
	/**
	 * @deprecated Get a zave task id from the specified zaveId
	 * @param orderID the zave's ID
	 */
	@Deprecated
	public long getDownloadTaskIDForIssueID(String orderID) {
		return getDownloadTaskIdForZaveId(orderID);
	}
	
	/**
	 * Get a zave task id from the specified zaveId
	 * @param zaveId the zave's ID
	 */
	public long getDownloadTaskIdForZaveId(String zaveId) {
		Task<?, ?, ?> t = _idToFirstLinkedTasksRunning.get(zaveId);
		// Returns -1 when no chain is running for the id.
		return t != null ? t.getId() : -1;
	}

    /**
     * Compute global progression<br>
     * If the task has been cancelled or its progress is not a SimpleProgress, return -1<br>
     *
     * @param task
     * @param p
     */
    private int getGlobalProgress(Task<?, ?, ?> task, GlobalProgress p) {
        // Returns -1 for a cancelled task or a non-SimpleProgress. The progress listener then
        // sends no notification.
        if (!task.isCancelled() && p.getProgress() instanceof SimpleProgress) {

            // Example: the size is 100 and a task weighs 19.8. At 50% it adds 50 * 19.8 / 100 =
            // 9.9 to the global progress already accumulated. Adding 0.5 rounds to the nearest
            // integer, and the result is capped at 100.
            return (int) Math.min(100.0, ((SimpleProgress) p.getProgress()).getProgress() * task.getProgressWeight() / p.size() + (p.getGlobalProgress() * (100 / p.size())) + 0.5) ;

        }

        return -1;
    }

    /**
     * Compute first part progression: the progress of the first task, 100 for the following ones<br>
     * If the task has been cancelled or its progress is not a SimpleProgress, return -1<br>
     *
     * @param task
     * @param p
     */
    private int getFirstPartProgress(Task<?, ?, ?> task, GlobalProgress p) {
        if (!task.isCancelled() && p.getProgress() instanceof SimpleProgress) {
            SimpleProgress progress = (SimpleProgress)p.getProgress();
            // Position 1 is the first task in the chain and reports its own progress. Any later
            // task means the first part is finished, so 100 is reported.
            return Math.min(100, (task.getPosition() - 1) == 0 ? progress.getProgress() :  100);
        }

        return -1;
    }
	
	/**
	 * Get a list of downloading zave ID's list
	 * @return {@link List} of String ids of the binded issues
	 */
	public List<String> getBindedIssues() {
		List<String> issuesIds = new ArrayList<String>();
		issuesIds.addAll(_idToFirstLinkedTasksRunning.keySet());
		return issuesIds;
	}
	
	/**
	 * @deprecated Get a list of Task from a zave ID
	 * @return the Task of the zave specified by zaveId
	 */
	@Deprecated
	public Task<?, ?, ?> getTaskFromIssueId(String issueId) {
		return getTaskFromZaveId(issueId);
	}
	
	/**
	 * Get a list of Task from a zave ID
	 * @return the Task of the zave specified by zaveId
	 */
	public Task<?, ?, ?> getTaskFromZaveId(String zaveId) {
		return _idToFirstLinkedTasksRunning.get(zaveId);
	}
	
	/**
	 * Get a list all the running Task
	 * @return an iterator on the tasks
	 */
	public Iterator<Task<?, ?, ?>> getTasks() {
		return _taskManagerProxy.getTasks();
	}

    /**
     * Existing listeners are removed before they are added again, so binding the same chain twice
     * never duplicates notifications. Listeners attach to the head, so events from any task in the
     * chain arrive here.
     */
    public void bindTask(Task<?, ?, ?> task) {
        Task<?, ?, ?> headTask = task.head();
        headTask.removeWeakCancelListener(_cancelListener);
        headTask.removeWeakExceptionListener(_exceptionListener);
        headTask.removeWeakGlobalProgressListener(_globalProgressListener);
        headTask.removeWeakAllTasksCompleteListener(_allTasksCompletedListener);
        headTask.addWeakCancelListener(_cancelListener);
        headTask.addWeakExceptionListener(_exceptionListener	);
        headTask.addWeakGlobalProgressListener(_globalProgressListener);
        headTask.addWeakAllTasksCompleteListener(_allTasksCompletedListener);
    }

	private SimpleEvent _cancelListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			Task<?, ?, ?> task = (Task<?, ?, ?>)sender;
			HashMap<String, Object> tags = ((HashMap<String, Object>)task.head().getTag());
			String zaveId = (String) tags.get(TAG_KEY_TASK_ID);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> tagsMetaData = (HashMap<String, Object>) tags.get(TAG_KEY_METADATAS);

			// The id is removed before listeners are notified, so a listener that calls getZave
			// again starts a new chain.
			_idToFirstLinkedTasksRunning.remove(zaveId);
			performCanceled(zaveId, tagsMetaData);
		}
	};
    
    private GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {
		
		@Override
		public void performed(Object sender, EventArgs<Exception> e) {
			Task<?, ?, ?> task = (Task<?, ?, ?>)sender;
			HashMap<String, Object> tags = ((HashMap<String, Object>)task.head().getTag());
			String zaveId = (String) tags.get(TAG_KEY_TASK_ID);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> tagsMetaData = (HashMap<String, Object>) tags.get(TAG_KEY_METADATAS);

			_idToFirstLinkedTasksRunning.remove(zaveId);
			performException(zaveId, tagsMetaData, e.getValue());
		}
	};

    private void performException(String zaveId, HashMap<String, Object> metaDatas, Exception e) {
		for (ZaveDownloadListener listener : _deprecatedListeners) {
			listener.onExceptionOccurred(zaveId, e);
		}
		for (ZaveDownloadManagerListener listener : _listeners) {
			listener.onExceptionOccurred(zaveId, metaDatas, e);
		}
	}

	private void performCanceled(String zaveId, HashMap<String, Object> metaDatas) {
		for (ZaveDownloadListener listener : _deprecatedListeners) {
			listener.onCanceled(zaveId);
		}
		for (ZaveDownloadManagerListener listener : _listeners) {
			listener.onCanceled(zaveId, metaDatas);
		}
	}
    
    GenericEvent<GlobalProgress> _globalProgressListener = new GenericEvent<GlobalProgress>() {

		@Override
		public void performed(Object obj, EventArgs<GlobalProgress> tag) {
			GlobalProgress p = tag.getValue();
			Task<?, ?, ?> task = (Task<?, ?, ?>)obj;

			int globalProgress = getGlobalProgress(task, p);
			int firstPartProgress = getFirstPartProgress(task, p);

            if (globalProgress != -1) {

				HashMap<String, Object> tags = ((HashMap<String, Object>)task.head().getTag());

				if (tags != null) {
					final String zaveID = (String) tags.get(TAG_KEY_TASK_ID);
					@SuppressWarnings("unchecked")
					HashMap<String, Object> tagsMetaData = (HashMap<String, Object>) tags.get(TAG_KEY_METADATAS);

					// These values are cached in the head's tags so getGlobalProgress(String) and
					// getFirstPartProgress(String) can answer without a new event.
					tags.put(TAG_KEY_GLOBAL_PROGRESS_ID, globalProgress);
					tags.put(TAG_KEY_FIRST_PART_PROGRESS_ID, firstPartProgress);
                    performProgress(zaveID, tagsMetaData, globalProgress, firstPartProgress);
				}

            }
        }
    };
	
	private void performProgress(String zaveID, HashMap<String, Object> metaData, int globalProgress, int firstPartProgress) {

		for (ZaveDownloadListener listener : _deprecatedListeners) {
			listener.onProgressChanged(zaveID, globalProgress, firstPartProgress);
		}
		for (ZaveDownloadManagerListener listener : _listeners) {
			listener.onProgressChanged(zaveID, metaData, globalProgress, firstPartProgress);
		}
	}

	SimpleEvent _allTasksCompletedListener = new SimpleEvent() {

		@Override
		public void performed(Object sender) {
			Task<?, ?, ?> task = (Task<?, ?, ?>)sender;
			HashMap<String, Object> tags = ((HashMap<String, Object>)task.head().getTag());
			String zaveId = (String) tags.get(TAG_KEY_TASK_ID);
            @SuppressWarnings("unchecked")
            HashMap<String, Object> metaData = (HashMap<String, Object>) tags.get(TAG_KEY_METADATAS);

			_idToFirstLinkedTasksRunning.remove(zaveId);
			performCompleted(zaveId, metaData);
		}
	};
		
	GenericEvent<String> _firstPartCompleteEvent = new GenericEvent<String>() {
		
		@Override
		public void performed(Object sender, EventArgs<String> e) {
			Task<?, ?, ?> firstPartBuilderTask = ((Task<?, ?, ?>)sender);
			HashMap<String, Object> tags = ((HashMap<String, Object>)firstPartBuilderTask.head().getTag());
			final String zaveId = (String) tags.get(TAG_KEY_TASK_ID);
            @SuppressWarnings("unchecked")
            HashMap<String, Object> metaData = (HashMap<String, Object>) tags.get(TAG_KEY_METADATAS);
            tags.put(TAG_KEY_IS_READABLE, true);
            // True when another task follows the builder in the chain.
            boolean hasDownloadNextFiles = firstPartBuilderTask.getLinkedTask() != null;
            performFirstPartCompleted(zaveId, metaData, hasDownloadNextFiles);
		}
		
	};

    private void performFirstPartCompleted(String zaveId, HashMap<String, Object> metaData, boolean hasDownloadNextFiles) {

		for (ZaveDownloadListener listener : _deprecatedListeners) {
			listener.onFirstPartCompleted(zaveId, hasDownloadNextFiles);
		}
		for (ZaveDownloadManagerListener listener : _listeners) {
			listener.onFirstPartCompleted(zaveId, metaData, hasDownloadNextFiles);
		}
	}

    private void performCompleted(String zaveId, HashMap<String, Object> metaData) {

		for (ZaveDownloadListener listener : _deprecatedListeners) {
			listener.onCompleted(zaveId);
		}
		for (ZaveDownloadManagerListener listener : _listeners) {
			listener.onCompleted(zaveId, metaData);
		}
	}
	
	/**
	 * Sometimes, we need to now the completion percent of a Task<br>
	 * For example, if we want to avoid opening a task that has not been completed<br>
	 * 
	 * @return the completion percent
	 */
	public int getGlobalProgress(String zaveId) {
		Task<?, ?, ?> task =  _idToFirstLinkedTasksRunning.get(zaveId);
		if(task != null) {
			HashMap<String, Object> tags = (HashMap<String, Object>) task.head().getTag();
			if(tags != null && tags.get(TAG_KEY_GLOBAL_PROGRESS_ID) != null) {
				return (Integer)tags.get(TAG_KEY_GLOBAL_PROGRESS_ID);
			}
		} else {
			String destPath = _pathBuilder.buildPathFromId(_context, zaveId);
			if(new File(destPath).exists()) {
				// With no running task the progress is estimated from disk. The default 85/15
				// split matches the split used when no part list is given.
				double firstPartWeight = 85;
				double firstPartPercent = 100 - firstPartWeight;
				List<ZavePart> currentParts = ZavePartPersistor.getParts(destPath, null);
				if(currentParts != null && currentParts.size() > 0){
					long totalSize = getTotalSize(currentParts);
					long zaveSize = currentParts.get(0).getZaveSize();
					// The sum of the stored parts over the stamped zave size. For example, 80 MB
					// of parts in a 100 MB zave gives a weight of 80 and a first-part share of 20.
					firstPartWeight = totalSize * 100L / (zaveSize * 1.0F);
					firstPartPercent = 100.0 - firstPartWeight;
				}
				// This task is never posted. It only reports the completion percent for the
				// folder.
				ZavePartBuilderTask task1 = new ZavePartBuilderTask(null, destPath, "", null);
				task1.setTotalProgress((int) firstPartWeight);
				// The builder's completion is added to the first-part share, and 0.5 rounds to the
				// nearest integer.
				return (int)(task1.getCompletionPercent() + firstPartPercent + 0.5);
			}
		}
		return 0;
	}
	
	/**
	 * Sometimes, we need to now the completion percent of a Task<br>
	 * Returns 100 if the first part is completed, else 0<br>
	 * 
	 * @return the completion percent
	 */
	public int getFirstPartProgress(String zaveId) {
		Task<?, ?, ?> task =  _idToFirstLinkedTasksRunning.get(zaveId);
		if(task != null) {
			HashMap<String, Object> tags = (HashMap<String, Object>) task.head().getTag();
			if(tags != null && tags.get(TAG_KEY_FIRST_PART_PROGRESS_ID) != null) {
				return (Integer)tags.get(TAG_KEY_FIRST_PART_PROGRESS_ID);
			}
		} else {
			String destPath = _pathBuilder.buildPathFromId(_context, zaveId);
			// With no running task, an existing folder means the first part is downloaded, as in
			// isFirstPartDownloaded.
			if(new File(destPath).exists()) {
				return 100;
			}
		}
		return 0;
	}


    @Deprecated
    public interface ZaveDownloadListener {

		/**
		 * @deprecated 
		 * The global progress changed
		 * @param zaveID the zave's ID
		 * @param progress the progress in %
		 * @param firstPartProgress 
		 */
		@Deprecated
		public void onProgressChanged(String zaveID, int progress, int firstPartProgress);
		
		/**
		 * @deprecated 
		 * The action has been canceled
		 * @param zaveID the zave's ID
		 */
		@Deprecated
		public void onCanceled(String zaveID);
		
		/**
		 * @deprecated 
		 * An exception as occurred during execution
		 * @param zaveID the zave's ID
		 * @param e the exception
		 */
		@Deprecated
		public void onExceptionOccurred(String zaveID, Exception e);
		
		/**
		 * @deprecated 
		 * The first part has been completed
		 * @param hasDownloadNextFiles 
		 * @param zaveID the zave's ID
		 */
		@Deprecated
		public void onFirstPartCompleted(String zaveID, boolean hasDownloadNextFiles);

		/**
		 * @deprecated
		 * The Action has been completed
		 * @param zaveID the zave's ID
		 */
		@Deprecated
		public void onCompleted(String zaveID);

	}
	
	public interface ZaveDownloadManagerListener {

		/**
		 * The global progress changed
		 * @param zaveID the zave's ID
		 * @param progress the progress in %
		 * @param metaData
		 * @param firstPartProgress 
		 */
		public void onProgressChanged(String zaveID, HashMap<String, Object> metaData, int progress, int firstPartProgress);
		
		/**
		 * The action has been canceled
		 * @param zaveID the zave's ID
		 */
		public void onCanceled(String zaveID, HashMap<String, Object> metaData);
		
		/**
		 * An exception as occurred during execution
		 * @param zaveID the zave's ID
		 * @param e the exception
		 */
		public void onExceptionOccurred(String zaveID, HashMap<String, Object> metaData, Exception e);
		
		/**
		 * The first part has been completed
		 * @param hasDownloadNextFiles 
		 * @param zaveID the zave's ID
		 */
		public void onFirstPartCompleted(String zaveID, HashMap<String, Object> metaData, boolean hasDownloadNextFiles);

		/**
		 * The Action has been completed
		 * @param zaveID the zave's ID
		 */
		public void onCompleted(String zaveID, HashMap<String, Object> metaData);

	}
	
	/**
	 * 
	 * Interface that will notify when all tasks are binded
	 *
	 */
	public interface TasksListener {
		/**
		 * Method called when all tasks are binded
		 * @param issuesId list of issues that will bind tasks
		 */
		void onAllTasksBinded(List<String> issuesId);
	}

	/**
	 * Creates the zave part folder, renaming the old-named folder if it exists
	 * @param finalPath the zave folder
	 * @return the absolute path of the zave part folder
	 */
	public static String createZavePartFolder(String finalPath) {
		File f = new File(finalPath + File.separator + ZAVE_PART_FOLDER_OLD + File.separator);
		File newF = new File(finalPath + File.separator + ZAVE_PART_FOLDER + File.separator);

		// The old-named folder is renamed only when the new name is free. If both exist, the old
		// folder is left as it is.
		if(f.exists() && !newF.exists()){
			f.renameTo(newF);
		}
		if (!newF.exists()) {
			newF.mkdir();
		}
		return newF.getAbsolutePath();
	}


}
