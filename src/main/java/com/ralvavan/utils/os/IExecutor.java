package com.ralvavan.utils.os;

/**
 * Runs the tasks given to it, on a thread of its choice.
 */
public interface IExecutor {

    void execute(Runnable runnable);
}
