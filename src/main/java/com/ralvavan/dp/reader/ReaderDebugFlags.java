/*
 * Exposes ReaderConfig.experimentalFeatures as the reader's final debugMode flag.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.engine.ReaderConfig;

public class ReaderDebugFlags {

    public static final boolean debugMode = ReaderConfig.experimentalFeatures;
}
