/*
 * Adds swipe-to-dismiss with an undo step to a list layout. setSwipeUndoController wraps the
 * client's controller and attaches a SwipeUndoListener to the inner recyclerView, so every gesture
 * and button callback goes through the wrapper. The wrapper moves the touch listener's undo state
 * before it tells the client. Once a swipe is validated, it removes the item from the adapter.
 * onDataChanged swaps the list for the empty view when there are no items.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.dp.reader.widget.recyclerview.RecyclerItem;
import com.ralvavan.dp.reader.widget.recyclerview.RecyclerListLayout;

public abstract class SwipeUndoRecyclerView<T extends RecyclerItem> extends RecyclerListLayout<T> {
    protected SwipeUndoControllerInterface swipeUndoController;
    protected SwipeUndoControllerInterface swipeUndoListenerWrapper;
    protected SwipeUndoListener swipeUndoTouchListener;
    protected View emptyView;

    public SwipeUndoRecyclerView(Context context) {
        super(context);
    }

    public SwipeUndoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeUndoRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeUndoRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Does nothing until setEmptyView has been called. A count of zero or below shows only
     * emptyView, and any positive count shows only the list.
     */
    @Override
    public void onDataChanged() {

        if (emptyView != null) {
            if (adapter.getItemCount() <= 0) {
                recyclerView.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
            } else if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
            }
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    protected abstract TextView getTextFromEmptyView();

    /**
     * Must be called before swipes work, because the touch listener is created only here. It also
     * needs the inner recyclerView to exist already.
     */
    public void setSwipeUndoController(SwipeUndoControllerInterface swipeUndoController) {
        this.swipeUndoController = swipeUndoController;
        initSwipeUndo();
    }

    private void initSwipeUndo() {

        // The touch listener calls canSwipeLeft/canSwipeRight on each ACTION_DOWN, and these pass
        // straight through to the client. The listener calls onSwipedLeft/onSwipedRight only when
        // a pending undo is validated.
        swipeUndoListenerWrapper = new SwipeUndoControllerInterface() {

            @Override
            public void onValidated(View view) {
                // triggerUndo runs first, and only if this view holds the pending undo. It ends in
                // finishSwipe, which calls onSwipedLeft or onSwipedRight below. The client
                // therefore gets its swipe callback and the item is removed before the client's
                // onValidated.
                swipeUndoTouchListener.triggerUndo(view);

                swipeUndoController.onValidated(view);
            }

            @Override
            public void onUndone(View view) {
                // cancelUndo hides the undo layout and slides the content back in, but only for
                // the pending item. The client is notified either way.
                swipeUndoTouchListener.cancelUndo(view);
                swipeUndoController.onUndone(view);
            }

            @Override
            public void onUndoDisplayed(View view) {
                swipeUndoController.onUndoDisplayed(view);
            }

            @Override
            public boolean canSwipeLeft(int position) {
                return swipeUndoController.canSwipeLeft(position);
            }

            @Override
            public boolean canSwipeRight(int position) {
                return swipeUndoController.canSwipeRight(position);
            }

            @Override
            public void onSwipedLeft(RecyclerView recyclerView, View p_view) {
                // The client hears about the swipe before the item is removed from the adapter.
                swipeUndoController.onSwipedLeft(recyclerView, p_view);
                removeItemForView(p_view);
            }

            @Override
            public void onSwipedRight(RecyclerView recyclerView, View p_view) {
                swipeUndoController.onSwipedRight(recyclerView, p_view);
                removeItemForView(p_view);
            }
        };

        swipeUndoTouchListener = new SwipeUndoListener(recyclerView, swipeUndoListenerWrapper);
        recyclerView.addOnItemTouchListener(swipeUndoTouchListener);
    }

    public GenericRecyclerAdapter getAdapter(){
        return adapter;
    }

}
