/*
 * Provides a list item whose layout holds the undo_layout and content_layout children the swipe
 * listener looks for on touch. Subclasses supply the visible row through createContentView. The
 * layout's validate and undo buttons report this whole item view to the controller, which lets the
 * listener match it against its pending item.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.widget.recyclerview.RecyclerItemView;

import es.rba.historianationalgeographic.android.R;

public abstract class UndoItemView<T> extends RecyclerItemView<T> {

    protected LinearLayout undoLayout;

    protected FrameLayout rootView;
    protected FrameLayout contentLayout;
    protected LinearLayout validateLayout;
    protected LinearLayout undoButtonLayout;
    protected ImageView validateIcon;
    protected ImageView cancelIcon;

    protected SwipeUndoControllerInterface controller;

    public UndoItemView(Context context, SwipeUndoControllerInterface controller) {
        super(context);

        // Fills the parent's width and is as tall as its content.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Runs before the controller is assigned, so an override of createContentView sees
        // controller as null.
        initViews();
        this.controller = controller;
    }

    private void initViews() {
        // Root view
        rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.undo_item_view, this, false);

        undoLayout = (LinearLayout) rootView.findViewById(R.id.undo_layout);
        validateLayout = (LinearLayout) rootView.findViewById(R.id.validate);
        undoButtonLayout = (LinearLayout) rootView.findViewById(R.id.undo);
        validateIcon = (ImageView) rootView.findViewById(R.id.validate_icon);
        cancelIcon = (ImageView) rootView.findViewById(R.id.cancel_icon);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.content_layout);
        // Subclass content goes inside content_layout, the part the listener slides away on a
        // swipe.
        contentLayout.addView(createContentView());

        addView(rootView);

        // Set click listeners
        validateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item view itself is passed rather than the clicked button, so the listener's
                // identity check against its pending item can succeed.
                if (hasController()) {
                    controller.onValidated(UndoItemView.this);
                }
            }
        });
        undoButtonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasController()) {
                    controller.onUndone(UndoItemView.this);
                }
            }
        });
    }

    @Override
    public void bindData(T data) {
        this.data = data;
    }

    protected View createContentView() {
        return new LinearLayout(getContext());
    }

    /**
     * Never returns false: a click with no controller set fails with an AssertionError instead of
     * being ignored.
     */
    protected boolean hasController() {
        if (controller == null) {
            throw new AssertionError("We haven't set any 'AnnotationUndoControllerInterface'" +
                    " to this view");
        }
        return true;
    }
}
