package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture just taken with the frame of the layout element drawn over it (the element's
 * width to height ratio, the portrait or the landscape one as the picture is laid out). "Retake"
 * goes back to the camera; "Use" crops the picture to the frame, centred, once with the portrait
 * ratio and once with the landscape ratio, writes both crops to the element's files, and tells
 * the listener.
 */
public class ClippingImageView extends FrameLayout {

    /**
     * Told when the user wants the camera again, and when the crops are written.
     */
    public interface OnClippingImageViewListener {
        void showCamera();

        void onClippingFinished(String picturePath);
    }

    private static final String TAG = "ClippingImageView";

    private final float vRatio;
    private final float hRatio;
    private final ImageView pictureView;
    private final Paint framePaint = new Paint();
    private String hFilePath;
    private String vFilePath;
    private String picturePath;
    private Bitmap picture;
    private OnClippingImageViewListener listener;

    /**
     * @param vRatio the element's width to height ratio in portrait (0 for the picture's own)
     * @param hRatio the element's width to height ratio in landscape (0 for the picture's own)
     */
    public ClippingImageView(Context context, float vRatio, float hRatio) {
        super(context);
        this.vRatio = vRatio;
        this.hRatio = hRatio;
        setBackgroundColor(Color.BLACK);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        framePaint.setColor(Color.WHITE);

        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button retake = new Button(context);
        retake.setText(android.R.string.cancel);
        retake.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showCamera();
                }
            }
        });
        Button use = new Button(context);
        use.setText(android.R.string.ok);
        use.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clip();
            }
        });
        buttons.addView(retake);
        buttons.addView(use);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setHFilePath(String hFilePath) {
        this.hFilePath = hFilePath;
    }

    public void setVFilePath(String vFilePath) {
        this.vFilePath = vFilePath;
    }

    public void setOnClippingImageViewListener(OnClippingImageViewListener listener) {
        this.listener = listener;
    }

    public String getPicturePath() {
        return picturePath;
    }

    /**
     * Shows the picture read from a file or content URI.
     */
    public void setImageUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read picture " + uri, e);
        }
        setPictureBitmap(uri.getPath(), bitmap);
    }

    /**
     * Shows a picture; a null bitmap clears it.
     */
    public void setPictureBitmap(String picturePath, Bitmap bitmap) {
        this.picturePath = picturePath;
        this.picture = bitmap;
        pictureView.setImageBitmap(bitmap);
        invalidate();
    }

    /** Draws the frame over the picture. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float ratio = getWidth() >= getHeight() ? hRatio : vRatio;
        if (picture != null && ratio > 0) {
            float scale = Math.min((float) getWidth() / picture.getWidth(),
                    (float) getHeight() / picture.getHeight());
            int shownWidth = Math.round(picture.getWidth() * scale);
            int shownHeight = Math.round(picture.getHeight() * scale);
            Rect frame = frameIn(shownWidth, shownHeight, ratio);
            frame.offset((getWidth() - shownWidth) / 2, (getHeight() - shownHeight) / 2);
            canvas.drawRect(frame, framePaint);
        }
    }

    /**
     * The largest rectangle of the given width to height ratio centred in a width x height area.
     */
    static Rect frameIn(int width, int height, float ratio) {
        int frameWidth = width;
        int frameHeight = Math.round(width / ratio);
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = Math.round(height * ratio);
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    private void clip() {
        if (picture == null) {
            return;
        }
        String written = null;
        if (vFilePath != null && write(vRatio, vFilePath)) {
            written = vFilePath;
        }
        if (hFilePath != null && write(hRatio, hFilePath) && written == null) {
            written = hFilePath;
        }
        if (listener != null) {
            listener.onClippingFinished(written);
        }
    }

    private boolean write(float ratio, String path) {
        Rect frame = ratio > 0 ? frameIn(picture.getWidth(), picture.getHeight(), ratio)
                : new Rect(0, 0, picture.getWidth(), picture.getHeight());
        Bitmap clipped = Bitmap.createBitmap(picture, frame.left, frame.top, frame.width(), frame.height());
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                return clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot write clipped picture " + path, e);
            return false;
        }
    }
}
