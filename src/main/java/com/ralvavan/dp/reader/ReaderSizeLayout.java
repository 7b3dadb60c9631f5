package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.widget.LinearLayout;

import com.ralvavan.utils.DeviceUtils;

/**
 * A Layout that detects its size changes and sends them to the reader activity, so that the reader can resize itself if necessary.
 */
@SuppressLint("ViewConstructor")
public class ReaderSizeLayout extends LinearLayout {

    private ReaderActivity activity;

    public ReaderSizeLayout(Context context, ReaderActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (0 != w && 0 != h) {
            Point displaySize = DeviceUtils.getDisplaySize(getContext());

            int actualWidth = displaySize.x;
            int actualHeight = displaySize.y;
            int diffWidth = actualWidth - w;
            int diffHeight = actualHeight - h;

            if (diffHeight <= diffWidth) {
                diffHeight = diffWidth;
            }

            activity.resizeTo(actualWidth - diffHeight, actualHeight - diffHeight);
        }
    }
}
