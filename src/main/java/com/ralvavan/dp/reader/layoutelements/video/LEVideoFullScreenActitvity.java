/*
 * Full-screen video player for a layout element that reports playback to the reader context.
 * onCreate reads the element from the intent and the reader context from ActivityExtraReference,
 * and closes at once if no extras were stored. The media and pause hooks then dispatch numbered
 * events carrying the progress. Leaving returns the position, play state and element to the
 * caller. While open, the activity is the process-wide handler for uncaught exceptions, and
 * onDestroy restores the previous one.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.dp.reader.model.layoutelements.ImageLayoutElement;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.media.VideoActivity;

/**
 * Activité Fullscreen des vidéos
 */
public class LEVideoFullScreenActitvity extends VideoActivity implements Thread.UncaughtExceptionHandler {
    private AVEReaderContext readerContext;
    private ImageLayoutElement description;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The previous handler is kept so it can be restored in onDestroy and still receive each
        // crash after this activity finishes.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        if (getIntent() != null) {
            // Without an intent, description stays null and events are dispatched with a null
            // element.
            description = (ImageLayoutElement) getIntent().getSerializableExtra("ExtraDescription");
        }

        Object[] params = ActivityExtraReference.getInstance().getExtras(LEVideoFullScreenActitvity.class);
        if (params != null && params.length > 0) {
            // The first stored extra is taken as the reader context. Events are only sent when it
            // is set.
            readerContext = (AVEReaderContext) params[0];
        } else {
            // When no extras were stored the activity finishes, and readerContext stays null, so
            // no events are sent.
            Log.e("LEPopupFSActivity",
                "ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
            finish();
        }
    }

	@Override
	public void onMediaPaused() {
		super.onMediaPaused();
        if (readerContext != null) {
            // Reports the pause with the current progress as its only parameter.
            ReaderEvents.dispatchForElement(readerContext, 1062, description, new Object[]{getProgress()});
        }
	}

	@Override
	public void onMediaStarted() {
		super.onMediaStarted();
        if (readerContext != null) {
            ReaderEvents.dispatchForElement(readerContext, 1061, description, new Object[]{getProgress()});
        }
	}

	@Override
	protected void onPause() {
        if (readerContext != null) {
            // Also fires when the activity itself pauses, separately from a media pause.
            ReaderEvents.dispatchForElement(readerContext, 1063, description, new Object[]{getProgress()});
        }
		super.onPause();
	}

    @Override
    protected void backWithResult(boolean canceled) {
        if(canceled){
            setResult(RESULT_CANCELED);
        } else{
            Intent data = new Intent();
            data.putExtra("resultPosition", _videoView.getCurrentPosition());
            data.putExtra("resultIsPlaying", _videoView.isPlaying());
            data.putExtra("ExtraDescription", description);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d("UncaughtExceptionHandler", "Exciting on uncaught exception in thread " + thread.getId() +
            " : " + ex.getMessage() + ", the associated activity will be closed" );

        ex.printStackTrace();

        finish();
        defaultExceptionHandler.uncaughtException(thread, ex);
    }
}
