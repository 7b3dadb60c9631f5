package com.ralvavan.framework;

/**
 * Build settings of the framework, read like a BuildConfig class by
 * {@link com.ralvavan.framework.utils.FrameworkInitializer#init}: a release build, so crash
 * reporting is set up.
 */
public class AppFramework
{
    public static final boolean DEBUG = false;
}
