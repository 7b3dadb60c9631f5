/*
 * Shows one image full screen with an optional caption. onCreate reads the caption, a cached URL,
 * a requested URL and an optional transition name, taking them from the intent on first launch or
 * from the saved bundle on restore. It then loads the image, sets up the transition and fades the
 * caption in. onSaveInstanceState writes the same values back under the same keys, so a restored
 * activity shows the same image. Tapping the root container closes the screen.
 */
package com.ralvavan.storekit.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.cache.WebViewCache;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import es.rba.historianationalgeographic.android.R;

public class StoreKitFullscreenDialog extends AppCompatActivity {

    /**
     * Set in onCreate and saved in onSaveInstanceState; transitionName stays null unless the
     * intent or bundle carried one.
     */
    protected String imageText;
    protected String cachedUrl;
    protected String requestedUrl;
    protected String transitionName;
    protected CacheSimpleDraweeView imageView;
    protected TextView textView;
    protected ViewGroup frameLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so these calls come ahead
        // of super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            makeStatusBarTransparent();
        }

        setContentView(R.layout.activity_fullscreen_image);
        // A null bundle means a fresh launch, so values come from the intent extras; otherwise
        // they come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            //It is a new Activity
            imageText = getIntent().getStringExtra("IMAGE_TEXT");
            cachedUrl = getIntent().getStringExtra("IMAGE_CACHED_URL");
            requestedUrl = getIntent().getStringExtra("IMAGE_REQUESTED_URL");
            if (getIntent().hasExtra("TRANSITION_NAME")) {
                transitionName = getIntent().getStringExtra("TRANSITION_NAME");
            }
        } else {
            //It is a restored Activity
            imageText = savedInstanceState.getString("IMAGE_TEXT");
            cachedUrl = savedInstanceState.getString("IMAGE_CACHED_URL");
            requestedUrl = savedInstanceState.getString("IMAGE_REQUESTED_URL");
            if (savedInstanceState.containsKey("TRANSITION_NAME")) {
                transitionName = savedInstanceState.getString("TRANSITION_NAME");
            }
        }

        textView = (TextView) findViewById(R.id.storekit_fullscreen_textview);
        imageView = (CacheSimpleDraweeView) findViewById(R.id.storekit_fullscreen_drawee);
        // The shared wait cover, scaled to fit the center, fills the view until the image arrives.
        imageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getWaitCoverDrawable(), ScalingUtils.ScaleType.FIT_CENTER));
        frameLayout = (ViewGroup) findViewById(R.id.storekit_fullscreen_framelayout);

        View rootContainer = findViewById(R.id.storekit_fullscreen_root);
        if (rootContainer != null) {
            rootContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the reverse of any shared element transition before finishing, or
                    // finishes plainly if none ran.
                    supportFinishAfterTransition();
                }
            });
        }

        loadImage();

        setupTransition();

        showText();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putString("IMAGE_TEXT", imageText);
        outState.putString("IMAGE_CACHED_URL", cachedUrl);
        outState.putString("IMAGE_REQUESTED_URL", requestedUrl);

        // Only a present transition name is saved, which is what the containsKey check in onCreate
        // relies on when restoring.
        if (transitionName != null) {
            outState.putString("TRANSITION_NAME", transitionName);
        }
        super.onSaveInstanceState(outState);
    }

    protected void showText() {
        // Null or empty text hides the caption with INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if (!TextUtils.isEmpty(imageText)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(imageText);
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.storekit_fullscreen_textview);
            textView.startAnimation(fadeIn);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    protected void loadImage() {
        // Hands both the cached and the requested URL to the drawee view's own loader.
        imageView.loadImage(cachedUrl, requestedUrl);
    }

    protected void setupTransition() {
        if (Build.VERSION.SDK_INT >= 21) {
        }
    }

    @TargetApi(21)
    protected void makeStatusBarTransparent() {
        // Called only on API 21 or later, as the guard in onCreate ensures; the two flag changes
        // are what let setStatusBarColor take effect.
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the status bar color
        window.setStatusBarColor(getResources().getColor(R.color.black_translucent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands this activity to the shared cache and transition cleanup calls once the framework
        // teardown has run.
        WebViewCache.getInstance().removeForContext(this);
        StoreKitUtils.clearRunningTransitions(this);
    }

}
