/*
 * A frame whose model is a Boolean flag that can hide it.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.storekit.view.generic.ModelObserver;

public class SubscriptionInfoView extends FrameLayout implements ModelObserver {

    @Override
    public void updateModel(Object value) {
        // A null value throws NullPointerException when setHidden unboxes it.
        setHidden((Boolean)value);
    }

    public SubscriptionInfoView(Context context) {
        super(context);
    }

    public SubscriptionInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubscriptionInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setHidden(Boolean value){
        // Only true changes visibility, to GONE, which frees the view's space. False leaves
        // visibility as it is, so this method never makes the view visible again.
        if(value){
            setVisibility(GONE);
        }
    }
}
