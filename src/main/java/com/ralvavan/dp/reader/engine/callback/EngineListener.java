/*
 * Callback that hands a listener the ReaderView2 once its engine is ready.
 */
package com.ralvavan.dp.reader.engine.callback;

import com.ralvavan.dp.reader.engine.ReaderView2;

public interface EngineListener {
    void onEngineReady(ReaderView2 readerView);
}
