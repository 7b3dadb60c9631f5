package com.ralvavan.tasks;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs tasks and keeps them until they end. A posted task starts at once; serial tasks wait in a
 * queue and run one chain at a time, in queue order. A chain ends when all its linked tasks have
 * completed, when it is cancelled or when one of its tasks throws.
 */
public class TasksManager
{
    /**
     * Told when a chain of the manager starts or ends.
     */
    public interface TasksManagerListener
    {
        /**
         * The head of a chain is about to be executed.
         */
        void onTaskStarted(Task<?, ?, ?> head);

        /**
         * The chain of the head has ended, whatever the outcome.
         */
        void onTaskEnded(Task<?, ?, ?> head);
    }

    private final List<Task<?, ?, ?>> _running = new ArrayList<Task<?, ?, ?>>();

    private final LinkedList<Task<?, ?, ?>> _serialQueue = new LinkedList<Task<?, ?, ?>>();

    private Task<?, ?, ?> _serialRunning;

    private TasksManagerListener _listener;

    // The tasks hold their listeners weakly: these fields keep them alive.
    private final SimpleEvent _endListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            ended(((Task<?, ?, ?>) sender).head());
        }
    };

    private final GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>()
    {
        @Override
        public void performed(Object sender, EventArgs<Exception> args)
        {
            ended(((Task<?, ?, ?>) sender).head());
        }
    };

    public void setListener(TasksManagerListener listener)
    {
        _listener = listener;
    }

    /**
     * Starts the task at once, beside the others.
     *
     * @param task : the task (or the head of a chain) to run.
     */
    public void post(Task<?, ?, ?> task)
    {
        synchronized (this)
        {
            _running.add(task);
        }
        start(task);
    }

    /**
     * Queues the task; it runs once the serial tasks posted before it have ended.
     *
     * @param task : the task (or the head of a chain) to run.
     */
    public void postSerial(Task<?, ?, ?> task)
    {
        synchronized (this)
        {
            if (task == _serialRunning || _serialQueue.contains(task))
            {
                return;
            }
            _serialQueue.add(task);
        }
        next();
    }

    /**
     * Moves a queued serial task to the front of the queue, so it runs next. A running task is
     * left as it is.
     */
    public synchronized void putFirst(Task<?, ?, ?> task)
    {
        if (_serialQueue.remove(task))
        {
            _serialQueue.addFirst(task);
        }
    }

    /**
     * @return the running tasks, then the queued ones.
     */
    public synchronized Iterator<Task<?, ?, ?>> getTasks()
    {
        List<Task<?, ?, ?>> tasks = new ArrayList<Task<?, ?, ?>>(_running);
        if (_serialRunning != null)
        {
            tasks.add(_serialRunning);
        }
        tasks.addAll(_serialQueue);
        return tasks.iterator();
    }

    /**
     * @param id : the id of a task of the manager.
     * @return the task of that id, or null.
     */
    public synchronized Task<?, ?, ?> find(Long id)
    {
        if (id == null)
        {
            return null;
        }
        Iterator<Task<?, ?, ?>> tasks = getTasks();
        while (tasks.hasNext())
        {
            Task<?, ?, ?> task = tasks.next();
            if (id.equals(task.getId()))
            {
                return task;
            }
        }
        return null;
    }

    private void next()
    {
        Task<?, ?, ?> task;
        synchronized (this)
        {
            if (_serialRunning != null || _serialQueue.isEmpty())
            {
                return;
            }
            task = _serialQueue.removeFirst();
            _serialRunning = task;
        }
        start(task);
    }

    private void start(Task<?, ?, ?> task)
    {
        Task<?, ?, ?> head = task.head();
        head.addWeakAllTasksCompleteListener(_endListener);
        head.addWeakCancelListener(_endListener);
        head.addWeakExceptionListener(_exceptionListener);
        if (_listener != null)
        {
            _listener.onTaskStarted(head);
        }
        task.execute();
    }

    private void ended(Task<?, ?, ?> head)
    {
        boolean known;
        synchronized (this)
        {
            known = _running.remove(head);
            if (head == _serialRunning)
            {
                _serialRunning = null;
                known = true;
            }
        }
        head.removeWeakAllTasksCompleteListener(_endListener);
        head.removeWeakCancelListener(_endListener);
        head.removeWeakExceptionListener(_exceptionListener);
        if (known && _listener != null)
        {
            _listener.onTaskEnded(head);
        }
        next();
    }
}
