/*
 * Layout element with an order position that runs its description's show and hide action lists.
 * compareTo sorts elements by orderPosition. The element counts as loaded from onStartHide until
 * onStop, and the run methods do nothing outside that window. If they run while loaded but without
 * a description, which onUnload nulls, they set a pending flag. setLayoutElementDescription then
 * replays the pending run once a description arrives. setVisibleBounds keeps the visible part of
 * the element in local pixels, and hasBounds tests it for emptiness.
 */
package com.ralvavan.dp.reader.layoutelements.ordered;

import android.content.Context;
import android.graphics.Rect;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActionListElementDescription;

/**
 * Layout element with an order position that runs its show and hide actions
 */
public class OrderedLayoutElement extends LayoutElement<ActionListElementDescription> implements Comparable
{
    /**
     * -1 marks an unset position, so such elements sort before any element with a position of 0 or
     * more.
     */
    private int orderPosition = -1;
    private int startPosition = -1;
    private int endPosition = -1;


    /**
     * Set when a run was requested while loaded but with no description; the matching run is
     * replayed from setLayoutElementDescription.
     */
    private boolean pendingShowActions = false;
    private boolean pendingHideActions = false;
    private boolean loaded = false;

    /**
     * Visible part of the element in its own pixel coordinates, rebuilt on each setVisibleBounds
     * call.
     */
    private Rect bounds2 = new Rect();

    public OrderedLayoutElement(Context context)
    {
        super(context);
    }

    /**
     * The argument is cast, so comparing with anything other than an OrderedLayoutElement throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object orderedLayoutElement) {
        return compareOrderPosition((OrderedLayoutElement) orderedLayoutElement);
    }

    @Override
    protected long getLoadTime() {
        return 0;
    }

    @Override
    public void onStartShow()
    {
        setBackgroundColor(description.getColor());
    }

    @Override
    public void onStartHide()
    {
        // Entering this state is what allows runShowActions and runHideActions to execute.
        loaded = true;
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onStop()
    {
        // Clears loaded, so later run requests are ignored and do not become pending.
        loaded = false;
        setLoadContentState(Status.LoadState.None);
    }

    @Override
    public void onUnload()
    {
        // Drops the description; a run requested while still loaded now sets a pending flag
        // instead of performing actions.
        description = null;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return null;
    }

    /**
     * called before showing
     * @param bounds
     * @param visibleBounds
     */
    @Override
    public void setVisibleBounds(Constants.Rect bounds, Constants.Rect visibleBounds)
    {
        super.setVisibleBounds(bounds, visibleBounds);

        // Computed after the base call. Example: with this.bounds at x 100, width 300, and the
        // given bounds at x 150 with visible width 200, left is 50 and right is min(50 + 200, 300)
        // = 250. Adding 0.5 before the int cast rounds non-negative values to the nearest pixel.
        int left = (int)(Math.max(0, ((bounds.origin.x - this.bounds.origin.x))) + 0.5);
        int top = (int)(Math.max(0, ((bounds.origin.y - this.bounds.origin.y))) + 0.5);
        int right = (int)(Math.min(bounds.origin.x - this.bounds.origin.x + visibleBounds.size.width, this.bounds.size.width) + 0.5);
        int bottom = (int)(Math.min(bounds.origin.y - this.bounds.origin.y + visibleBounds.size.height, this.bounds.size.height) + 0.5);

        bounds2.set(left, top, right, bottom);
    }

    /**
     * @return true if this layout element is not empty (has a valid size)
     */
    public boolean hasBounds()
    {
        // Rect.isEmpty is true when left >= right or top >= bottom, so an element with no visible
        // overlap reports false.
        return !bounds2.isEmpty();
    }

    /**
     * Run show actions - see {@link ActionListElementDescription#getActions()}
     */
    public void runShowActions()
    {
        if (loaded)
        {
            if (description != null)
            {
                pendingShowActions = false;

                // Actions run in the description's list order, each through performAction.
                for (AveActionDescription action : description.getActions())
                {
                    performAction(action);
                }
            }
            else
            {
                pendingShowActions = true;
            }
        }
    }

    /**
     * Run hide actions - see {@link ActionListElementDescription#getHideActions()}
     */
    public void runHideActions()
    {
        if (loaded)
        {
            if (description != null)
            {
                pendingHideActions = false;

                for (AveActionDescription action : description.getHideActions())
                {
                    performAction(action);
                }
            }
            else
            {
                pendingHideActions = true;
            }
        }
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
    {
        super.setLayoutElementDescription(layoutElementDescription);
        // Replays runs requested while no description was present; each replay re-checks loaded,
        // so a flag stays set if the element is no longer loaded.
        if (pendingShowActions) runShowActions();
        if (pendingHideActions) runHideActions();
    }


    public int getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public int compareOrderPosition(OrderedLayoutElement o) {

        // Integer.compareTo gives ascending order without subtraction overflow; for example,
        // positions 2 and 5 give a negative result, so 2 sorts first.
        Integer order = Integer.valueOf(orderPosition);
        return order.compareTo(o.getOrderPosition());
    }
}
