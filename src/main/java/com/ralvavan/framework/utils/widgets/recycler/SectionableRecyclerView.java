package com.ralvavan.framework.utils.widgets.recycler;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralvavan.framework.utils.view.DensityUtils;

/**
 * RecyclerView with fast scrolling and item selection using long press.
 */
public class SectionableRecyclerView extends RecyclerView {

    public static final String TAG = SectionableRecyclerView.class.getSimpleName();

    public interface SectionProvider{
        String getSectionText(int position);
    }

    public interface SelectionListener extends ActionMode.Callback{
        /**
         * Called when the user press and holds on an item. This item should become selected.
         * All displayed items between the initial pressed item and the current finger position
         * should become selected.
         *
         * @param view The new selected view.
         */
        void onItemSelected(View view, int position);

        /**
         * Called when the user press and holds on an item already selected. This item should become unselected.
         *
         * @param view The new unselected view.
         */
        void onItemDeselected(View view, int position);

        /**
         * Called by the SectionableRecyclerView to know if a selection can be done on an item.
         *
         * @param view The view to be selected.
         * @return true if the item can be selected.
         */
        boolean canSelectItem(View view, int position);
    }

    // Section listener.
    private SectionProvider sectionProvider = null;

    // Selection listener.
    private SelectionListener selectionListener = null;

    // Action mode used after the first item (or more) is selected.
    private ActionMode actionMode = null;

    // The first position of a drag context
    private int dragAnchorPosition = RecyclerView.NO_POSITION;

    // The last drag position
    private int lastDragPosition = RecyclerView.NO_POSITION;

    // The total amt of selected items
    private int selectedCount = 0;

    // The direction of the auto scroll (positive is one direction, negative is the opposite direction)
    private int autoScrollSpeed = 0;

    // View currently pressed.
    private View pressedView = null;

    // View currently touched.
    private View touchedView = null;

    // True while fast scrolling, started by a down event in the rightmost 5% of the view.
    private boolean fastScrolling = false;

    // The last point where the finger touched.
    private PointF lastTouch = new PointF(0, 0);

    // The text paint used to draw the bubble.
    private TextPaint textPaint = new TextPaint();;

    // The section text drawable alpha.
    private float sectionAlpha = 0;

    // The alpha animator.
    private ValueAnimator fadeAnimator = null;

    // The current section text.
    private String sectionText = null;

    // Bubble drawable.
    private RectF leftCap = new RectF();
    private RectF middleRect = new RectF();
    private RectF rightCap = new RectF();
    private RectF tailRect = new RectF();

    // The size of the bubble.
    private Point bubbleSize = new Point();

    // The horizontal and vertical margin around the text within the bubble.
    private int bubbleMargin;

    // The bubble text position.
    private Point textPosition = new Point();

    // Reusable variable used to get the text bounds.
    private Rect textBounds = new Rect();

    public SectionableRecyclerView(Context context) {
        this(context, null);
    }

    public SectionableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize(){
        // Skipped in layout preview tools, where the view runs in edit mode.
        if (isInEditMode()) return;

        // Clears the ViewGroup no-draw flag so the bubble can be drawn.
        setWillNotDraw(false);

        // Setup text paint size and antialias.
        textPaint.setTextSize(32f * Resources.getSystem().getDisplayMetrics().density);
        // Text size scales with the system density. bubbleMargin casts the density to int first,
        // e.g. density 1.5 gives 24 px and 2.75 gives 48 px.
        textPaint.setAntiAlias(true);

        // Initialize the horizontal and vertical bubble margin.
        bubbleMargin = 24 * (int)Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Set the section listener.
     *
     * @param sectionProvider The listener that will be called to get the section
     *                        text for any given item.
     */
    public void setSectionProvider(SectionProvider sectionProvider){
        this.sectionProvider = sectionProvider;
    }

    /**
     * Update the section text and the bubble geometry based on the anchor view position.
     *
     * @param anchorPosition The anchor view position used to get the section text.
     * @param y The current top position of the scrollbar.
     * @param height The current bottom position of the scrollbar.
     */
    private void updateSection(int anchorPosition, float y, float height){
        // Get the anchor adapter position and the section text related to this position.
        String text = sectionProvider.getSectionText(anchorPosition);
        // If text is null or empty, do nothing.
        if (TextUtils.isEmpty(text)) return;
        // If text has not changed, do nothing.
        if (text.equals(sectionText)) return;
        // Update the section text.
        sectionText = text;

        // Compute the bubble size and position according the measured text.
        textPaint.getTextBounds(sectionText, 0, sectionText.length(), textBounds);
        // Round the bubble width so each item is multiple of 4;
        int bubbleWidth = textBounds.width() + textBounds.left;
        // Truncates to a multiple of 4, e.g. 137 becomes 136.
        bubbleWidth -= bubbleWidth % 4;
        // Round the bubble height so each item is multiple of 4.
        int bubbleHeight = textBounds.height() - textBounds.bottom;
        // textBounds.bottom is the depth below the baseline, so this keeps roughly the part above
        // it, rounded down like the width, e.g. 43 becomes 40.
        bubbleHeight -= bubbleHeight % 4;
        // Note that bottom is actually top because Y axis is inverted in Android and that textBounds is relative to the baseline.
        textPosition.set(bubbleMargin, bubbleHeight + bubbleMargin);
        // Both caps are squares as tall as the bubble, and the middle spans the width beyond one
        // height, clamped at 0. Example: text 100 x 40 with margin 24 gives a full size of 148 x
        // 88. The left cap spans 0 to 88, the middle 44 to 104, the right cap 60 to 148, and
        // bubbleSize is 148 x 88. When the full width is below the height, the caps coincide and
        // the bubble is a circle.
        float fullBubbleWidth = bubbleWidth + bubbleMargin * 2;
        float fullBubbleHeight = bubbleHeight + bubbleMargin * 2;
        leftCap.set(0, 0, fullBubbleHeight, fullBubbleHeight);
        middleRect.set(fullBubbleHeight / 2f, 0, fullBubbleHeight/2 + (fullBubbleWidth - fullBubbleHeight > 0 ? fullBubbleWidth - fullBubbleHeight : 0), fullBubbleHeight);
        rightCap.set(middleRect.right - fullBubbleHeight / 2f, 0, middleRect.right + fullBubbleHeight / 2f, fullBubbleHeight);
        // The tail fills the lower right quarter of the right cap, starting a quarter pixel above
        // its center so it overlaps the arc. Together with the quarter arc drawn for that cap,
        // this gives the bubble a square lower right corner.
        tailRect.set(middleRect.right, fullBubbleHeight/2f - .25f, rightCap.right, fullBubbleHeight);
        bubbleSize.set((int) rightCap.right, (int) fullBubbleHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Always call super.dispatchDraw().
        super.dispatchDraw(canvas);

        // Don't draw bubble if fully transparent.
        if (sectionAlpha <= 0) return;

        // Get range extent and offset to compute the scroll bar size and position.
        int range = computeVerticalScrollRange();
        // The thumb center is taken as a fraction of the view height. Example: offset 500, extent
        // 1000, range 4000 and height 1000 give size 0.25 and y = (0.125 + 0.125) * 1000 = 250.
        int extent = computeVerticalScrollExtent();
        int offset = computeVerticalScrollOffset();
        // Compute the scrollbar thumb size.
        float size = ((float)extent / range);
        // Compute the scroll bar center y position.
        float y = ((float) offset / range + size / 2) * getHeight();
        // Compute the x position of the bubble.
        float x = getWidth() * 0.95f - bubbleSize.x;
        // Compute the y position of the bubble.
        y = bubbleSize.y > y ? 0 : y - bubbleSize.y;
        // Round each to the nearest item multiple of 4.
        x -= x % 4;
        // The bubble's bottom sits on the thumb center and its right edge at 95% of the width;
        // near the top it is pinned at y 0. Both values are floored to a multiple of 4 as floats,
        // e.g. 250.5 becomes 248.
        y -= y % 4;

        // Translate to the bubble position.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Every draw below uses bubble coordinates; the save before it is matched by the restore
        // at the end.
        canvas.translate(x, y);

        // Draw the bubble on the canvas.
        textPaint.setColor(0xFF448AFF);
        // setColor also sets the alpha from the color, so the fade alpha must be applied after
        // each setColor.
        textPaint.setAlpha((int) (sectionAlpha * 0xFF));
        // Left half of the left cap, 90 to 270 degrees, drawn as a filled wedge.
        canvas.drawArc(leftCap, 90, 180, true, textPaint);
        canvas.drawRect(middleRect, textPaint);
        // Only the upper right quarter is drawn, from 270 to 360 degrees; tailRect fills the lower
        // one.
        canvas.drawArc(rightCap, 270, 90, true, textPaint);
        canvas.drawRect(tailRect, textPaint);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAlpha((int) (sectionAlpha * 0xFF));
        canvas.drawText(sectionText, textPosition.x, textPosition.y, textPaint);

        // Restore canvas initial state.
        canvas.restore();
    }

    private void animateSectionAlpha(float alpha){
        // Starting from the current sectionAlpha lets a new fade continue from where a cancelled
        // one stopped. Cancelling also runs the old onAnimationEnd, which clears fadeAnimator
        // before it is reassigned.
        if(fadeAnimator != null) fadeAnimator.cancel();
        fadeAnimator = ValueAnimator.ofFloat(sectionAlpha, alpha);
        fadeAnimator.setDuration(250);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                sectionAlpha = (float) animator.getAnimatedValue();
                invalidate();
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // A null fadeAnimator tells showAndScheduleHide that no fade is running.
                fadeAnimator = null;
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        fadeAnimator.start();
    }

    private Runnable hideSectionRunnable = new Runnable() {
        @Override
        public void run() {
            // While the finger is still fast scrolling, this checks again in 100 ms; the fade out
            // starts only after it lifts.
            if (!fastScrolling) {
                animateSectionAlpha(0);
            }
            else{
                scheduleHide();
            }
        }
    };

    private void scheduleHide(){
        // Removing first keeps at most one pending hide, so each call pushes the hide 100 ms
        // later.
        removeCallbacks(hideSectionRunnable);
        postDelayed(hideSectionRunnable, 100);
    }

    private void showAndScheduleHide(){
        // Fades in only when not fully visible, no fade is running and there is text to show, so
        // repeated moves don't restart the animation.
        if(sectionAlpha != 1 && fadeAnimator == null && !TextUtils.isEmpty(sectionText)){
            animateSectionAlpha(1);
        }
        scheduleHide();
    }

    private int computeAnchorPosition(LinearLayoutManager layoutManager, int range, int extent, int offset){
        int bottomPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        // Uses the last fully visible item once it is past half the item count, otherwise the
        // first fully visible one. Example with 100 items: last visible 60 gives 60, while last
        // visible 30 gives the first visible item.
        if(bottomPosition > getAdapter().getItemCount()/2){
            return bottomPosition;
        }
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Enable the user to directly scroll to an item (fast scrolling).
     * Only active when a section provider is set; it displays a bubble near the
     * scroll bar with the current section text based on item at the closest position to
     * the scroll bar.
     */
    public boolean onFastScrollTouch(MotionEvent ev) {
        switch (ev.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(ev.getX(), ev.getY());
                // Fast scrolling starts only from a down event in the rightmost 5% of the width.
                if (ev.getX() / getWidth() > 0.95f) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
                    // Get range extent and offset to compute the scroll bar size and position.
                    int range = computeVerticalScrollRange();
                    int extent = computeVerticalScrollExtent();
                    int offset = computeVerticalScrollOffset();
                    // Compute the linear [0-1] positioning of the scrollbar (0 is the top, 1 is the bottom).
                    float scrollBarTop = (float)offset / range;
                    float scrollBarBottom = scrollBarTop + (float) extent / range;
                    float yRelToView = ev.getY() / getHeight();
                    // If we have large lists, we relax the size condition
                    float fs = getAdapter().getItemCount() < 1000 ? 1 : 5;
                    // The touch must fall within the thumb's span, measured as fractions of the
                    // height. With 1000 items or more the span is widened by 5: a thumb at 0.4 to
                    // 0.5 accepts anything from 0.08 down to the bottom, since 2.5 exceeds 1.
                    if (yRelToView >= scrollBarTop / fs && yRelToView <= scrollBarBottom * fs) {
                        if (sectionProvider != null) {
                            fastScrolling = true;
                            updateSection(computeAnchorPosition(layoutManager, range, extent, offset), scrollBarTop, scrollBarBottom);
                            showAndScheduleHide();
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (fastScrolling) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
                    // Get range extent and offset to compute the scroll bar size and position.
                    int range = computeVerticalScrollRange();
                    int extent = computeVerticalScrollExtent();
                    int offset = computeVerticalScrollOffset();
                    // Compute the linear [0-1] positioning of the scrollbar (0 is the top, 1 is the bottom).
                    float scrollBarTop = (float)offset / range;
                    float scrollBarBottom = scrollBarTop + (float)extent / range;
                    // Calculate the amount of vertical scrolling this motion should cause.
                    int scroll = (int) (range / extent * (ev.getY() - lastTouch.y));
                    // range / extent is integer division, so the ratio is truncated: range 4500
                    // and extent 1000 give 4, and a 10 px finger move then scrolls 40 px.
                    scrollBy(0, scroll);
                    // Update section text.
                    updateSection(computeAnchorPosition(layoutManager, range, extent, offset), scrollBarTop, scrollBarBottom);
                    lastTouch.set(ev.getX(), ev.getY());
                    showAndScheduleHide();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (fastScrolling) {
                    // Disable fast scrolling.
                    fastScrolling = false;
                    // Consumed, so the handlers after this one in onTouchEvent don't see the end
                    // of a fast scroll.
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Called when a touch event is intercepted by onTouchEvent().
     * This allow the user to "toggle" an item when press on it.
     *
     * @param view The view for which an event occurred.
     * @param ev The event occurred.
     * @return true if event should be intercepted, false otherwise.
     */
    public boolean onSelectionTouch(MotionEvent ev, View view) {
        // If no selection listener is set or no action mode, do nothing.
        if (selectionListener == null) return false;
        // Tap toggling only runs while an action mode exists, which a long press starts.
        if (actionMode == null) return false;
        if (view == null) return false;
        // Handle the touch :
        // - ACTION_DOWN : stores the view touched.
        // - ACTION_MOVE : cancels the touch if the touch has moved.
        // - ACTION_UP   : toggles the touched view.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = view;
                lastTouch.set(ev.getX(), ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // An up over a different item than the down toggles nothing.
                if (view != touchedView) return false;
                touchedView = null;
                // If the item already selected, we deselect it else we select it.
                if(!view.isActivated()) selectView(view);
                else deselectView(view);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastTouch.x;
                float dy = ev.getY() - lastTouch.y;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Moving past the touch slop cancels the tap, so the up will not toggle.
                if (distance > touchSlop) {
                    touchedView = null;
                }
                return false;
            default:
                // Other actions, such as cancel, keep touchedView only when the event is over the
                // same item.
                if (view == touchedView) break;
                touchedView = null;
                break;
        }
        return false;
    }

    /**
     * Drag selection keeps every item between dragAnchorPosition and lastDragPosition, both
     * included, selected, and deselects the rest of the drag's path. It only runs after a long
     * press has set the anchor. ACTION_UP resets both positions to NO_POSITION and stops auto
     * scroll.
     */
    public boolean onDragSelection(int action, float x, float y, final View target, boolean touch) {
        if (selectionListener == null || dragAnchorPosition == RecyclerView.NO_POSITION) return false;
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "stopping drag");
                lastDragPosition = RecyclerView.NO_POSITION;
                dragAnchorPosition = RecyclerView.NO_POSITION;
                autoScrollSpeed = 0;
                removeCallbacks(autoScrollRunnable);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only real touch events update the finger position and the speed. The auto scroll
                // runnable passes touch as false, so it reuses lastTouch and leaves the speed
                // alone.
                if(touch){
                    lastTouch.set(x, y);
                    int maxScrollSpeed = DensityUtils.dpToPx(1);
                    float pos = y / getHeight();
                    // Auto scroll when the finger is in the top or bottom 20% of the view.
                    float multiplier;
                    // The top and bottom 20% of the height map to a multiplier from -1 to 0 and
                    // from 0 to 1. Example: at 90% of the height the multiplier is (0.9 - 0.8) /
                    // 0.2 = 0.5. If 1 dp is 3 px, the speed is round(1.5) = 2 px per frame,
                    // downward.
                    if (pos > 0.8f) {
                        multiplier = (pos - 0.8f) / 0.2f;
                    } else if (pos < 0.2f) {
                        multiplier = (pos - 0.2f) / 0.2f;
                    } else{
                        multiplier = 0;
                    }
                    if(multiplier == 0){
                        autoScrollSpeed = 0;
                        removeCallbacks(autoScrollRunnable);
                    }
                    else{
                        autoScrollSpeed = Math.round(maxScrollSpeed * multiplier);
                        removeCallbacks(autoScrollRunnable);
                        ViewCompat.postOnAnimation(this, autoScrollRunnable);
                    }
                }
                if (target != null) {
                    int pos = getChildAdapterPosition(target);
                    if (pos == RecyclerView.NO_POSITION) return true;
                    // For the same item as the previous event there is nothing to change, but the
                    // event is still consumed.
                    if (lastDragPosition == pos) return true;
                    int lastKnown = lastDragPosition;
                    lastDragPosition = pos;
                    // Each branch moves the selection from lastKnown to the new position, relative
                    // to the anchor. Example: anchor 5, lastKnown 6, finger now on 3. Items 6 down
                    // to 3 are selected, then 6 is deselected because it lies past the anchor,
                    // which leaves 3 to 5 selected.
                    if (lastDragPosition < dragAnchorPosition) {
                        if (lastDragPosition > lastKnown) {
                            for (int i = lastKnown; i < lastDragPosition; i++) {
                                // Deselecting
                                deselectPosition(i);
                            }
                        } else if (lastDragPosition < lastKnown) {
                            for (int i = lastKnown; i >= lastDragPosition; i--) {
                                // Selecting
                                selectPosition(i);
                            }
                        }
                        if (lastKnown > dragAnchorPosition) {
                            for (int i = lastKnown; i > dragAnchorPosition; i--) {
                                // Deselecting
                                deselectPosition(i);
                            }
                        }
                    } else if (lastDragPosition > dragAnchorPosition) {
                        // Example: anchor 5, lastKnown 5, finger on 8 selects 5 to 8. Moving back
                        // to 6 then deselects 8 and 7. Item 5 is already activated, so selecting
                        // it again changes nothing.
                        if (lastDragPosition > lastKnown) {
                            for (int i = lastKnown; i <= lastDragPosition; i++) {
                                // Selecting
                                selectPosition(i);
                            }
                        } else if (lastDragPosition < lastKnown) {
                            for (int i = lastKnown; i > lastDragPosition; i--) {
                                // Deselecting
                                deselectPosition(i);
                            }
                        }
                        if (lastKnown < dragAnchorPosition) {
                            for (int i = lastKnown; i < dragAnchorPosition; i++) {
                                // Deselecting
                                deselectPosition(i);
                            }
                        }
                    } else if (lastDragPosition == dragAnchorPosition) {
                        if (lastKnown > dragAnchorPosition) {
                            for (int i = lastKnown; i > dragAnchorPosition; i--) {
                                // Deselecting
                                deselectPosition(i);
                            }
                        } else if (lastKnown < dragAnchorPosition) {
                            for (int i = lastKnown; i < dragAnchorPosition; i++) {
                                // Deselecting
                                deselectPosition(i);
                            }
                        }
                    }
                }

                return true;
        }
        return false;
    }

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoScrollSpeed != 0) {
                scrollBy(0, autoScrollSpeed);
                // After each scroll step, the child now under the last finger position is fed back
                // as a move, so the selection grows with the scrolled content. The runnable
                // reposts itself every frame until autoScrollSpeed is 0.
                onDragSelection(MotionEvent.ACTION_MOVE, lastTouch.x, lastTouch.y, findChildViewUnder(lastTouch.x, lastTouch.y), false);
                ViewCompat.postOnAnimation(SectionableRecyclerView.this, this);
            }
        }
    };

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Precondition: the context is an AppCompatActivity, or the cast fails. The mode is
            // started once; later long presses only add to the selection.
            if(actionMode == null){
                // Start an action mode.
                actionMode = ((AppCompatActivity)getContext()).startSupportActionMode(new ActionMode.Callback(){

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return selectionListener.onCreateActionMode(mode, menu);
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return selectionListener.onPrepareActionMode(mode, menu);
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return selectionListener.onActionItemClicked(mode, item);
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Cleared before discardSelection, so that method does not finish this
                        // mode again.
                        actionMode = null;
                        discardSelection();
                        selectionListener.onDestroyActionMode(mode);
                    }
                });
            }
            touchedView = null;
            // The pressed item becomes both the anchor and the last position, so a drag starts
            // from it.
            dragAnchorPosition = lastDragPosition = getChildAdapterPosition(pressedView);
            selectView(pressedView);
        }
    };

    /**
     * Called when a touch event is intercepted by onTouchEvent().
     * This allow the user to "toggle" an item when long press on it.
     *
     * @param view The view for which an event occurred.
     * @param ev The event occurred.
     * @return true if event should be intercepted, false otherwise.
     */
    public boolean onLongPressTouch(MotionEvent ev, View view) {
        if (selectionListener == null) return false;
        if (view == null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) return false;
        switch (ev.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                pressedView = view;
                lastTouch.set(ev.getX(), ev.getY());
                // Fires after the system long press timeout, unless a move past the touch slop or
                // an up or cancel removes it first.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastTouch.x;
                float dy = ev.getY() - lastTouch.y;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (distance > touchSlop) {
                    // Cancel longPressRunnable if we moved more the the touch slop since last ACTION_DOWN.
                    removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                break;
        }
        // Always false, so the selection and drag handlers still get the event.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        View target = findChildViewUnder(ev.getX(), ev.getY());
        // Handlers run in order and the first to return true stops the rest: fast scroll, long
        // press (which never consumes), tap toggle, drag, then normal scrolling.
        return onFastScrollTouch(ev)
            || onLongPressTouch(ev, target)
            || onSelectionTouch(ev, target)
            || onDragSelection(action, ev.getX(), ev.getY(), target, true)
            || super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(ev.getX(), ev.getY());
                // Downs that start fast scrolling are intercepted, so children never take them and
                // fast scrolling gets the whole stream. Other downs fall through to the default case.
                if (onFastScrollTouch(ev)) return true;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Set selection listener.
     *
     * @param selectionListener The listener that will be called when user toggle a selection.
     */
    public void setSelectionListener(SelectionListener selectionListener){
        this.selectionListener = selectionListener;
    }

    private void selectView(View view) {
        selectItem(view, getChildAdapterPosition(view));
    }

    private void selectPosition(int position) {
        // Precondition: the position has a view holder currently laid out.
        selectItem(findViewHolderForAdapterPosition(position).itemView, position);
    }

    private void selectItem(View view, int pos) {
        int position = getChildAdapterPosition(view);
        // If item can be selected by the selection listener, select it.
        if (selectionListener.canSelectItem(view, position)) {
            // Only flips items not yet activated, so selectedCount counts each view once.
            if (!view.isActivated()) {
                view.setActivated(true);
                selectedCount++;
                selectionListener.onItemSelected(view, position);
            }
        }
    }

    private void deselectView(View view) {
        deselectItem(view, getChildAdapterPosition(view));
    }

    private void deselectPosition(int position) {
        deselectItem(findViewHolderForAdapterPosition(position).itemView, position);
    }

    private void deselectItem(View view, int pos) {
        // If item can be selected by the selection listener,
        // Then if item can be unselected by the selection listener, unselect it.
        // If no more views are selected, finish action mode.
        if (selectionListener.canSelectItem(view, pos)) {
            if (view.isActivated()) {
                view.setActivated(false);
                selectedCount--;
                selectionListener.onItemDeselected(view, getChildAdapterPosition(view));
                // Finishing the mode when the last item is deselected leads to onDestroyActionMode
                // and discardSelection.
                if (actionMode != null && selectedCount == 0) {
                    actionMode.finish();
                }
            }
        }
    }

    /**
     * @return The current amt of selected items
     */
    public int getSelectedItemCount(){
        return selectedCount;
    }

    /**
     * Unselect all items
     */
    public void discardSelection(){
        Log.d(TAG, "discardSelection");
        // Only attached children are deselected; selectedCount is then forced to 0.
        for (int i = 0; i < getChildCount(); i++) {
            deselectView(getChildAt(i));
        }
        selectedCount = 0;
        lastDragPosition = RecyclerView.NO_POSITION;
        dragAnchorPosition = RecyclerView.NO_POSITION;
        // Finishing leads to onDestroyActionMode, which clears actionMode and calls this method
        // again. In that call this block is skipped because actionMode is already null.
        if(actionMode != null){
            actionMode.finish();
            actionMode = null;
        }
    }
}
