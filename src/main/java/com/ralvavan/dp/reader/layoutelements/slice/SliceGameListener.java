/*
 * Callbacks for slice game stage changes, progress values and an outcome of continue, win or
 * timeout.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

public interface SliceGameListener {

    public enum SliceOutcome {
        CONTINUE, WIN, TIMEOUT
    }

    void onStageChanged(int stage);

    void onProgress(int progress);

    void onOutcome(SliceGameListener.SliceOutcome outcome);

}
