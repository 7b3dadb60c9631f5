/*
 * A ToggleButton used as a QuickActionButton. Clicks go to the registered ClickListeners, and
 * setBookmarked sets the checked state and the resting opacity. flash fades the button in to that
 * opacity and later out to transparent.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.animation.Animator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import java.util.concurrent.CopyOnWriteArrayList;

public class QuickActionToggleButton extends ToggleButton implements QuickActionButton
{

    /**
     * 1 when checked and 0.5 otherwise; only flash applies it.
     */
    public float targetAlpha = 1f;
    public CopyOnWriteArrayList<QuickActionButton.ClickListener> listeners = new CopyOnWriteArrayList<>();

    public QuickActionToggleButton(Context context)
    {
        super(context);

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                notifyClicked();
            }
        });
    }

    protected void notifyClicked()
    {
        for (ClickListener listener : listeners)
        {
            listener.onClicked();
        }
    }

    /**
     * Only null is rejected, so adding the same listener twice makes it fire twice per click.
     */
    @Override
    public void addListener(ClickListener clickListener)
    {
        if (clickListener != null)
        {
            listeners.add(clickListener);
        }
    }

    /**
     * Same sequence as the quick-action strip: cancel, fade to targetAlpha over 800 ms, then after
     * 1500 ms fade to 0 over 1000 ms. The listener is cleared so the fade-out does not schedule
     * another one.
     */
    @Override
    public void flash()
    {

        animate().cancel();

        // Fade in, then fade out again after a delay
        animate()
                .alpha(targetAlpha)
                .setStartDelay(0)
                .setDuration(800)
                .setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        animate()
                                .alpha(0)
                                .setStartDelay(1500)
                                .setDuration(1000);
                        animate()
                                .setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator)
                    {

                    }
                });
    }

    /**
     * setChecked here does not fire the click listener, so syncing from the manager never triggers
     * another toggle.
     */
    @Override
    public void setBookmarked(boolean value)
    {
        setChecked(value);
        updateAlpha();
    }

    // Dimmed when the page is not bookmarked
    private void updateAlpha()
    {
        targetAlpha = 1f;
        if (!isChecked())
        {
            targetAlpha = 0.5f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        return super.onTouchEvent(motionEvent);
    }
}
