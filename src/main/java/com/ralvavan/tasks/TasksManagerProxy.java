package com.ralvavan.tasks;

import android.content.Context;

import java.util.Iterator;

/**
 * The application's access to its one {@link TasksManager}: the downloads are posted here, the
 * screens look their tasks up here (to follow or cancel them), and the notification view set here
 * shows each chain while it runs.
 */
public class TasksManagerProxy implements TasksManager.TasksManagerListener
{
    /**
     * Receives the answer of {@link TasksManagerProxy#find}.
     */
    public interface SearchTaskRequestListener
    {
        /**
         * @param task : the task found, or null.
         */
        void onTaskRequestReturned(Task<?, ?, ?> task);
    }

    private static TasksManagerProxy _instance;

    private final TasksManager _manager = new TasksManager();

    private TasksManagerNotifView _notifView;

    private TasksManagerProxy()
    {
        _manager.setListener(this);
    }

    public static synchronized TasksManagerProxy getInstance(Context context)
    {
        if (_instance == null)
        {
            _instance = new TasksManagerProxy();
        }
        return _instance;
    }

    /**
     * Sets the view that shows the tasks in the notification bar; null shows none.
     */
    public void setNotifView(TasksManagerNotifView view)
    {
        _notifView = view;
    }

    /**
     * Queues the task behind the serial tasks already posted.
     */
    public void postSerial(Task<?, ?, ?> task)
    {
        _manager.postSerial(task);
    }

    /**
     * Moves a queued task to the front of the queue.
     */
    public void putFirst(Task<?, ?, ?> task)
    {
        _manager.putFirst(task);
    }

    /**
     * @return the running and queued tasks.
     */
    public Iterator<Task<?, ?, ?>> getTasks()
    {
        return _manager.getTasks();
    }

    /**
     * Looks a task up by its id and gives it (or null) to the listener.
     */
    public void find(Long id, SearchTaskRequestListener listener)
    {
        listener.onTaskRequestReturned(_manager.find(id));
    }

    @Override
    public void onTaskStarted(Task<?, ?, ?> head)
    {
        if (_notifView != null)
        {
            _notifView.bind(head);
        }
    }

    @Override
    public void onTaskEnded(Task<?, ?, ?> head)
    {
        if (_notifView != null)
        {
            _notifView.unbind(head);
        }
    }
}
