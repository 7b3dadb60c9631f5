/*
 * Lets the user take a picture in a camera preview and then work on it in a clipping view built
 * with the layout element's vertical and horizontal ratios. onCreate reads every intent extra
 * once: the two image paths, the two ratios and a screenshot flag. A ViewSwitcher fades between
 * the camera preview at child 0 and the clipping view after it; the camera runs in locked
 * landscape and the clipping view follows the sensor. Picture callbacks and an activity result
 * load an image and switch forward, back or showCamera switch back, and the clipping view's finish
 * callback closes the activity.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.widgets.CameraView;

import java.io.File;

public class CameraCaptureActivity extends Activity implements ClippingImageView.OnClippingImageViewListener, CameraView.OnCameraViewListener
{
    private ViewSwitcher switcher;
    private CameraCaptureView cameraPreview;
    private ClippingImageView clippingImage;
    
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;

    private String horizontalImagePath;
    private String verticalImagePath;
    
    private boolean callScreenShot;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        horizontalImagePath = getIntent().getStringExtra("horizontalLayoutElementImagePath");
        verticalImagePath = getIntent().getStringExtra("VerticalLayoutElementImagePath");
        callScreenShot = getIntent().getBooleanExtra("callScreenShot", false);
        
        // Missing ratio extras default to 0 and go straight into the ClippingImageView
        // constructor.
        float aVRatio = getIntent().getFloatExtra("LayoutElementVRatio", 0);
        float aHRatio = getIntent().getFloatExtra("LayoutElementHRatio", 0);

        // The camera preview is the first view shown, so the activity starts locked to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Init anim :
        initAnimations();

        switcher = new ViewSwitcher(this);
        switcher.setBackgroundColor(Color.BLACK);

        cameraPreview = new CameraCaptureView(this);
        cameraPreview.setOnCameraViewListener(this);

        clippingImage = new ClippingImageView(this, aVRatio, aHRatio);
        clippingImage.setHFilePath(horizontalImagePath);
        clippingImage.setVFilePath(verticalImagePath);
        clippingImage.setOnClippingImageViewListener(this);

        // The camera preview is added only when no screenshot is requested, so in that case the
        // clipping view becomes child 0.
        if (!callScreenShot)
        {
            switcher.addView(cameraPreview);
        }
        else
        {
            if (callScreenShot)
            {
                String tempFile = null;
                if(!TextUtils.isEmpty(tempFile))
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    Uri uri = Uri.fromFile(new File(tempFile));
                    clippingImage.setImageUri(uri);
                }
            }
        }
        switcher.addView(clippingImage);
        // Animations are attached after the first child is chosen, so the opening view appears
        // without a fade.
        switcher.setDisplayedChild(0);
        switcher.setInAnimation(fadeInAnimation);
        switcher.setOutAnimation(fadeOutAnimation);
        setContentView(switcher);
    }    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 801 that carries data loads an image and moves
        // to the clipping view.
        if (resultCode == Activity.RESULT_OK && requestCode == 801 && data != null)
        {
            Uri uri = data.getData();
            clippingImage.setImageUri(uri);
            showClippingView();
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Back from the clipping view returns to the camera; only back from the camera leaves the
        // activity.
        if (!isCameraShown())
            showCamera();
        else
            super.onBackPressed();
    }   
        
    protected void initAnimations()
    {
        // Each fade lasts 500 ms: the outgoing view speeds up as it fades, and the incoming view
        // slows down as it appears.
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
    }
    
    private void showClippingView()
    {
        if (isCameraShown())
            switcher.setDisplayedChild(1);

        // Orientation is unlocked even when no switch happened, so the clipping view can rotate
        // with the device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    
    public boolean isCameraShown()
    {
        // Child index 0 is always treated as the camera, whichever view was actually added first.
        return switcher.getDisplayedChild() == 0;
    }
    
    @Override
    public void onPictureTaken(String picturePath)
    {
        // A null path, or the path the clipping view already holds, is ignored, so the same
        // picture is not loaded twice.
        if (picturePath != null && (!picturePath.equals(clippingImage.getPicturePath())))
        {
            Uri uri = Uri.fromFile(new File(picturePath));
            clippingImage.setImageUri(uri);
            showClippingView();
        }
    }

    @Override
    public void onPictureTaken(String picturePath, Bitmap bitmap)
    {
        // A null bitmap is ignored and the camera stays on screen.
        if(bitmap != null)
        {
            clippingImage.setPictureBitmap(picturePath, bitmap);
            showClippingView();
        }
    }

    @Override
    public void onVideoRecorded(String videoPath)
    {

    }

    @Override
    public void showCamera()
    {
        if (!isCameraShown())
        {
            // The clipping view gets an empty path and no bitmap before the camera returns at
            // child 0 in locked landscape.
            clippingImage.setPictureBitmap("", null);
            switcher.setDisplayedChild(0);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    
    @Override
    public void onClippingFinished(String closinPicturePath)
    {
        this.finish();
    }
    
}
