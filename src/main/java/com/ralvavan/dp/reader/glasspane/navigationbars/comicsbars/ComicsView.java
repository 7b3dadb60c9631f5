/*
 * Full-size overlay that turns taps on two inflated regions into INavigationBarListener calls,
 * each gated by a flag that the owning bar sets, and shows or hides itself by alpha alone. The
 * left region calls onNavigationStarted and the right region calls onNavigationChanged, each only
 * when a listener is set and its flag is true. setup must run after inflation to set the starting
 * alpha and build the fade animations. The end handler of those animations pins alpha to their
 * final value.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars.comicsbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;

import es.rba.historianationalgeographic.android.R;

public class ComicsView extends RelativeLayout implements Animation.AnimationListener {

    private INavigationBarListener listener;

    /**
     * Stored by setup, which derives it from the document's transition setting.
     */
    private boolean animated;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Both flags start true, so taps go through until a bar disables them.
     */
    private boolean nextEnabled = true;
    private boolean previousEnabled = true;

    public ComicsView(Context context) {
        super(context);
    }

    public ComicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComicsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ComicsView(final Context context, final AttributeSet attrs, final int defStyle, final int pDefStyleRes) {
        super(context, attrs, defStyle, pDefStyleRes);
    }

    public void setup(Context context, boolean animated, boolean visible) {

        this.animated = animated;

        // Two accelerating 250 ms fades share this view as their listener, and onAnimationEnd
        // tells them apart by reference.
        fadeInAnimation = new AlphaAnimation(0.f, 1.f);
        fadeInAnimation.setDuration(250);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        fadeInAnimation.setAnimationListener(this);

        fadeOutAnimation = new AlphaAnimation(1.f, 0.f);
        fadeOutAnimation.setDuration(250);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setAnimationListener(this);

        // Sets the starting alpha directly, without any animation.
        if (visible) {
            setAlpha(1.f);
        } else {
            setAlpha(0.f);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain FrameLayouts with these ids, or the cast throws
        // ClassCastException or setOnClickListener hits null. The left region drives the next
        // request.
        FrameLayout nextButton = (FrameLayout) findViewById(R.id.left_layout);
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyNextRequested();
            }

        });

        // The right region drives the previous request.
        FrameLayout previousButton = (FrameLayout) findViewById(R.id.right_layout);
        previousButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyPreviousRequested();
            }

        });

    }


    public void setNavigationListener(INavigationBarListener listener) {
        this.listener = listener;
    }

    public void setEnabledNext(boolean enabled) {
        nextEnabled = enabled;
    }

    public void setEnabledPrevious(boolean enabled) {
        previousEnabled = enabled;
    }

    /**
     * Changes only alpha; a view at alpha 0 still receives touches, so its tap regions keep
     * working while it is hidden.
     */
    public void setContentVisible(boolean rendered) {
        if (rendered) {
            setAlpha(1.f);
        } else {
            setAlpha(0.f);
        }
    }

    private void notifyPreviousRequested() {
        // The bar enables item 4 through setEnabledNext, the item that onNavigationChanged serves.
        if (listener != null && nextEnabled) {
            listener.onNavigationChanged(this);
        }
    }

    private void notifyNextRequested() {
        // Gated by previousEnabled, which ComicsNavigationBar sets through setEnabledPrevious for
        // item 3.
        if (listener != null && previousEnabled) {
            listener.onNavigationStarted(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // An AlphaAnimation does not change the alpha property itself, so this pins the fade's end
        // value and keeps it after the animation finishes; any other animation is ignored.
        if (animation == fadeInAnimation) {
            setAlpha(1.f);
        } else if (animation == fadeOutAnimation) {
            setAlpha(0.f);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
