package com.ralvavan.dp.reader.widget.undo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface SwipeUndoControllerInterface {

    /**
     * Return if left swipe is allowed
     *
     * @return a boolean
     */
    boolean canSwipeLeft(int position);

    /**
     * Return if right swipe is allowed
     *
     * @return a boolean
     */
    boolean canSwipeRight(int p_position);

    /**
     * Called when we undo an item
     *
     * @param p_view The target view
     */
    void onUndone(View p_view);

    /**
     * Called when we validate an item.
     *
     * @param p_view The target view
     */
    void onValidated(View p_view);

    /**
     * Called when the undo item view appear on the view.
     *
     * @param p_view The target view
     */
    void onUndoDisplayed(View p_view);

    /**
     * Called when a pending item is validated and the last released drag went left; onSwipedRight
     * covers every other case, including a drag of zero.
     */
    void onSwipedLeft(RecyclerView recyclerView, View p_view);

    void onSwipedRight(RecyclerView recyclerView, View p_view);
}
