package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A seek bar in a frame, optionally skinned with images from files: the thumb, the filled part,
 * the secondary part and the track.
 */
public class SeekBarView extends FrameLayout {

    private final SeekBar seekBar;

    public SeekBarView(Context context) {
        super(context);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    /**
     * @param thumbPath the image of the thumb, or null
     * @param progressPath the image of the filled part, or null
     * @param secondaryPath the image of the secondary part, or null
     * @param backgroundPath the image of the track, or null
     */
    public SeekBarView(Context context, String thumbPath, String progressPath, String secondaryPath, String backgroundPath) {
        this(context);
        Drawable thumb = load(thumbPath);
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }
        Drawable background = load(backgroundPath);
        Drawable progress = load(progressPath);
        Drawable secondary = load(secondaryPath);
        if (background != null || progress != null || secondary != null) {
            Drawable[] layers = new Drawable[]{
                    background != null ? background : new ClipDrawable(null, Gravity.LEFT, ClipDrawable.HORIZONTAL),
                    new ClipDrawable(secondary, Gravity.LEFT, ClipDrawable.HORIZONTAL),
                    new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL)};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            seekBar.setProgressDrawable(layerDrawable);
        }
    }

    private Drawable load(String path) {
        if (path == null) {
            return null;
        }
        android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * @param height the height of the bar in pixels (0 to wrap its content)
     * @param width the width of the bar in pixels (0 to fill the view)
     */
    public void setSeekBarSize(int height, int width) {
        LayoutParams params = (LayoutParams) seekBar.getLayoutParams();
        params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        seekBar.setLayoutParams(params);
    }

    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }
}
