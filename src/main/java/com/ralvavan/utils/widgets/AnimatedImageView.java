package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a sequence of images (one file per frame) at a frame rate, once or in a loop; the user can
 * also scrub through the frames by dragging (one frame per scroll step) or fling them.
 */
public class AnimatedImageView extends ImageView {

    /**
     * Told each time the sequence reaches its last frame.
     */
    public interface AnimationLoopListener {
        void onAnimationLoopFinished();
    }

    public static final int DIRECTION_HORIZONTAL = 0;
    public static final int DIRECTION_VERTICAL = 1;

    private final List<String> filePaths = new ArrayList<String>();

    private AnimationLoopListener loopListener;
    private Point bitmapResolution;
    private float scrollStepSize = 20f;
    private int direction = DIRECTION_HORIZONTAL;
    private int repeatCount;
    private int loopsPlayed;
    /** Time of one frame, in ms. */
    private long frameDuration = 1000 / 12;
    private boolean loop;
    private boolean playing;
    private boolean oneLoop;
    private int currentFrame;
    private float scrollRemainder;
    private Bitmap currentBitmap;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (currentFrame >= getFrameCount() - 1) {
                if (loopListener != null) {
                    loopListener.onAnimationLoopFinished();
                }
                loopsPlayed++;
                if (!loop || oneLoop || (repeatCount > 0 && loopsPlayed >= repeatCount)) {
                    playing = false;
                    oneLoop = false;
                    return;
                }
                selectFrame(0);
            } else {
                selectFrame(currentFrame + 1);
            }
            postDelayed(this, frameDuration);
        }
    };

    public AnimatedImageView(Context context) {
        super(context);
    }

    public void setLoopListener(AnimationLoopListener listener) {
        this.loopListener = listener;
    }

    public void setFilePaths(List<String> paths) {
        filePaths.clear();
        filePaths.addAll(paths);
    }

    /**
     * @param stepSize the drag distance, in pixels, that moves one frame
     */
    public void setScrollStepSize(float stepSize) {
        if (stepSize > 0) {
            this.scrollStepSize = stepSize;
        }
    }

    /**
     * @param direction DIRECTION_HORIZONTAL or DIRECTION_VERTICAL: the drag direction that scrubs
     * @param repeatCount the number of loops of a looping play (0 for no limit)
     */
    public void setDirection(int direction, int repeatCount) {
        this.direction = direction;
        this.repeatCount = repeatCount;
    }

    /**
     * @param frameDuration the time of one frame, in seconds
     */
    public void setAnimationFrameRate(float frameDuration) {
        if (frameDuration > 0) {
            this.frameDuration = Math.max(1, (long) (frameDuration * 1000));
        }
    }

    /**
     * @param duration the time of the whole sequence, in ms
     */
    public void changeDuration(long duration) {
        if (duration > 0 && getFrameCount() > 0) {
            this.frameDuration = Math.max(1, duration / getFrameCount());
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * @param resolution the size the frames are decoded at (larger images are divided)
     */
    public void setBitmapResolution(Point resolution) {
        this.bitmapResolution = resolution;
    }

    /**
     * Shows the first frame.
     */
    public void initializeComponent() {
        currentFrame = 0;
        if (getFrameCount() > 0) {
            selectFrame(0);
        }
    }

    public int getFrameCount() {
        return filePaths.size();
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public boolean isAtFirstImage() {
        return currentFrame == 0;
    }

    public boolean isAtLastImage() {
        return currentFrame >= getFrameCount() - 1;
    }

    /**
     * Shows the frame of that index.
     */
    public void selectFrame(int index) {
        if (index < 0 || index >= getFrameCount()) {
            return;
        }
        currentFrame = index;
        Bitmap bitmap = decode(filePaths.get(index));
        setImageBitmap(bitmap);
        if (currentBitmap != null && currentBitmap != bitmap) {
            currentBitmap.recycle();
        }
        currentBitmap = bitmap;
    }

    private Bitmap decode(String path) {
        int maxSize = bitmapResolution != null ? Math.max(bitmapResolution.x, bitmapResolution.y) : 0;
        InputStream input = null;
        try {
            input = InputStreamFactory.getInstance().createInputStream(path);
            return BitmapUtils.getOptimizedBitmap(path, input, maxSize, new BitmapFactory.Options());
        } catch (IOException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    public void start() {
        if (playing || getFrameCount() == 0) {
            return;
        }
        playing = true;
        loopsPlayed = 0;
        postDelayed(nextFrame, frameDuration);
    }

    /**
     * Plays the sequence once, from the current frame to the last.
     */
    public void startOneLoop() {
        oneLoop = true;
        start();
    }

    public void stop() {
        playing = false;
        oneLoop = false;
        removeCallbacks(nextFrame);
    }

    public void togglePlayPause() {
        if (playing) {
            stop();
        } else {
            start();
        }
    }

    /**
     * Frees the frame shown.
     */
    public void freeMemory() {
        stop();
        setImageDrawable(null);
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    public boolean onDown(MotionEvent event) {
        scrollRemainder = 0;
        return getFrameCount() > 0;
    }

    /**
     * Scrubs: one frame per scroll step dragged along the direction.
     */
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        if (getFrameCount() == 0) {
            return false;
        }
        stop();
        scrollRemainder += direction == DIRECTION_VERTICAL ? distanceY : distanceX;
        int steps = (int) (scrollRemainder / scrollStepSize);
        if (steps != 0) {
            scrollRemainder -= steps * scrollStepSize;
            selectFrame(Math.max(0, Math.min(getFrameCount() - 1, currentFrame + steps)));
        }
        return true;
    }

    /**
     * A fling plays the rest of the sequence once.
     */
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        if (getFrameCount() == 0) {
            return false;
        }
        startOneLoop();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
