/*
 * Builds a full-screen camera preview with a side panel of switch, capture and gallery buttons,
 * and keeps those buttons upright when the activity's orientation is locked. The constructor runs
 * init, which creates the views, builds their layout params, wires the listeners and the
 * orientation sensor, and then attaches the views, in that order. Each sensor reading is offset by
 * baseRotation and mapped to an angle, and every button is animated from displayRotation to that
 * angle. displayRotation and rotationPending are the state shared by the sensor callback, the
 * global layout listeners and the animation code. Button clicks are passed on to CameraView or to
 * the system image picker.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.CameraView;

import es.rba.historianationalgeographic.android.R;

@SuppressLint("NewApi")
public class CameraCaptureView extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener {
    
    protected CameraView cameraView;
    protected RelativeLayout buttonPanel;
    protected Button switchButton;
    protected Button captureButton;
    protected Button galleryButton;
    
    protected FrameLayout.LayoutParams cameraParams;
    protected FrameLayout.LayoutParams buttonPanelParams;
    protected RelativeLayout.LayoutParams switchButtonParams;
    protected RelativeLayout.LayoutParams captureButtonParams;
    protected RelativeLayout.LayoutParams galleryButtonParams;
    
    protected CameraView.OnCameraViewListener cameraViewListener;
    
    protected OrientationEventListener orientationListener;
    
    /**
     * Destination handed to CameraView.takePicture when the capture button is clicked; it is null
     * until setCapturePath is called.
     */
    protected String capturePath;
    /**
     * Angle in degrees the buttons are currently turned to; it starts at 0 and is set only from
     * getRotationForOrientation, so it stays among 0, 90, -90, 180 and -180.
     */
    protected int displayRotation;
    /**
     * Offset added to raw sensor degrees: 0 when the device's natural orientation is landscape, 90
     * when it is portrait.
     */
    protected int baseRotation;
    /**
     * Set by each button's first global layout so that the next sensor event animates even if the
     * rotation has not changed; it is cleared when that animation starts.
     */
    protected boolean rotationPending;
    
    
    public CameraCaptureView(Context context) {
        super(context);
        init();
    }
    
    /**
     * The order matters: createLayoutParams reads galleryButton's id, which createViews sets, and
     * addViews needs both the views and their params.
     */
    public void init() {
        createViews();
        createLayoutParams();
        setListeners();
        addViews();
    }
    
    public void createViews() {
        cameraView = new CameraView(getContext());
        buttonPanel = new RelativeLayout(getContext());
        switchButton = new Button(getContext());
        captureButton = new Button(getContext());
        galleryButton = new Button(getContext());
        
        // Each button gets a touch listener from ButtonUtils built with the same colour filter;
        // what it does on touch is defined there.
        switchButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(
                0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        captureButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(
                0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        galleryButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(
                0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        
        // orientationListener is still null at this point, but the layout listeners only check it
        // when layout happens, which is after setupOrientation has run.
        registerLayoutListeners();
        
        int padding = DensityUtils.dpToPx(5);
        
        // The id lets switchButtonParams place the switch button BELOW the gallery button on large
        // screens.
        galleryButton.setId(R.id.afdpreaderengine_cameracapture_gallerycamera_button);
        
        buttonPanel.setBackgroundColor(getResources().getColor(
                R.color.afdpreaderengine_cameracapture_button_panel_color));
        buttonPanel.setPadding(padding, padding, padding, padding);
        
        ViewUtils.setBackgroundCompat(switchButton,
                getResources().getDrawable(R.drawable.afau_cameracapture_switch_button));
        ViewUtils.setBackgroundCompat(captureButton,
                getResources().getDrawable(R.drawable.afau_cameracapture_capture_button));
        ViewUtils.setBackgroundCompat(galleryButton,
                getResources().getDrawable(R.drawable.afau_cameracapture_gallery_button));
        
        // With one camera or none, the switch button's background is filtered at once, and its
        // touch listener is replaced by one that is given the filter twice.
        if (Camera.getNumberOfCameras() <= 1) {
            // we can't switch between camera so grey the switch button
            switchButton.getBackground().setColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP);
            switchButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(
                    0xFF999999, PorterDuff.Mode.SRC_ATOP), new PorterDuffColorFilter(0xFF999999,
                    PorterDuff.Mode.SRC_ATOP)));
        }
    }
    
    public void createLayoutParams() {
        cameraParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        buttonPanelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        buttonPanelParams.gravity = Gravity.TOP | Gravity.RIGHT;
        
        switchButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        galleryButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        captureButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        // Large and extra-large screens stack the gallery button and then the switch button at the
        // top. Other screens put the gallery button at the top and the switch button at the
        // bottom. The capture button is centred in both cases.
        if (isLargeScreen(getContext())) {
            galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            galleryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            switchButtonParams.addRule(RelativeLayout.BELOW, galleryButton.getId());
            switchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
        }
        
        else {
            galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            galleryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            switchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            switchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        
        captureButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
    }
    
    public void addViews() {
        buttonPanel.addView(switchButton, switchButtonParams);
        buttonPanel.addView(galleryButton, galleryButtonParams);
        buttonPanel.addView(captureButton, captureButtonParams);
        addView(cameraView, cameraParams);
        addView(buttonPanel, buttonPanelParams);
    }
    
    public void setListeners() {
        cameraView.setSurfaceTextureListener(this);
        switchButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        setupOrientation();
    }
    
    public void setupOrientation() {
        // Natural orientation is inferred from the current size and rotation, where rotation % 2
        // == 0 means 0 or 180 degrees. For example, 1280x800 at rotation 0 is a landscape-natural
        // device, giving baseRotation 0, while 800x1280 at rotation 0 gives 90.
        int displayWidth = DeviceUtils.getDisplaySize(getContext()).x;
        int displayHeight = DeviceUtils.getDisplaySize(getContext()).y;
        int rotation = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // if the device's natural orientation is landscape:
        if ((displayWidth > displayHeight && rotation % 2 == 0)
                || (displayWidth < displayHeight && rotation % 2 != 0)) {
            baseRotation = 0;
        }
        // if the device's natural orientation is portrait:
        else {
            baseRotation = 90;
        }
        
        // The sensor listener is created only when the activity has locked its orientation
        // (neither unspecified nor sensor) on API 11 or later. Otherwise the buttons are never
        // rotated and orientationListener stays null. The context must be an Activity.
        if ((((Activity)getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                && ((Activity)getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                && android.os.Build.VERSION.SDK_INT >= 11) {
            
            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // For example, baseRotation 90 and a reading of 180 give a sensorRotation of
                    // 270, which maps to a displayRotation of 90. The check below ignores readings
                    // of 0 or less, including OrientationEventListener.ORIENTATION_UNKNOWN (-1).
                    final int sensorRotation = (baseRotation + orientation) % 360;
                    if (orientation > 0
                            && (displayRotation != getRotationForOrientation(sensorRotation) || rotationPending)) {
                        rotationPending = false;
                        // We only rotate button, there is no need to rotate
                        // the camera view.
                        animateRotation(switchButton, displayRotation, getAdjustedRotation(sensorRotation),
                                300);
                        
                        animateRotation(galleryButton, displayRotation, getAdjustedRotation(sensorRotation),
                                300);
                        
                        animateRotation(captureButton, displayRotation, getAdjustedRotation(sensorRotation),
                                300);
                        
                        // displayRotation is updated only after the three animations start,
                        // because each one uses the old value as its start angle and
                        // getAdjustedRotation reads it to choose a sign.
                        displayRotation = getRotationForOrientation(sensorRotation);
                        requestLayout();
                        invalidate();
                    }
                }
            };
            orientationListener.enable();
        }
        
    }
    
    // With this listener we are sure the layout is setup when we started the
    // orientation animation
    private void registerLayoutListeners() {
        switchButton.getViewTreeObserver().addOnGlobalLayoutListener(createGlobalLayoutListener());
        galleryButton.getViewTreeObserver().addOnGlobalLayoutListener(createGlobalLayoutListener());
        captureButton.getViewTreeObserver().addOnGlobalLayoutListener(createGlobalLayoutListener());
    }
    
    /**
     * Each button gets its own listener instance, so each has its own laidOut flag and acts once,
     * on its first global layout.
     */
    public ViewTreeObserver.OnGlobalLayoutListener createGlobalLayoutListener() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean laidOut = false; // ensure we are called only once.
            
            @Override
            public void onGlobalLayout() {
                if (!laidOut) {
                    
                    laidOut = true;
                    rotationPending = true;
                    if (orientationListener != null) {
                        // Replays the stored displayRotation as a reading. It passes the
                        // orientation > 0 check only when displayRotation is positive; otherwise
                        // rotationPending makes the next real sensor event animate.
                        orientationListener.onOrientationChanged(displayRotation);
                    }
                }
            }
        };
    }
    
    public void animateRotation(View view, int fromDegree, int toDegree, int duration) {
        // Views that are not yet attached or not visible are skipped, and the rotationPending flag
        // set by the layout listeners lets a later sensor event redo the animation.
        if (view.getParent() == null || !view.isShown()) {
            return;
        }
        
        int centerX = view.getWidth() / 2;
        int centerY = view.getHeight() / 2;
        // The pivot is the view's centre in pixels, so width and height must already be measured.
        // Fill-after keeps the button at toDegree once the animation ends.
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegree, toDegree, centerX, centerY);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                requestLayout();
                invalidate();
                
            }
        });
        
        view.startAnimation(rotateAnimation);
    }
    
    /**
     * Returns the animation's target angle, choosing its sign from the current displayRotation.
     * For example, orientation 90 gives -90 when displayRotation is 0 and 270 when it is 90, and
     * orientation 270 gives -270 when displayRotation is -90. Readings below 45 or above 315 give
     * 0, and exactly 315 keeps displayRotation.
     */
    public int getAdjustedRotation(int orientation) {
        
        int result = 0;
        if ((orientation >= 45 || orientation < 0) && (orientation <= 315 || orientation >= 361)) {
            if (orientation >= 45 && orientation < 135) {
                result = displayRotation <= 0 ? -90 : 270;
            } else if (orientation >= 135 && orientation < 225) {
                result = displayRotation > 0 ? 180 : -180;
            } else if (orientation >= 225 && orientation < 315) {
                result = displayRotation >= 0 ? 90 : -270;
            } else if (orientation >= 0) {
                result = displayRotation;
            }
        }
        
        return result;
    }
    
    /**
     * Maps a reading to the stored button angle. 45-134 gives -90; 135-224 gives 180 if
     * displayRotation is positive and -180 otherwise; 225-314 gives 90. Below 45 or above 315
     * gives 0, and exactly 315 keeps the current displayRotation.
     */
    public int getRotationForOrientation(int orientation) {
        int result = 0;
        if ((orientation >= 45 || orientation < 0) && (orientation <= 315 || orientation >= 361)) {
            if (orientation >= 45 && orientation < 135) {
                result = -90;
            } else if (orientation >= 135 && orientation < 225) {
                result = displayRotation > 0 ? 180 : -180;
            } else if (orientation >= 225 && orientation < 315) {
                result = 90;
            } else if (orientation >= 0) {
                result = displayRotation;
            }
        }
        
        return result;
    }
    
    public void setOnCameraViewListener(CameraView.OnCameraViewListener cameraViewListener) {
        this.cameraViewListener = cameraViewListener;
    }
    
    public void setCapturePath(String capturePath) {
        this.capturePath = capturePath;
    }
    
    public boolean isLargeScreen(Context context) {
        // Masks screenLayout down to its size class and accepts both LARGE and XLARGE.
        boolean largeXScreen = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == (Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean largeScreen = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == (Configuration.SCREENLAYOUT_SIZE_LARGE);
        
        return largeXScreen || largeScreen;
    }
    
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The listener is enabled again here because onSurfaceTextureDestroyed disables it.
        if (orientationListener != null) {
            orientationListener.enable();
        }
        Point theoricPerfectSize = new Point(width, height);
        // cameraParams is the object given to addView for cameraView, so changing its size and
        // gravity here and requesting layout resizes and centres the preview to the size
        // CameraView computes from the surface size.
        Point perfectSize = cameraView.getPerfectSizeLayout(theoricPerfectSize, cameraView.getCameraType(), true);
        cameraParams.width = perfectSize.x;
        cameraParams.height = perfectSize.y;
        cameraParams.gravity = Gravity.CENTER;
        requestLayout();
        invalidate();
    }
    
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    
    }
    
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }
    
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    
    }
    
    @Override
    public void onClick(View v) {
        // Views are matched by identity, and clicks from any other view do nothing.
        if (switchButton == v) {
            cameraView.switchBetweenCamera();
        } else if (galleryButton == v) {
            // The picked image comes back through the activity's onActivityResult under request
            // code 801, not through this view.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity)getContext()).startActivityForResult(photoPickerIntent, 801);
        } else if (captureButton == v) {
            // Capture uses whatever capturePath and cameraViewListener the setters last stored at
            // the time of the click.
            cameraView.takePicture(capturePath, cameraViewListener, true);
        }
    }
    
}
