package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.ListenerUtils;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakListener;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 
 * Create a Task that process a given Object whose type is Params and return an object defined by Result. 
 * Also send back to the caller the progression information calculated by the process which has contructed the Params element.
 *
 * @param <Params> the type of the task.
 * @param <Progress> the informations to send back to the Listener (usually a double for a pourcentage value).
 * @param <Result> the type Result.
 */
public abstract class Task<Params, Progress, Result>
{

    /**
     * Shared by all tasks. Because it starts at -1 and uses incrementAndGet, the first task gets
     * id 0 and each later task the next value.
     */
    protected static AtomicLong ID = new AtomicLong(-1);

    /**
     * Static, and built by the first MyAsyncTask constructor on API 11 and above. A task without
     * setPoolExecutor therefore uses this shared pool when it first executes.
     */
    private static ThreadPoolExecutor _poolExecutor;

    private static BlockingQueue<Runnable> sPoolWorkQueue;

    private static ThreadFactory sThreadFactory;

    /**
     * With a work queue of 10, the first 5 concurrent tasks get core threads and the next 10 wait
     * in the queue. Only then do extra threads start, up to 128 in all. A 139th task in flight is
     * rejected with RejectedExecutionException, which propagates out of execute.
     */
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    /**
     * Idle threads above the core 5 are kept for 1 second.
     */
    private static final int KEEP_ALIVE = 1;

    private static final Handler _handler = SafeHandler.getInstance().createHandler();

    private static FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>()
    {
        @Override
        public void process(Object sender, SimpleEvent target, Object param)
        {
            target.performed(sender);
        }
    };

    private Progress _currentProgress;

    /**
     * Each Task has one AsyncTask, and an AsyncTask runs only once. A second execute before it has
     * finished throws IllegalStateException, which execute(Params) catches and prints.
     */
    private Task<Params, Progress, Result>.MyAsyncTask _asyncTask = new MyAsyncTask();

    private ThreadPoolExecutor _defaultExecutor;

    private Object _tag = null;

    /**
     * The next task in the chain. Its Params type is this task's Result, and onPostExecute passes
     * the result on as its input.
     */
    private Task<Result, ?, ?> _linkedTask;

    private GlobalProgress _globalProgress = new GlobalProgress();

    protected Long _id = Long.valueOf(ID.incrementAndGet());

    protected Result _result;

    protected AtomicBoolean _taskFailed = new AtomicBoolean(false);

    protected AtomicBoolean _taskFinished = new AtomicBoolean(false);

    protected boolean _isIndeterminateProgress = false;

    /**
     * Only the head's copy of this flag is read or written, by pauseProcessing and onPostExecute.
     */
    private boolean _nextTaskPaused;

    private EventListenerList _startEventListeners = new EventListenerList();

    private EventListenerList _cancelEventListeners = new EventListenerList();

    private EventListenerList _progressEventListeners = new EventListenerList();

    private EventListenerList _globalProgressEventListeners = new EventListenerList();

    private EventListenerList _globalCompleteEventListeners = new EventListenerList();

    private EventListenerList _completeWeakEventListeners = new EventListenerList();

    private EventListenerList _linkedTasksCompleteWeakEventListeners = new EventListenerList();

    private EventListenerList _linkedTasksPausedWeakEventListeners = new EventListenerList();

    private EventListenerList _suspendEventListeners = new EventListenerList();

    private EventListenerList _exceptionEventListeners = new EventListenerList();

    private final AtomicInteger mCount = new AtomicInteger(1);

    /**
     * Head of the chain this task belongs to. Events that concern the whole chain are fired on it.
     */
    private Task<?, ?, ?> _rootTask;

    /**
     * 1-based place in the chain; the head is at 1.
     */
    private int _taskPosition;

    /**
     * Read and written only through the head. When it points to a task other than the one that
     * just completed, onPostExecute runs that task instead of the linked one, unless group
     * execution is on.
     */
    private Task<?, ?, ?> _playBackHead;

    /**
     * Amount added to the shared global progress when this task completes.
     */
    private double _progressWeight = 1.0;

    private Params _params;

    /**
     * Set per task by linkedTo(task, true). When true, pause requests and the playback head are
     * ignored after this task completes.
     */
    private boolean _groupExecution = false;

    /**
     * Forwards the exceptions of the root task to this task's listeners.
     */
    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>()
    {
        // Each forwarder is kept in a field so computeLink can remove that same instance from the
        // previous head before adding it to the new one.
        @Override
        public void performed(Object sender, EventArgs<Exception> args)
        {
            Task.this.fireWeakExceptionEvent(sender, args.getValue());
        }
    };

    /**
     * Forwards the cancellation of the root task to this task's listeners.
     */
    SimpleEvent cancelListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task.this.fireCancelledEvent(sender);
        }
    };

    /**
     * Forwards the completion of all the linked tasks to this task's listeners.
     */
    SimpleEvent linkedTasksCompleteListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task.this.fireWeakLinkedTasksCompletedEvent(sender);
        }
    };

    /**
     * Forwards the pause of the linked tasks to this task's listeners.
     */
    SimpleEvent linkedTasksPausedListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task.this.fireWeakLinkedTasksPausedEvent(sender);
        }
    };

    /**
     * Forwards the global progress of the root task to this task's listeners.
     */
    GenericEvent<GlobalProgress> globalProgressListener = new GenericEvent<GlobalProgress>()
    {
        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> args)
        {
            Task.this.fireGlobalProgressEvent(sender);
        }
    };

    /**
     * Forwards the global completion of the root task to this task's listeners.
     */
    SimpleEvent globalCompleteListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task.this.fireGlobalCompleteEvent(sender);
        }
    };

    /**
     * Constructor
     */
    public Task()
    {
        // A new task is a chain of one: its own head, at position 1, with a total of 1 task.
        _rootTask = this;
        _taskPosition = 1;
        _globalProgress._nbTotalTasks = _taskPosition;
    }

    /**
     * Constructor that takes a Params object.
     * 
     * @param params : parameters to pass to the Task.
     */
    public Task(final Params params)
    {
        this();
        _params = params;
    }

    public Params getParams()
    {
        return _params;
    }

    public Long getId()
    {
        return _id;
    }

    /**
     * Define a tag to check on the task.
     * 
     * @param tag : the tag to set.
     */
    public void setTag(Object tag)
    {
        _tag = tag;
    }

    /**
     * Get the tag set on the task.
     * 
     * @return the tag.
     */
    public Object getTag()
    {
        return _tag;
    }

    /**
     * Get the progress mode : indeterminate or not.
     * 
     * @return true if the progress is indeterminate.
     */
    public boolean isIndeterminateProgress()
    {
        return _isIndeterminateProgress;
    }

    /**
     * Add a weak listener when a error appears or when the asynctask throws an exception.
     * 
     * @param listener : the weak event listener.
     */
    public void addWeakExceptionListener(GenericEvent<Exception> listener)
    {
        _exceptionEventListeners.add(WeakListener.class, new WeakListener<GenericEvent<Exception>>(listener));
    }

    /**
     * Remove the weak exception event listener.
     * 
     * @param listener : The associated listener.
     */
    public void removeWeakExceptionListener(GenericEvent<Exception> listener)
    {
        ListenerUtils.removeListener(_exceptionEventListeners, listener);
    }

    /**
     * Add a weak listener for the Start event.
     * 
     * @param listener : the weak event listener.
     */
    public void addWeakStartListener(SimpleEvent listener)
    {
        _startEventListeners.add(WeakListener.class, new WeakListener<SimpleEvent>(listener));
    }

    /**
     * Remove the weak start event listener.
     * 
     * @param listener : The associated listener.
     */
    public void removeWeakStartListener(SimpleEvent listener)
    {
        ListenerUtils.removeListener(_startEventListeners, listener);
    }

    /**
     * Add a weak listener for the Cancel event.
     * 
     * @param listener : the weak event listener.
     */
    public void addWeakCancelListener(SimpleEvent listener)
    {
        _cancelEventListeners.add(WeakListener.class, new WeakListener<SimpleEvent>(listener));
    }

    /**
     * Remove the weak cancel event listener.
     * 
     * @param listener : The associated listener.
     */
    public void removeWeakCancelListener(SimpleEvent listener)
    {
        ListenerUtils.removeListener(_cancelEventListeners, listener);
    }

    /**
     * Add a weak listener for the All the linked Tasks Completion event. This event is fired when all the linked tasks are completed.
     * 
     * @param listener : The weak event listener.
     */
    public void addWeakAllTasksCompleteListener(SimpleEvent listener)
    {
        _linkedTasksCompleteWeakEventListeners.add(WeakListener.class, ListenerUtils.wrap(listener));
    }

    /**
     * Remove the weak Linked Tasks Completion event listener.
     * 
     * @param listener : The associated listener.
     */
    public void removeWeakAllTasksCompleteListener(SimpleEvent listener)
    {
        ListenerUtils.removeListener(_linkedTasksCompleteWeakEventListeners, listener);
    }

    /**
     * Add a weak listener for the pause of a linked Tasks event. This event is fired when the processing of the linked tasks has been paused
     * before the next task.
     * 
     * @param listener : The weak event listener.
     */
    public void addWeakLinkedTasksPausedListener(SimpleEvent listener)
    {
        _linkedTasksPausedWeakEventListeners.add(WeakListener.class, ListenerUtils.wrap(listener));
    }

    /**
     * Remove the weak Linked Tasks event listener.
     * 
     * @param listener : The associated listener.
     */
    public void removeWeakLinkedTasksPausedListener(SimpleEvent listener)
    {
        ListenerUtils.removeListener(_linkedTasksPausedWeakEventListeners, listener);
    }

    /**
     * Add a weak listener for the Complete event.
     * 
     * @param listener : the weak event listener.
     */
    public void addWeakCompleteListener(GenericEvent<Result> listener)
    {
        _completeWeakEventListeners.add(WeakListener.class, ListenerUtils.wrap(listener));
    }

    /**
     * Remove the weak complete event listener.
     * 
     * @param listener : The associated listener.
     */
    public void removeWeakCompleteListener(GenericEvent<Result> listener)
    {
        ListenerUtils.removeListener(_completeWeakEventListeners, listener);
    }

    /**
     * Add a weak listener for the Progress event.
     * 
     * @param listener : the weak event listener.
     */
    public void addWeakProgressListener(GenericEvent<Progress> listener)
    {
        _progressEventListeners.add(WeakListener.class, ListenerUtils.wrap(listener));
    }

    /**
     * Remove the weak progress event listener.
     * 
     * @param listener : The associated listener.
     */
    public void removeWeakProgressListener(GenericEvent<Progress> listener)
    {
        ListenerUtils.removeListener(_progressEventListeners, listener);
    }

    /**
     * Add a weak listener for the Global Progress event. It takes into account all linked tasks
     * 
     * @param listener : the weak event listener.
     */
    public void addWeakGlobalProgressListener(GenericEvent<GlobalProgress> listener)
    {
        _globalProgressEventListeners.add(WeakListener.class, ListenerUtils.wrap(listener));
    }

    /**
     * Remove the weak global progress event listener.
     * 
     * @param listener : The associated listener.
     */
    public void removeWeakGlobalProgressListener(GenericEvent<GlobalProgress> listener)
    {
        ListenerUtils.removeListener(_globalProgressEventListeners, listener);
    }

    /**
     * Add a weak listener for the global completion event. This event is fired on the head task each time one of the linked tasks completes.
     * 
     * @param listener : The weak event listener.
     */
    public void addWeakGlobalCompleteListener(SimpleEvent listener)
    {
        _globalCompleteEventListeners.add(WeakListener.class, ListenerUtils.wrap(listener));
    }

    /**
     * Remove the weak Global Complete event listener.
     * 
     * @param listener : The associated listener.
     */
    public void removeWeakGlobalCompleteListener(SimpleEvent listener)
    {
        ListenerUtils.removeListener(_globalCompleteEventListeners, listener);
    }

    /**
     * Add a weak listener for the suspend event.
     * 
     * @param listener : The weak event listener.
     */
    public void addWeakSuspendListener(GenericEvent<Progress> listener)
    {
        _suspendEventListeners.add(WeakListener.class, ListenerUtils.wrap(listener));
    }

    /**
     * Remove the weak suspend event listener.
     * 
     * @param listener : The associated listener.
     */
    public void removeWeakSuspendListener(GenericEvent<Progress> listener)
    {
        ListenerUtils.removeListener(_suspendEventListeners, listener);
    }

    /**
     * To be called by the AsyncTask when its process starts.
     * 
     * @param sender : the sender of the event.
     */
    private void fireStartedEvent(Object sender)
    {
        ListenerUtils.fire(sender, _startEventListeners, fireSimpleListener);
    }

    /**
     * To be called by the AsyncTask when its process is cancelled.
     * 
     * @param sender : the sender of the event.
     */
    private void fireCancelledEvent(Object sender)
    {
        ListenerUtils.fire(sender, _cancelEventListeners, fireSimpleListener);
    }

    /**
     * Call back the progress listeners.
     * 
     * @param sender : the sender of the event.
     * @param progress : System or the user defined progression data.
     */
    private void fireProgressEvent(Object sender, Progress progress)
    {
        ListenerUtils.fire(sender, _progressEventListeners, fireGenericProgressListener, progress);
    }

    /**
     * Call back: the global progress of all the linked tasks.
     * 
     * @param sender : the sender of the event.
     */
    private void fireGlobalProgressEvent(Object sender)
    {
        ListenerUtils.fire(sender, _globalProgressEventListeners, fireGenericGlobalProgressListener, _globalProgress);
    }

    /**
     * Call back when one of the linked tasks has completed.
     * 
     * @param sender : the sender of the event.
     */
    private void fireGlobalCompleteEvent(Object sender)
    {
        ListenerUtils.fire(sender, _globalCompleteEventListeners, fireSimpleListener);
    }

    /**
     * Call back when all the linked tasks are completed.
     * 
     * @param sender : the sender that is Task
     */
    private void fireWeakLinkedTasksCompletedEvent(Object sender)
    {
        ListenerUtils.fire(sender, _linkedTasksCompleteWeakEventListeners, fireSimpleListener);
    }

    /**
     * Call back when the processing of the linked tasks has been paused.
     * 
     * @param sender : the sender that is Task
     */
    private void fireWeakLinkedTasksPausedEvent(Object sender)
    {
        ListenerUtils.fire(sender, _linkedTasksPausedWeakEventListeners, fireSimpleListener);
    }

    /**
     * Call back : the stored information by the process.
     * 
     * @param sender : the sender of the event.
     * @param result : the stored data by the process (may also be a complete object).
     */
    private void fireWeakCompletedEvent(Object sender, Result result)
    {
        ListenerUtils.fire(sender, _completeWeakEventListeners, fireGenericResultListener, result);
    }

    /**
     * Call back a exception with sender information.
     * 
     * @param sender : the sender of the event.
     * @param exception : the exception to pass forward.
     */
    private void fireWeakExceptionEvent(Object sender, Exception exception)
    {
        ListenerUtils.fire(sender, _exceptionEventListeners, fireGenericExceptionListener, exception);
    }

    /**
     * Suspension hook for concrete classes; does nothing by default.
     * 
     * @param  values
     */
    protected void onSuspended(Progress... values)
    {
    }

    private FireListener<GenericEvent<Progress>, Progress> fireGenericProgressListener = new FireListener<GenericEvent<Progress>, Progress>()
    {
        @Override
        public void process(Object sender, GenericEvent<Progress> target, Progress param)
        {
            target.performed(sender, new EventArgs<Progress>(param));
        }
    };

    private FireListener<GenericEvent<GlobalProgress>, GlobalProgress> fireGenericGlobalProgressListener = new FireListener<GenericEvent<GlobalProgress>, GlobalProgress>()
    {
        @Override
        public void process(Object sender, GenericEvent<GlobalProgress> target, GlobalProgress param)
        {
            target.performed(sender, new EventArgs<GlobalProgress>(param));
        }
    };

    /**
     * Wraps the value in EventArgs. One instance serves results and another serves exceptions.
     */
    private class FireGeneric<R> implements FireListener<GenericEvent<R>, R>
    {
        public void process(Object sender, GenericEvent<R> target, R param)
        {
            target.performed(sender, new EventArgs<R>(param));
        }
    }

    private FireListener<GenericEvent<Result>, Result> fireGenericResultListener = new FireGeneric<Result>();

    private FireListener<GenericEvent<Exception>, Exception> fireGenericExceptionListener = new FireGeneric<Exception>();

    /**
     * AsyncTask that runs the process of the task and forwards its callbacks to the task.
     * 
     */
    private class MyAsyncTask extends AsyncTask<Params, Progress, Result>
    {
        @SuppressLint("NewApi")
        private MyAsyncTask()
        {
            // Before API 11 no pool is built, and execute falls back to AsyncTask.execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && _poolExecutor == null)
            {
                sThreadFactory = new ThreadFactory()
                {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    public Thread newThread(Runnable r)
                    {
                        return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
                    }
                };
                sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
                _poolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
            }
        }

        @Override
        protected void onProgressUpdate(Progress... values)
        {
            super.onProgressUpdate(values);

            // Progress that arrives after a cancel is dropped.
            if (!isCancelled())
            {
                Task.this.onProgressUpdate(values);
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            // AsyncTask calls this instead of onPostExecute for a cancelled run, so onPostExecute
            // only sees runs that were not cancelled before finishing.
            Task.this.onCancelled();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Task.this.onPreExecute();

        }

        @Override
        protected void onPostExecute(Result result)
        {
            super.onPostExecute(result);
            Task.this.onPostExecute(result);
        };

        @Override
        protected final Result doInBackground(Params... params)
        {
            _taskFailed.set(false);
            Result result = null;
            // If the task was cancelled before starting, process is skipped and the result stays
            // null. The task is still marked finished below.
            if (!isCancelled())
            {
                try
                {
                    // Only the first param is processed; execute always passes exactly one.
                    result = process(params[0]);
                }
                catch (final Exception ex)
                {
                    // The failure is recorded for onPostExecute, which then skips the complete
                    // event and halts the chain. The exception is posted to the head's exception
                    // listeners with this task as sender.
                    _taskFailed.set(true);
                    _handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (ex != null)
                            {
                                _rootTask.fireWeakExceptionEvent(Task.this, ex);
                            }
                        }
                    });
                }
            }
            // Set whatever the outcome, so a later execute() takes the already-finished path and
            // get() no longer blocks.
            _taskFinished.set(true);

            return result;
        }

        /**
         * Exposes the protected publishProgress to the outer class.
         */
        public void onProgress(Progress... values)
        {
            super.publishProgress(values);
        }

    }

    /**
     * Listeners are cleared before cancelling; the suspend and global complete lists are kept. The
     * forwarders that linked tasks registered here are removed as well, so when this is the head
     * they stop receiving its events.
     */
    protected synchronized void terminate()
    {
        ListenerUtils.removeAll(_exceptionEventListeners);
        ListenerUtils.removeAll(_cancelEventListeners);
        ListenerUtils.removeAll(_startEventListeners);
        ListenerUtils.removeAll(_progressEventListeners);
        ListenerUtils.removeAll(_globalProgressEventListeners);
        ListenerUtils.removeAll(_linkedTasksCompleteWeakEventListeners);
        ListenerUtils.removeAll(_linkedTasksPausedWeakEventListeners);
        ListenerUtils.removeAll(_completeWeakEventListeners);

        // A running process may be interrupted. If this task is not running, the cancel goes to
        // the linked task.
        cancel(true);
    }

    /**
     * Recursively propagates the root task (head task), the execution position and the global progress along the linked tasks, moving the
     * listeners of each linked task to its new root task.
     */
    private synchronized void computeLink()
    {
        if (_globalProgress == null)
        {
            _globalProgress = new GlobalProgress();
        }

        if (_linkedTask != null)
        {
            // The linked task's forwarders move from its previous head to the new one, so it
            // re-fires the head's chain-wide events to its own listeners.
            _linkedTask._rootTask.removeWeakAllTasksCompleteListener(_linkedTask.linkedTasksCompleteListener);
            _linkedTask._rootTask.removeWeakCancelListener(_linkedTask.cancelListener);
            _linkedTask._rootTask.removeWeakGlobalProgressListener(_linkedTask.globalProgressListener);
            _linkedTask._rootTask.removeWeakGlobalCompleteListener(_linkedTask.globalCompleteListener);
            _linkedTask._rootTask.removeWeakExceptionListener(_linkedTask.exceptionListener);
            _linkedTask._rootTask.removeWeakLinkedTasksPausedListener(_linkedTask.linkedTasksPausedListener);

            _linkedTask._rootTask = _rootTask;

            _linkedTask._rootTask.addWeakAllTasksCompleteListener(_linkedTask.linkedTasksCompleteListener);
            _linkedTask._rootTask.addWeakCancelListener(_linkedTask.cancelListener);
            _linkedTask._rootTask.addWeakGlobalProgressListener(_linkedTask.globalProgressListener);
            _linkedTask._rootTask.addWeakGlobalCompleteListener(_linkedTask.globalCompleteListener);
            _linkedTask._rootTask.addWeakExceptionListener(_linkedTask.exceptionListener);
            _linkedTask._rootTask.addWeakLinkedTasksPausedListener(_linkedTask.linkedTasksPausedListener);

            // Positions count up from this task. In A→B→C linked from A at 1, B gets 2 and C gets
            // 3.
            _linkedTask._taskPosition = _taskPosition + 1;
            // The whole chain shares one GlobalProgress object.
            _linkedTask._globalProgress = _globalProgress;
            // Recursion goes down to the tail, one level per linked task.
            _linkedTask.computeLink();
        }
        else
        {
            // Only the tail sets the total, equal to its own position: 3 for A→B→C.
            _globalProgress._nbTotalTasks = _taskPosition;
        }
    }

    /**
     * Link a task to be executed aforward.
     * 
     * @param task : The task to start at completion.
     * @param group : indicate if just just a group execution of a task list or just an execution of a task that will lead to a next task (playback).
     */
    public synchronized void linkedTo(Task<Result, ?, ?> task, boolean group)
    {
        _groupExecution = group;
        linkedTo(task);
    }

    /**
     * Link a task to be executed aforward.
     * 
     * @param task : The task to start at completion.
     */
    public synchronized void linkedTo(Task<Result, ?, ?> task)
    {
        // The task being replaced becomes a head again, at position 1, and its own sub-chain is
        // recomputed from there.
        if (_linkedTask != null)
        {
            _linkedTask._rootTask = _linkedTask;
            _linkedTask._taskPosition = 1;
            _linkedTask.computeLink();
        }

        // Passing null only detaches.
        _linkedTask = task;
        if (_linkedTask != null)
        {
            // Recomputed from this task, not from the head, so the tasks before it keep their
            // positions.
            computeLink();
        }
    }

    public synchronized Task<Result, ?, ?> getLinkedTask()
    {
        return _linkedTask;
    }

    /**
     * Get the head task, that is to say the root task.
     * 
     * @return the head task of this linked tasks list.
     */
    public synchronized Task<?, ?, ?> head()
    {
        return _rootTask;
    }

    public synchronized int getPosition()
    {
        return _taskPosition;
    }

    /**
     * Get the size of the list of linked Tasks from the global progress.
     * 
     * @return the maximum of the global progress, or 1 if there is no global progress.
     */
    public int getLinkedTasksSize()
    {
        return _globalProgress != null ? _globalProgress._max : 1;
    }

    /**
     * Get the last task of the linked tasks list. This process dig recursively until the tail has been found.
     * 
     * @return the tail task.
     */
    public synchronized Task<?, ?, ?> tail()
    {
        // Recursive walk; its depth equals the number of tasks after this one.
        if (_linkedTask == null)
        {
            return this;
        }
        else
        {
            return _linkedTask.tail();
        }
    }

    /**
     * Execute the current task with the params given at construction.
     * 
     */
    public void execute()
    {
        execute(_params);
    }

    /**
     * Get the current task progress value if any.
     * 
     * @return the last published progress, or null.
     */
    public Progress getCurrentProgress()
    {
        return _currentProgress;
    }

    /**
     * Get the overall task progress.
     * 
     * @return the global progress shared by the linked tasks.
     */
    public GlobalProgress getGlobalProgress()
    {
        return _globalProgress;
    }

    /**
     * Execute the current task. If it has already finished, the execution goes on with the next linked task.
     * 
     * @param params
     */
    @SuppressLint("NewApi")
    public void execute(Params params)
    {
        // A task that has not finished runs itself. A finished task passes the call on and does
        // not run again.
        if (!_taskFinished.get())
        {
            _taskFinished.set(false);
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    if (_defaultExecutor == null)
                    {
                        // The executor is chosen once, at the first execute: the one from
                        // setPoolExecutor if set, otherwise the shared pool as it stands then.
                        _defaultExecutor = _poolExecutor;
                    }
                    _asyncTask.executeOnExecutor(_defaultExecutor, params);
                }
                else
                {
                    _asyncTask.execute(params);
                }
            }
            catch (IllegalStateException e)
            {
                // AsyncTask throws this when its single run has already been started. The call is
                // then dropped after printing.
                e.printStackTrace();
            }
        }
        else
        {
            // Walks on from a finished task. It runs the linked task with the stored result or, at
            // the tail, restarts from the head while the shared count shows unfinished tasks.
            // Example: in A→B→C with A and B done, A.execute() posts to B, B posts to C, and C
            // runs.
            _handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    if (_linkedTask != null)
                    {
                        _linkedTask.execute(_result);
                    }
                    else
                    // else check if all tasks have finished
                    {

                        if (_globalProgress._nbFinishedTasks < _globalProgress._nbTotalTasks)
                        {
                            _rootTask.execute();
                        }
                        else
                        {
                            // Launch only if ALL the tasks have been completed.
                            _rootTask.fireWeakLinkedTasksCompletedEvent(Task.this);
                        }
                    }

                }
            });

        }
    }

    /**
     * Override the default pool executor of the asynctask.
     * 
     * @param poolExecutor : the executor to impose.
     */
    public void setPoolExecutor(ThreadPoolExecutor poolExecutor)
    {
        _defaultExecutor = poolExecutor;
    }

    /**
     * Send a cancellation signal to the current task. If the current task is not running, the signal is passed on to the linked task if any.
     * 
     * @param mayInterruptIfRunning
     */
    public synchronized void cancel(boolean mayInterruptIfRunning)
    {
        // Only a RUNNING task is cancelled directly. A pending or finished task hands the cancel
        // to its linked task. At the tail, its own AsyncTask is cancelled anyway, so if it is
        // still pending, process is skipped when it is executed later.
        final AsyncTask.Status appendStatus = _asyncTask.getStatus();
        if (appendStatus != AsyncTask.Status.FINISHED && appendStatus != AsyncTask.Status.PENDING)
        {
            _asyncTask.cancel(mayInterruptIfRunning);
        }
        else if (_linkedTask != null)
        {
            _linkedTask.cancel(mayInterruptIfRunning);
        }
        else
        {
            _asyncTask.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Method cancelled of the AsyncTask.
     * 
     * @return if the task is have been canceled?
     */
    public boolean isCancelled()
    {
        return _asyncTask.isCancelled();
    }

    /**
     * Call publishProgress AsyncTask.
     */
    protected void publishProgress(Progress... values)
    {
        // Meant to be called from process.
        _asyncTask.onProgress(values);
    }

    protected void onProgressUpdate(Progress... values)
    {
        // Only the first value counts. Null or empty clears the current progress and fires
        // nothing.
        if (values != null && values.length > 0)
        {
            _currentProgress = values[0];
            fireProgressEvent(this, values[0]);
            if (_globalProgress != null)
            {
                // Written into the GlobalProgress shared by the chain. The head then fires its
                // global progress event, and the other tasks' forwarders re-fire it.
                _globalProgress._taskProgress = values[0];
            }

            _rootTask.fireGlobalProgressEvent(this);
        }
        else
        {
            _currentProgress = null;
        }
    }

    protected void onCancelled()
    {
        // From API 11 the cancel event goes to the head at once. On older versions the check
        // repeats every 100 ms until doInBackground has set _taskFinished or the AsyncTask is
        // FINISHED, so the event follows the end of the background work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            _rootTask.fireCancelledEvent(this);
        }
        else
        {
            if (!_taskFinished.get() && _asyncTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                _handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onCancelled();

                    }
                }, 100);
            }
            else
            {
                _rootTask.fireCancelledEvent(this);
            }
        }
    }

    /**
     * Pause the processing before the next linked task by setting a flag that is checked at completion.
     */
    public void pauseProcessing()
    {
        // The flag lives on the head and is read by the next task to complete. It is cleared when
        // the paused event fires.
        _rootTask._nextTaskPaused = true;
    }

    /**
     * Code that has to be processed in a synchronous way when the task has not yet to be processed.
     */
    protected void onPreExecute()
    {
        // Fired on this task's own listeners, not on the head's.
        fireStartedEvent(this);
    }

    /**
     * Code that has to be processed in a synchronous way when the task has been processed: updates the global progress, notifies the
     * listeners and goes on with the next task.
     * 
     * @param result
     */
    protected void onPostExecute(Result result)
    {
        _taskFinished.set(true);

        // Fired before the counters below change, so global complete listeners still see a count
        // without this task.
        _rootTask.fireGlobalCompleteEvent(this);

        if (_globalProgress != null)
        {
            // Failed tasks count as finished too. With the default weight of 1.0, three tasks add
            // 3.0 in all.
            _globalProgress._progress += _progressWeight;
            _globalProgress._nbFinishedTasks++;
        }

        _result = result;

        // Complete listeners hear only of runs that neither failed nor were cancelled.
        if (!isCancelled() && !_taskFailed.get())
        {
            fireWeakCompletedEvent(this, result);
            // A cancel made by a complete listener is reported here, because AsyncTask has already
            // chosen onPostExecute over onCancelled.
            if (isCancelled())
            {
                onCancelled();
            }
        }

        synchronized (this)
        {
            // Outside group execution, a pause halts the chain after this task. At the tail with
            // every task counted, it reports completion instead. Otherwise the flag is cleared and
            // the paused event fires; calling execute() on the head later walks on to the first
            // unfinished task.
            if (!_groupExecution && _rootTask._nextTaskPaused)
            {
                if (_linkedTask == null && _globalProgress._nbFinishedTasks == _globalProgress._nbTotalTasks)
                {
                    _rootTask.fireWeakLinkedTasksCompletedEvent(this);
                }
                else
                {
                    _rootTask._nextTaskPaused = false;
                    _rootTask.fireWeakLinkedTasksPausedEvent(this);
                }
            }
            else if (!isCancelled() && !_taskFailed.get())
            {
                // A playback head set elsewhere in the chain takes over from the linked task.
                if (!_groupExecution && _rootTask._playBackHead != null && _rootTask._playBackHead != this)
                {
                    _rootTask._playBackHead.execute();
                }
                else if (_linkedTask != null)
                {
                    // In group mode the playback head is restored after the launch. This undoes
                    // any change made while the linked task was starting, such as by its start
                    // listeners, which run inside executeOnExecutor.
                    Task<?, ?, ?> old = _rootTask._playBackHead;
                    _linkedTask.execute(result);
                    if (_groupExecution)
                    {
                        _rootTask._playBackHead = old;
                    }
                }
                // else check if all tasks have finished
                else
                {

                    // At the tail with tasks still unfinished, the chain restarts from the head,
                    // which walks on to the first unfinished task. It is posted so this callback
                    // returns first.
                    if (_globalProgress._nbFinishedTasks < _globalProgress._nbTotalTasks)
                    {
                        _handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _rootTask.execute();
                            }
                        });
                    }
                    else if (_globalProgress._nbFinishedTasks == _globalProgress._nbTotalTasks)
                    {
                        // Launch only if ALL the tasks have been completed.
                        _rootTask.fireWeakLinkedTasksCompletedEvent(this);
                    }
                    else if (_globalProgress._nbFinishedTasks > _globalProgress._nbTotalTasks)
                    {
                        if (Debug.LOGENABLED)
                        {
                            Log.w("Downloader|Task", "_nbFinishedTasks" + " (" + _globalProgress._nbFinishedTasks + ") > (" +
                                    _globalProgress._nbTotalTasks + ") _nbTotalTasks");
                        }
                        // else if the tasks finished more than the total task number: notify
                        _rootTask.fireWeakExceptionEvent(this, new RuntimeException("finished tasks can't be greater than total tasks"));
                    }
                }
            }
        }
    }

    /**
     * Get the asynctask status.
     * 
     * @return the current status of thet AsyncTask.
     */
    public AsyncTask.Status getStatus()
    {
        return _asyncTask.getStatus();
    }

    /**
     * Process the current tasks.
     * 
     * @param params prepared params to process
     * @throws IOException
     * @return the stored information by the process.
     */
    protected abstract Result process(Params params) throws IOException;

    public synchronized void setPlayBackHead(Task<?, ?, ?> task)
    {
        // Stored on the head whichever task it is called on.
        _rootTask._playBackHead = task;

    }

    /**
     * Get the Progress weight in relation to all the others tasks progresses in order to have the overall progression.
     * 
     * @return the progress weight.
     */
    public double getProgressWeight()
    {
        return _progressWeight;
    }

    /**
     * Set the progress weight in relation to all the others tasks progresses in order to have the overall progression.
     * 
     * @param weight : the progress weight to set.
     */
    public void setProgressWeight(double weight)
    {
        _progressWeight = weight;
    }

    /**
     * Waits for the end of the execution if the task is not finished yet. Should not be called from the UI thread.
     * 
     * @see android.os.AsyncTask#get()
     * @return Object that was processed by the task, or null if the task is already finished.
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public Result get() throws InterruptedException, ExecutionException
    {
        // Blocks until the background work ends. Once it has ended, this returns null rather than
        // the result, which then reaches callers through complete listeners.
        if (_asyncTask != null && !_taskFinished.get())
        {
            return _asyncTask.get();
        }

        return null;
    }
}
