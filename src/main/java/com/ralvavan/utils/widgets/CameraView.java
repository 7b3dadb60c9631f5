package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A camera preview in a TextureView, with the back or front camera, that takes pictures into
 * files. The preview starts when the texture is available; a SurfaceTextureListener set by the
 * caller is still told of the texture's events.
 */
@SuppressWarnings("deprecation")
public class CameraView extends TextureView {

    /**
     * Told of the pictures (and videos) taken.
     */
    public interface OnCameraViewListener {
        void onPictureTaken(String picturePath);

        void onPictureTaken(String picturePath, Bitmap bitmap);

        void onVideoRecorded(String videoPath);
    }

    private Camera camera;
    private int cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
    private SurfaceTextureListener externalListener;

    private final SurfaceTextureListener internalListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera(surface);
            if (externalListener != null) {
                externalListener.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (externalListener != null) {
                externalListener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            releaseCamera();
            return externalListener == null || externalListener.onSurfaceTextureDestroyed(surface);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (externalListener != null) {
                externalListener.onSurfaceTextureUpdated(surface);
            }
        }
    };

    public CameraView(Context context) {
        super(context);
        super.setSurfaceTextureListener(internalListener);
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        externalListener = listener;
    }

    /**
     * @return the camera facing in use (Camera.CameraInfo.CAMERA_FACING_BACK or _FRONT)
     */
    public int getCameraType() {
        return cameraType;
    }

    private int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private void openCamera(SurfaceTexture surface) {
        releaseCamera();
        int id = findCameraId(cameraType);
        if (id < 0) {
            return;
        }
        try {
            camera = Camera.open(id);
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Goes from the back camera to the front one, or back.
     */
    public void switchBetweenCamera() {
        int other = cameraType == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (findCameraId(other) < 0) {
            return;
        }
        cameraType = other;
        if (getSurfaceTexture() != null) {
            openCamera(getSurfaceTexture());
        }
    }

    /**
     * @param available the room for the preview
     * @param type the camera facing
     * @param fit true for the largest size of the preview's proportions within the room, false for
     *            the smallest that covers it
     * @return the size to give the view so the preview is not distorted
     */
    public Point getPerfectSizeLayout(Point available, int type, boolean fit) {
        float ratio = 4f / 3f;
        if (camera != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (size != null && size.width > 0 && size.height > 0) {
                ratio = Math.max(size.width, size.height) / (float) Math.min(size.width, size.height);
            }
        }
        boolean portrait = available.y >= available.x;
        float widthForHeight = portrait ? 1f / ratio : ratio;
        int width = available.x;
        int height = Math.round(width / widthForHeight);
        if (fit ? height > available.y : height < available.y) {
            height = available.y;
            width = Math.round(height * widthForHeight);
        }
        return new Point(width, height);
    }

    /**
     * Takes a picture and writes it as JPEG into the file.
     *
     * @param withBitmap true to also give the decoded picture to the listener
     */
    public void takePicture(final String path, final OnCameraViewListener listener, final boolean withBitmap) {
        if (camera == null || path == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                try {
                    FileOutputStream output = new FileOutputStream(path);
                    try {
                        output.write(data);
                    } finally {
                        output.close();
                    }
                } catch (IOException e) {
                    taken.startPreview();
                    return;
                }
                taken.startPreview();
                if (listener != null) {
                    if (withBitmap) {
                        listener.onPictureTaken(path, BitmapFactory.decodeByteArray(data, 0, data.length));
                    } else {
                        listener.onPictureTaken(path);
                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseCamera();
        super.onDetachedFromWindow();
    }
}
