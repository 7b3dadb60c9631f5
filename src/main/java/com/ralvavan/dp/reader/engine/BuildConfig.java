package com.ralvavan.dp.reader.engine;

/**
 * Build constants of the reader engine: whether the debug features (element overlays) are built
 * in, and whether the experimental features are on. Both are off in a release build.
 */
public final class BuildConfig {
  public static final boolean includeDebugFeature = false;
  public static final boolean experimentalFeatures = false;
}
