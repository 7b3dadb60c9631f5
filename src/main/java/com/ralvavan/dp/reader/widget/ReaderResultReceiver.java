/*
 * Receives indexation results through a ResultReceiver, turns them into progress fractions for the
 * registered HighlightApi progress listeners, and forwards every result to the reader's search UI.
 * Both paths need the activity passed to setActivity. Without it, listeners get nothing and only
 * the last result code is kept for getResultCode.
 */
package com.ralvavan.dp.reader.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchPane;
import com.ralvavan.dp.reader.sdk.HighlightApi;

import java.util.ArrayList;
import java.util.List;

public class ReaderResultReceiver extends ResultReceiver {

    private int mResultCode = 0;
    /**
     * Stays null until setActivity is called. It gates listener notification and the forwarding to
     * the search UI.
     */
    private ReaderActivity mActivity;

    private List<HighlightApi.ProgressListener> listeners;

    public ReaderResultReceiver(Handler handler) {
        super(handler);
        listeners = new ArrayList<>();
    }

    @Override
    protected void onReceiveResult(int resultCode, final Bundle resultData) {
        switch (resultCode) {
            case 1:
                // Code 1 reports full progress, 1.0.
                notifyProgress(1);
                break;
            case 4:
                // The bundle holds a percentage that defaults to 0 when the bundle or key is
                // missing. A value of 40 becomes 0.4.
                final int p = resultData != null ? resultData.getInt("AndroidRalvavan.IndexationInProgress", 0) : 0;
                notifyProgress(p / 100f);
                break;
            default:
                break;
        }
        // Stored for every code, including codes the switch ignores.
        mResultCode = resultCode;
        // With no activity set, a result only updates the stored code. The reader controller takes
        // precedence; the search bar in glasspane pane 4 is used only when it has no search pane.
        if (mActivity != null) {
            if (mActivity.getReaderController().getSearchController() != null) {
                mActivity.getReaderController().getSearchController().updateIndexation(resultCode, resultData);
            } else if (mActivity.getGlasspane() != null) {
                final Glasspane.PaneBar pane = mActivity.getGlasspane().getBar(4);
                if (pane != null && (pane instanceof SearchBar)) {
                    ((SearchPane) ((SearchBar) pane).getView2()).updateIndexation(resultCode, resultData);
                }
            }
        }
    }

    private void notifyProgress(final float progress) {
        if (mActivity != null) {
            // Listeners are called on the activity's UI thread, not on the thread that delivers
            // the result.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (HighlightApi.ProgressListener listener : listeners) {
                        listener.onProgress(progress);
                    }
                }
            });
        }
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setActivity(ReaderActivity activity) {
        mActivity = activity;
    }

    /**
     * Duplicates are allowed. A listener added twice is notified twice, and removeListener drops
     * only its first occurrence.
     */
    public void addListener(HighlightApi.ProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(HighlightApi.ProgressListener listener) {
        listeners.remove(listener);
    }
}
