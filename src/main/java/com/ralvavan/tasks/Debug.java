package com.ralvavan.tasks;

/**
 * Logging switch of the tasks and the zip package.
 */
public class Debug
{
    /**
     * When true, the tasks log their warnings and timings.
     */
    public static boolean LOGENABLED = false;
}
