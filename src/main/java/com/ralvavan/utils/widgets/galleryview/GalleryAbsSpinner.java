package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A horizontal strip of items that scrolls and snaps its selected item to the centre (over
 * Android's Gallery), with: listeners told of selection changes, a fling slowed by a coefficient,
 * items drawn by a GalleryItemAnimation class, and strips whose scrolls follow this one.
 */
@SuppressWarnings("deprecation")
public class GalleryAbsSpinner extends Gallery {

    /** The only gallery type: items in a horizontal row. */
    public static final int HORIZONTAL_LIST_VIEW = 0;

    /**
     * Told when the selected item changes.
     */
    public interface OnItemSelectedChangeListener {
        /** The user moved the selection. */
        void onItemSelectedChange(int position);

        /** The selection changed while the gallery was laid out (first layout, new data). */
        void onItemSelectedChangeInLayout(int position);

        /** The item at the position is taken as the gallery's choice (told by the gallery's owner). */
        void onItemValidated(int position);
    }

    private final CopyOnWriteArrayList<OnItemSelectedChangeListener> listeners = new CopyOnWriteArrayList<OnItemSelectedChangeListener>();
    private final List<GalleryAbsSpinner> scrollFollowers = new ArrayList<GalleryAbsSpinner>();
    private final GestureDetector doubleTapDetector;

    private int galleryType = HORIZONTAL_LIST_VIEW;
    private boolean centerItemSelected = true;
    private boolean autoScroll = true;
    private boolean doubleTapEnabled = true;
    private float velocityCoefficient = 1f;
    private GalleryItemAnimation itemAnimation;
    private int lastLayoutSelection = INVALID_POSITION;
    private boolean dispatchingScroll;

    public GalleryAbsSpinner(Context context) {
        this(context, null);
    }

    public GalleryAbsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (OnItemSelectedChangeListener listener : listeners) {
                    listener.onItemSelectedChange(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (position != INVALID_POSITION && getAdapter() != null) {
                    performItemClick(getChildAt(position - getFirstVisiblePosition()), position, getAdapter().getItemId(position));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * @param type HORIZONTAL_LIST_VIEW
     */
    public void setGalleryType(int type) {
        this.galleryType = type;
    }

    public void addItemSelectedListener(OnItemSelectedChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    /**
     * @return the view of the selected item, or null
     */
    public View getItemSelected() {
        return getSelectedView();
    }

    /**
     * @param centerItemSelected true for a tap on an item to bring it to the centre (and select
     *                           it), false for a tap to only click it
     */
    public void setCenterItemSelected(boolean centerItemSelected) {
        this.centerItemSelected = centerItemSelected;
    }

    /**
     * @param autoScroll true for setSelection(int) to scroll to the item, false to jump to it
     */
    public void setAutoScrollActivate(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /**
     * @param enabled true for a double tap on an item to click it
     */
    public void setDoubleTapListenerEnable(boolean enabled) {
        this.doubleTapEnabled = enabled;
    }

    /**
     * @param coefficient multiplies the speed of the flings (below 1, they go less far)
     */
    public void setVelocityDecelerationCoeficiant(float coefficient) {
        this.velocityCoefficient = coefficient;
    }

    /**
     * @param animationClass the class (with a public no-argument constructor) that draws the items
     */
    public void setAnimationClass(Class<? extends GalleryItemAnimation> animationClass) {
        try {
            itemAnimation = animationClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create " + animationClass, e);
        }
        setStaticTransformationsEnabled(true);
    }

    /**
     * Makes the other gallery scroll by the same distance as this one when the user drags it.
     */
    public void addViewToDispatchScroll(GalleryAbsSpinner follower) {
        if (follower != this && !scrollFollowers.contains(follower)) {
            scrollFollowers.add(follower);
        }
    }

    @Override
    public void setSelection(int position) {
        setSelection(position, autoScroll);
    }

    /**
     * Selects the item, then scrolls the strip by the offset in pixels (positive towards the
     * following items).
     */
    public void setSelection(int position, final int offset, boolean animate) {
        super.setSelection(position, animate);
        if (offset != 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getParent() != null) {
                        GalleryAbsSpinner.super.onScroll(null, null, offset, 0);
                    }
                }
            });
        }
    }

    /**
     * Moves the items by the distance in pixels (positive to the right, towards the previous
     * items), as a drag would; the following strips are not moved.
     */
    public void scrollByPixel(int distance) {
        if (getParent() != null) {
            super.onScroll(null, null, -distance, 0);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = super.onScroll(e1, e2, distanceX, distanceY);
        if (!dispatchingScroll) {
            dispatchingScroll = true;
            for (GalleryAbsSpinner follower : scrollFollowers) {
                if (follower.getParent() != null && !follower.dispatchingScroll) {
                    follower.dispatchingScroll = true;
                    follower.onScroll(e1, e2, distanceX, distanceY);
                    follower.dispatchingScroll = false;
                }
            }
            dispatchingScroll = false;
        }
        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX * velocityCoefficient, velocityY * velocityCoefficient);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (centerItemSelected) {
            return super.onSingleTapUp(e);
        }
        int position = pointToPosition((int) e.getX(), (int) e.getY());
        if (position != INVALID_POSITION && getAdapter() != null) {
            performItemClick(getChildAt(position - getFirstVisiblePosition()), position, getAdapter().getItemId(position));
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (doubleTapEnabled) {
            doubleTapDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int selected = getSelectedItemPosition();
        if (selected != lastLayoutSelection) {
            lastLayoutSelection = selected;
            if (selected != INVALID_POSITION) {
                for (OnItemSelectedChangeListener listener : listeners) {
                    listener.onItemSelectedChangeInLayout(selected);
                }
            }
        }
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (itemAnimation == null || child.getWidth() == 0) {
            return false;
        }
        t.clear();
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        float offset = (childCenter - getWidth() / 2f) / child.getWidth();
        return itemAnimation.getTransformation(child, t, offset);
    }
}
