package com.ralvavan.dp.reader.reflownextgen;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.reflownextgen.callback.ReflowNavigationListener;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ReflowNextgen web overlay view.
 *
 */
public class ReflowWebOverlayView extends FrameLayout implements ReflowNavigationListener{

    /**
     * Listener for taps on links in the web content.
     *
     */
    public interface TouchPointListener{

        /**
         * touchPoint is in screen coordinates. openAction is always true when called from
         * onLinkTapped.
         */
        void onTouchAt(String locationId, Point touchPoint, boolean openAction);
    }

    private List<TouchPointListener> touchListeners = new ArrayList<ReflowWebOverlayView.TouchPointListener>();

    private WebView webView;
    private int touchX;
    private int touchY;
    private boolean contentVisible;

    /**
     * Constructor
     * @param context context
     */
    public ReflowWebOverlayView(Context context) {
        super(context);

        // Registering in the constructor keeps this view known to the manager until release
        // removes it.
        registerBridge();
        setupWebView();
    }

    /**
     * Register the bridge
     */
    private void registerBridge() {
        ReflowNextGenManager.getInstance().addListener(this);
    }

    /**
     * Setup the web view
     */
    private void setupWebView() {
        //Set transition
        LayoutTransition layoutTransition = new LayoutTransition();
        // The web view is shared through the manager and may still sit in another parent. It is
        // detached before addView, which throws if the child already has a parent.
        setLayoutTransition(layoutTransition);
        //Setup opacity
        setBackgroundColor(Color.WHITE);
        //Setup size
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        //Retrieve web view
        webView = ReflowNextGenManager.getInstance().getWebView();
        //Detach
        detachWebView();
        //Setup size
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        //Setup visibility
        setContentVisible(false, false);
        //Listen for touch
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the ACTION_DOWN offset inside the web view. Returning false leaves
                // scrolling and link taps to the WebView.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                }
                return false;
            }
        });
        //Add web view
        addView(webView);
    }

    /**
     * Release
     */
    public void release(){
        //Remove touch listener from the shared web view
        if(webView!=null){
            webView.setOnTouchListener(null);
        }
        //Remove webview
        detachWebView();
        //Remove listener on bridge
        if(ReflowNextGenManager.getInstance()!=null){
            // Removing this listener stops the manager from calling onLinkTapped on a released
            // view.
            ReflowNextGenManager.getInstance().removeListener(this);
        }
        //Dispose
        if (touchListeners!=null){
            touchListeners.clear();
        }
    }

    @Override
    public void onLinkTapped(String locationId) {
        //Notify
        if(touchListeners!=null){
            //Compute touch point
            int[] location = new int[2];
            // The tap point on screen is the web view origin plus the last press offset. For
            // example, (0, 80) plus (50, 120) gives (50, 200).
            webView.getLocationOnScreen(location);
            Point touchPoint = new Point(location[0]+touchX,location[1]+touchY);

            for(TouchPointListener touchlistener:touchListeners){
                touchlistener.onTouchAt(locationId,touchPoint,true);
            }
        }
    }

    @Override
    public void onOpen(String url) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onSelect(String url) {

    }

    @Override
    public void onRemove(String locationId) {

    }

    /**
     * Detach web view from parent
     */
    private void detachWebView() {
        // Does nothing when the web view is null or has no parent.
        if(webView!=null){
            ViewParent parent = webView.getParent();
            if(parent!=null){
                ((ViewGroup)parent).removeView(webView);
            }
        }
    }

    /**
     * Set content visible when available
     * @param animated True for animated
     */
    public void setContentVisible(boolean visible, boolean animated) {
        if(webView!=null){
            // The animated path fades the web view and keeps the end frame with fillAfter. It
            // only makes the web view VISIBLE before a fade-in. The other path only switches between VISIBLE and
            // INVISIBLE.
            if(animated){
                Animation animation = null;
                if(visible && !contentVisible){
                    webView.setVisibility(VISIBLE);
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.afdpreader_simple_fadein);
                }
                if(!visible && contentVisible){
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.afdpreader_simple_fadeout);
                }

                if(animation!=null){
                    animation.setFillAfter(true);
                    webView.startAnimation(animation);
                }
            }else{
                if(visible && webView.getVisibility()!=VISIBLE){
                    webView.setVisibility(VISIBLE);
                }
                if(!visible && webView.getVisibility()!=INVISIBLE){
                    webView.setVisibility(INVISIBLE);
                }
            }
            contentVisible = visible;
        }
    }
    public synchronized void addTouchListener(TouchPointListener listener) {
        // Null and already registered listeners are ignored, so each listener is notified once per
        // tap.
        if(listener != null) {
            if (!touchListeners.contains(listener)) {
                touchListeners.add(listener);
            }
        }
    }
}
