/*
 * Image view for one slice that draws a clipped window of its bitmap through ClippedDrawable,
 * whose start, size and orientation follow the offset, finalSize and horizontal fields. animateTo
 * plays a 150 ms collapse. When the collapse ends, the view either moves the offset (puzzle mode)
 * or loads another source file by index, then plays an expand and reports to the listener.
 * setImageIndex decodes the whole file, or, when parent bounds are set, a centred region matching
 * the parent's aspect ratio. setImageIndexThen queues an action that runs once on the main thread
 * when the next bitmap arrives.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.imaging.loader.core.view.BitmapRequests;
import com.imaging.loader.core.view.ScaledImageView;

import java.io.File;
import java.util.List;

public class PartialImageView extends ScaledImageView implements Animation.AnimationListener {

    /**
     * Start of the clipped region; in stepped mode it also takes nextState when the collapse ends.
     */
    private float offset;
    /**
     * True when the item's size mode is puzzle mode; state changes then move the offset instead of
     * loading a new image.
     */
    private boolean stepped;
    /**
     * Fraction of the width or height that is shown; getActualSize multiplies it by the matching
     * dimension.
     */
    private float finalSize;
    /**
     * Set from orientation.isVertical(), so a vertical slice orientation makes this true.
     */
    private boolean horizontal;

    private ScaleAnimation outAnimation;
    private ScaleAnimation inAnimation;
    private SliceAnimationListener listener;
    private List<FileSource> files;
    private Number nextState;
    /**
     * Run once by onBitmapLoaded and then cleared.
     */
    private Runnable endAction;
    /**
     * Only right and bottom are read, as width and height, when choosing the decode region.
     */
    private Rect parentBounds;
    private Bitmap bitmap;

    public PartialImageView(Context context, LESliceDescription slice, LESliceDescription.SliceItem item) {
        super(context);
        files = slice.getSources();
        stepped = item.getSizeMode().isPuzzleMode();
    }

    public void setOffset(float offset) {
        this.offset = offset;
        ClippedDrawable d = (ClippedDrawable) getDrawable();
        // A value set before any drawable exists stays in the field and is applied in
        // createDrawable.
        if (d != null) {
            d.setStart(offset);
        }
    }

    public float getOffset() {
        return offset;
    }

    public void setFinalSize(float finalSize) {
        this.finalSize = finalSize;
        ClippedDrawable d = (ClippedDrawable) getDrawable();
        if (d != null) {
            d.setSize(finalSize);
        }
    }

    @Override
    protected Drawable createDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Each new bitmap is wrapped with the current field values, so values set earlier carry
        // over.
        return new ClippedDrawable(new BitmapDrawable(getResources(), bitmap), offset, finalSize, horizontal);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getActualSize() {
        // For example, finalSize 0.25 on a 400px-wide horizontal view gives 100px.
        return horizontal ? finalSize * getWidth() : finalSize * getHeight();
    }

    public float getMiddlePoint() {
        // Half of the other axis, using integer division, so a height of 101 gives 50.
        return horizontal ? (getHeight() / 2) : getWidth() / 2;
    }

    public void setOrientation(LESliceDescription.SliceOrientation orientation) {
        horizontal = orientation.isVertical();
        ClippedDrawable d = (ClippedDrawable) getDrawable();
        if (d != null) {
            d.setHorizontal(horizontal);
        }
    }

    public void setParentContainer(Rect bounds) {
        parentBounds = bounds;
    }

    public void animateTo(Number state, SliceAnimationListener listener) {
        // The animations are built on first use, from the orientation at that moment, and reused
        // afterwards.
        if (outAnimation == null || inAnimation == null) {
            if (horizontal) {
                // Horizontal collapses the height to zero around the right edge and the vertical
                // centre; vertical collapses the width around the horizontal centre and the bottom
                // edge.
                outAnimation = new ScaleAnimation(1, 1, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                inAnimation = new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            } else {
                outAnimation = new ScaleAnimation(1, 0, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
                inAnimation = new ScaleAnimation(0, 1, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
            }
            outAnimation.setDuration(150);
            // Fill-after holds the collapsed state until the expand starts, so the content switch
            // is not seen.
            outAnimation.setFillAfter(true);
            outAnimation.setAnimationListener(this);
            inAnimation.setDuration(150);
            inAnimation.setFillAfter(true);
            inAnimation.setAnimationListener(this);
        }
        this.listener = listener;
        nextState = state;
        // Only the collapse starts here; onAnimationEnd chains the rest.
        startAnimation(outAnimation);
    }

    public Number getNextState() {
        return nextState;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // At the end of the collapse, nextState is applied as an offset or as a file index (state
        // 2 loads files.get(2)) before the expand starts. At the end of the expand, the listener
        // given to animateTo is notified.
        if (animation == outAnimation) {
            if (stepped) {
                setOffset(nextState.floatValue());
            } else {
                setImageIndex(nextState.intValue());
            }
            startAnimation(inAnimation);
        } else if (animation == inAnimation) {
            listener.onAnimationFinished(this);
        } else {
            Log.e("ERROR", "No such animation : " + animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void setImageIndex(final int index) {
        // Without parent bounds, the whole file is loaded.
        if (parentBounds == null) {
            FileSource source = files.get(index);
            super.setImageFile(new File(source.getAbsolutePath()));
        } else {
            FileSource source = files.get(index);
            File file = new File(source.getAbsolutePath());
            Rect parentRect = parentBounds;

            Rect bounds = new Rect();
            // get the file ratio.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image size, without decoding any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            int sourceWidth = options.outWidth;
            int sourceHeight = options.outHeight;
            float sourceRatio = ((float) sourceWidth / sourceHeight);

            // Calculate the decoding rectangle.
            float screenRatio = ((float) parentRect.right / parentRect.bottom);
            // Example: a 2000x1000 source has ratio 2, and a 1000x1000 parent has ratio 1, so the
            // else branch runs. That sets bottom to 1000 and right to 1000, and centring adds
            // (2000-1000)/2 = 500, giving x 500..1500 by y 0..1000.
            if (screenRatio > sourceRatio) { // using source width
                bounds.right = sourceWidth;
                bounds.bottom = (int) (bounds.right / screenRatio);
            } else { // using source height
                bounds.bottom = sourceHeight;
                bounds.right = (int) (bounds.bottom * screenRatio);
            }

            // Center the decoding rectangle in the source image.
            bounds.left = (Math.abs(bounds.right - sourceWidth) / 2);
            bounds.right += bounds.left;
            bounds.top = (Math.abs(bounds.bottom - sourceHeight) / 2);
            bounds.bottom += bounds.top;
            BitmapRequests.Request handle = BitmapRequests.fromFile(file);
            BitmapRequests.configure(handle, Bitmap.Config.ARGB_8888, 1, 0, 0, bounds);
            // The request decodes only the computed region of the file.
            super.setImageRequest(handle);
        }
    }

    public void setImageIndexThen(final int index, final Runnable endAction) {
        setImageIndex(index);
        this.endAction = endAction;
    }

    @Override
    public void onBitmapLoaded(@NonNull BitmapRequests.Request from, @NonNull Bitmap bitmap) {
        super.onBitmapLoaded(from, bitmap);
        if (endAction != null) {
            // Runs the action directly on the main thread, or otherwise posts it to the view; it
            // is then cleared so it runs for only one bitmap.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                endAction.run();
            } else {
                post(endAction);
            }
            endAction = null;
        }
    }
}
