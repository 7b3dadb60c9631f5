/*
 * Adds a 16 dp shadow strip beside the sliding content and dims the area behind it. The caller's
 * view is kept in a field. Each time the view is set or the side changes, that view is moved into
 * a new LinearLayout with the strip on the side facing away from the anchored edge, and the
 * wrapper becomes the base class's bound child. Opening and closing also fade this view's
 * background between transparent and translucent black.
 */
package com.ralvavan.framework.utils.widgets.sliding;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;

public class ShadowSlidingView extends SlidingBaseView {

    /**
     * The caller's view; once a wrapper is built, the base contentView field holds the wrapper
     * instead.
     */
    private View content;

    public ShadowSlidingView(Context ctx) {
        this(ctx, null);
    }

    public ShadowSlidingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowSlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base call attaches the raw view, then setSlidingSide detaches it again and installs the
     * wrapper. The content field must be assigned first, since setSlidingSide returns early while
     * it is null.
     */
    @Override
    public void setContentView(View contentView) {
        content = contentView;
        super.setContentView(contentView);
        setSlidingSide(slidingSide);
    }

    @Override
    public void setOpened(boolean state, boolean animate, boolean force) {
        // Runs before super.setOpened, so isOpen still holds the old state here. The 250 ms fade
        // runs on any state change on API 11 and above, even when animate is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isOpen != state) {
            ObjectAnimator.ofObject(ShadowSlidingView.this, "backgroundColor", new ArgbEvaluator(), state ? 0x00000000 : 0x90000000, state ? 0x90000000 : 0x00000000).setDuration(250).start();
        } else if (state) {
            // Older platforms, or an unchanged state such as the forced resync after measuring,
            // jump straight to the final background.
            setBackgroundColor(0x90000000);
        } else {
            ViewUtils.setBackgroundCompat(ShadowSlidingView.this, null);
        }
        super.setOpened(state, animate, force);
    }

    @Override
    public void setSlidingSide(int side) {
        // The base call records the side and closes the panel without animation. On an open panel
        // this also starts the fade-out above.
        super.setSlidingSide(side);

        if (content == null) {
            return;
        }

        // When contentView is an earlier wrapper holding the caller's view, the view is detached
        // from it, because a view that still has a parent cannot be added to a new one.
        if (contentView != null && ((ViewGroup) contentView).indexOfChild(content) != -1) {
            ViewGroup group = (ViewGroup) content.getParent();
            group.removeView(content);
        }
        // Clears children through ViewGroup directly, bypassing the base removeView check. Only
        // the six Gravity sides below build a wrapper; any other value leaves nothing attached.
        removeAllViews();

        // Wrap the content together with a shadow on the side facing the screen
        switch (side) {
            case Gravity.TOP:
                super.setContentView(new LinearLayout(getContext()) {
                    {
                        setOrientation(VERTICAL);
                        addView(content);
                        addView(new View(getContext()) {
                            {
                                // The strip is fixed at 16 dp with weight 0 inside a wrapper whose
                                // size the base class derives from the ratios. Alpha 64 of 255
                                // softens the drawable.
                                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(16), 0));
                                setBackgroundResource(R.drawable.af_shadow15_up);
                                getBackground().setAlpha(64);
                            }
                        });
                    }
                });
                break;
            // The base layout pins RIGHT and END content to the right edge, so the strip comes
            // first, on its left. LEFT and START mirror this with the strip after the content.
            case Gravity.RIGHT:
                super.setContentView(new LinearLayout(getContext()) {
                    {
                        setOrientation(HORIZONTAL);
                        addView(new View(getContext()) {
                            {
                                setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(16), LinearLayout.LayoutParams.MATCH_PARENT, 0));
                                setBackgroundResource(R.drawable.af_shadow15_right);
                                getBackground().setAlpha(64);
                            }
                        });
                        addView(content);
                    }
                });
                break;
            case Gravity.END:
                super.setContentView(new LinearLayout(getContext()) {
                    {
                        setOrientation(HORIZONTAL);
                        addView(new View(getContext()) {
                            {
                                setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(16), LinearLayout.LayoutParams.MATCH_PARENT, 0));
                                setBackgroundResource(R.drawable.af_shadow15_right);
                                getBackground().setAlpha(64);
                            }
                        });
                        addView(content);
                    }
                });
                break;
            case Gravity.LEFT:
                super.setContentView(new LinearLayout(getContext()) {
                    {
                        setOrientation(HORIZONTAL);
                        addView(content);
                        addView(new View(getContext()) {
                            {
                                setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(16), LinearLayout.LayoutParams.MATCH_PARENT, 0));
                                setBackgroundResource(R.drawable.af_shadow15_left);
                                getBackground().setAlpha(64);
                            }
                        });
                    }
                });
                break;
            case Gravity.START:
                super.setContentView(new LinearLayout(getContext()) {
                    {
                        setOrientation(HORIZONTAL);
                        addView(content);
                        addView(new View(getContext()) {
                            {
                                setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(16), LinearLayout.LayoutParams.MATCH_PARENT, 0));
                                setBackgroundResource(R.drawable.af_shadow15_left);
                                getBackground().setAlpha(64);
                            }
                        });
                    }
                });
                break;
            case Gravity.BOTTOM:
                super.setContentView(new LinearLayout(getContext()) {
                    {
                        setOrientation(VERTICAL);
                        addView(new View(getContext()) {
                            {
                                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(16), 0));
                                setBackgroundResource(R.drawable.af_shadow15_down);
                                getBackground().setAlpha(64);
                            }
                        });
                        addView(content);
                    }
                });
                break;
        }
    }
}
