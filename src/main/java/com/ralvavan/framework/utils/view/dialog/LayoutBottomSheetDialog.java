package com.ralvavan.framework.utils.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A bottom sheet that inflates layoutRes, opens fully expanded, and dismisses itself on collapse or hide.
 * setLayoutRes must be called before the view is created.
 */
public class LayoutBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Interface to notify the caller when the view has been inflated by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    public interface OnViewInflatedListener {
        void onViewInflated(View view);
    }

    @LayoutRes
    private int layoutRes;

    private OnViewInflatedListener listener;

    private boolean hideable = true;
    private int peekHeight = 0;

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    private BottomSheetBehavior bottomSheetBehavior;

    private View contentView;

    private static final String KEY_LAYOUT_RES = "layoutRes";

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setListener(OnViewInflatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            layoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES, layoutRes);
        }
        initCallback();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAYOUT_RES, layoutRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, because the dialog places it inside its bottom-sheet
        // container.
        contentView = inflater.inflate(layoutRes, container, false);

        if (listener != null) {
            // The listener runs after inflation but before the view is added to the dialog.
            listener.onViewInflated(contentView);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run after the view is in the dialog, because the behavior is taken from the content
        // view's parent. Each resume expands the sheet again.
        setupBehavior(contentView, getDialog());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    //---------------------------------------------------------------------------------------
    // CALLBACK / BEHAVIOR
    //---------------------------------------------------------------------------------------

    /**
     * Instantiate the {@link BottomSheetBehavior.BottomSheetCallback} we will use for our {@link BottomSheetBehavior} at creation
     */
    private void initCallback(){
        // Resets to the defaults on every onCreate.
        peekHeight = 0;
        hideable = true;

        bottomSheetCallback  = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // With a peek height of 0, a collapsed sheet has no visible height, so collapse
                // closes the dialog instead, as does a sheet swiped away.
                if(newState == BottomSheetBehavior.STATE_COLLAPSED
                        || newState == BottomSheetBehavior.STATE_HIDDEN){
                    LayoutBottomSheetDialog.this.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
    }

    /**
     * Initialize all the view behavior and properties depending of the fields which are initialized in
     * {@link #initCallback()}
     */
    private void setupBehavior(View view, Dialog dialog){
        // The content view's parent is the sheet container that owns the BottomSheetBehavior. A
        // null parent would throw here.
        bottomSheetBehavior = BottomSheetBehavior.from(((View)view.getParent()));
        bottomSheetBehavior.setPeekHeight(peekHeight);
        bottomSheetBehavior.setHideable(hideable);
        dialog.show();

        if (bottomSheetCallback != null) {
            // Replaces any callback previously set on this behavior.
            bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        }
    }


}
