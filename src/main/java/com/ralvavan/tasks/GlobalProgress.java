package com.ralvavan.tasks;

/**
 * Progress shared by all the tasks of a chain. {@link Task} writes its fields directly: the last
 * progress published by a task of the chain, the sum of the weights of the finished tasks, and the
 * counts of finished and total tasks.
 */
public class GlobalProgress
{
    /**
     * The last progress value published by one of the tasks.
     */
    Object _taskProgress;

    /**
     * Sum of the progress weights of the finished tasks (plus what was added by addGlobalProgress).
     */
    double _progress = 0;

    int _nbFinishedTasks = 0;

    int _nbTotalTasks = 1;

    /**
     * The scale of the global progress: with 100, the weights of the tasks are percents.
     */
    int _max = 1;

    /**
     * @return the last progress published by a task of the chain, or null.
     */
    public Object getProgress()
    {
        return _taskProgress;
    }

    /**
     * @return the progress accumulated by the finished tasks.
     */
    public double getGlobalProgress()
    {
        return _progress;
    }

    /**
     * Adds an amount to the accumulated progress, for work already done before the chain runs.
     */
    public void addGlobalProgress(double progress)
    {
        _progress += progress;
    }

    /**
     * @return the scale of the global progress.
     */
    public int size()
    {
        return _max;
    }

    /**
     * Sets the scale of the global progress.
     */
    public void setSize(int size)
    {
        _max = size;
    }
}
