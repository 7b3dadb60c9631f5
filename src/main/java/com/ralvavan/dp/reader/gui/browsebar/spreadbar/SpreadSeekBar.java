package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.SeekBar;

import com.ralvavan.dp.reader.model.gui.ExtendedBarDescription;

import java.util.List;

/**
 * The slider of the spread bar: one step a page (right to left when reversed), the name of the
 * page under the thumb, and the page thumbnails along the track when the bar shows them.
 */
public class SpreadSeekBar extends SeekBar {

    /**
     * Gives the thumbnails of the pages.
     */
    public interface ThumbnailDataSource {

        /**
         * @return the thumbnail of the page at that height, or null.
         */
        Bitmap getPageThumbnail(int index, float height);
    }

    private final boolean reversed;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect destination = new Rect();
    private ThumbnailDataSource dataSource;
    private List<String> displayNames;
    private boolean thumbnailsEnabled;
    private int itemsPerRow;

    public SpreadSeekBar(Context context, boolean reversed) {
        super(context);
        this.reversed = reversed;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        if (reversed) {
            setRotationY(180);
        }
    }

    /**
     * Takes the look of the bar from its description.
     */
    public void applySettings(ExtendedBarDescription settings) {
        thumbnailsEnabled = settings.isThumbnailsEnabled();
        itemsPerRow = settings.getItemsPerRow();
        invalidate();
    }

    public void setDataSource(ThumbnailDataSource dataSource) {
        this.dataSource = dataSource;
        invalidate();
    }

    /**
     * Shows the numbers of the pages, from 1 to the count.
     */
    public void setMaxDisplay(int count) {
        this.displayNames = null;
        setMax(Math.max(count - 1, 0));
    }

    /**
     * Shows the names of the pages.
     */
    public void setDisplayNames(List<String> names) {
        this.displayNames = names;
        setMax(Math.max(names.size() - 1, 0));
    }

    /**
     * The size of the bar has changed: the thumbnails are drawn again.
     */
    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    /**
     * @return the position of the thumb from the left of the bar, in pixels.
     */
    public float getCursorOffset() {
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        float fraction = getMax() > 0 ? getProgress() / (float) getMax() : 0;
        if (reversed) {
            fraction = 1 - fraction;
        }
        return getPaddingLeft() + fraction * track;
    }

    private String labelOf(int index) {
        if (displayNames != null) {
            return index < displayNames.size() ? displayNames.get(index) : "";
        }
        return String.valueOf(index + 1);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (thumbnailsEnabled && dataSource != null && itemsPerRow == 0 && getMax() > 0) {
            int count = getMax() + 1;
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            float step = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
            for (int i = 0; i < count; i++) {
                Bitmap thumbnail = dataSource.getPageThumbnail(i, height);
                if (thumbnail != null) {
                    int left = (int) (getPaddingLeft() + i * step);
                    destination.set(left, getPaddingTop(), (int) (left + step), getPaddingTop() + height);
                    if (reversed) {
                        // The bar is mirrored; each thumbnail is drawn the right way round.
                        canvas.save();
                        canvas.scale(-1, 1, destination.exactCenterX(), destination.exactCenterY());
                        canvas.drawBitmap(thumbnail, null, destination, null);
                        canvas.restore();
                    } else {
                        canvas.drawBitmap(thumbnail, null, destination, null);
                    }
                }
            }
        }
        super.onDraw(canvas);
        if (reversed) {
            // The bar is mirrored; the label is drawn the right way round.
            canvas.save();
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
            canvas.drawText(labelOf(getProgress()), getCursorOffset(), getHeight() - 2, textPaint);
            canvas.restore();
        } else {
            canvas.drawText(labelOf(getProgress()), getCursorOffset(), getHeight() - 2, textPaint);
        }
    }
}
