/*
 * Callback that receives a ReadingMotion model once it is ready.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.model.ReadingMotion;

public interface ModelCallback {
    void onModelReady(ReadingMotion readerModel);
}
