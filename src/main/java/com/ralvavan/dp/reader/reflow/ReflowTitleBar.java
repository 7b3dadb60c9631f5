/*
 * Builds a 55 dp translucent bar pinned to the bottom of the reader view, holding a text switcher
 * for a label and a button that opens the reflow view. The views are created once in the
 * constructor and added to the host hidden. setBarVisible shows the bar with a 300 ms fade-in or
 * hides it with a 200 ms fade-out. Because the fade only changes drawing, the bar is made
 * invisible by a runnable posted after the fade, and showing again cancels that runnable so a
 * quick hide-then-show does not end up hidden.
 */
package com.ralvavan.dp.reader.reflow;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.SafeHandler;

import es.rba.historianationalgeographic.android.R;

public class ReflowTitleBar
{
    private TextSwitcher textSwitcher;
    private ReaderView host;
    private LinearLayout barLayout;
    private ReaderActivity activity;
    private Handler handler;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    /**
     * Does the actual hide once the fade-out has run; posted by hideBar and cancelled by
     * setBarVisible(true).
     */
    private final Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            barLayout.setVisibility(View.INVISIBLE);
        }
    };

    public ReflowTitleBar(ReaderActivity activity, ReaderView container)
    {
        this.activity = activity;
        this.host = container;
        handler = SafeHandler.getInstance().createHandler();
        createViews();
    }

    private void createViews()
    {

        // Fixed 55 dp square button, matching the bar height.
        ImageView img = new ImageView(activity);
        img.setImageResource(R.drawable.afdpreader_reflow_button);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(DensityUtils.dpToPx(55), DensityUtils.dpToPx(55));
        img.setLayoutParams(lp1);
        img.setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Opens reflow and then hides the bar; if showReflow throws, the exception
                        // is printed and the bar is left as it is.
                        activity.getReflowManager().showReflow();
                        hideBar();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

        // Create a TextSwitcher to animate between labels.
        textSwitcher = new TextSwitcher(activity);
        // The enter and exit animations play each time setText swaps the label.
        textSwitcher.setInAnimation(activity, R.anim.afdpof_text_enter);
        textSwitcher.setOutAnimation(activity, R.anim.afdpof_text_exit);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        textSwitcher.setLayoutParams(lp);
        // Set the Label to switch by providing a ViewFactory.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory()
        {

            @Override
            public View makeView()
            {

                //View to be returned
                TextView textView = new TextView(activity);

                //Adjust textView
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10));
                textView.setTextColor(Color.WHITE);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.LEFT | Gravity.CENTER_VERTICAL);
                textView.setLayoutParams(lp);

                return textView;
            }

        });

        //barLayout

        barLayout = new LinearLayout(activity);
        // Black at alpha 192 of 255, a partly see-through background.
        barLayout.setBackgroundColor(Color.argb(192, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(55),
                Gravity.BOTTOM);

        barLayout.setLayoutParams(params);

        // Weight 1 lets the label take all the width left beside the fixed-size button.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,DensityUtils.dpToPx(55),1.0f);
        barLayout.addView(textSwitcher,lp2);
        barLayout.addView(img);
        // Starts hidden; setBarVisible(true) shows it.
        barLayout.setVisibility(View.INVISIBLE);

        host.addView(barLayout);
    }

    private void hideBar()
    {
        // isShown is false when the bar or an ancestor is not visible, so hiding an already hidden
        // bar does nothing and posts no runnable.
        if (barLayout != null && barLayout.isShown())
        {
            fadeOut(barLayout);

            // The delay equals the 200 ms fade, so visibility switches when the fade ends.
            handler.postDelayed(hideRunnable, 200);

        }
    }

    public void showText(String text)
    {
        // TextSwitcher animates from the current label to the new one.
        textSwitcher.setText(text);
    }

    public void setBarVisible(boolean isVisible)
    {
        if (isVisible)
        {
            // Cancels a pending hide first; otherwise a hide posted just before would hide the bar
            // again after it is shown.
            handler.removeCallbacks(hideRunnable);
            // A bar already shown is left as is, without restarting the fade.
            if (!barLayout.isShown())
            {
                barLayout.setVisibility(View.VISIBLE);

                fadeIn(barLayout);
            }
        }
        else
        {
            hideBar();
        }
    }

    private void fadeIn(View layout)
    {

        // Attached to the view and played from its next draw, after setBarVisible has made it
        // visible.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(300);
        layout.setAnimation(fadeInAnimation);
    }

    private void fadeOut(View layout)
    {
        // Set and started at once so it plays while the bar is still visible; the animation itself
        // does not change the view's visibility.
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(200);
        layout.setAnimation(fadeOutAnimation);
        layout.startAnimation(fadeOutAnimation);

    }
}
