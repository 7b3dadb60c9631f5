package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.events.EventBus;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.widgets.spinner.CycleProgressBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * PageLoadingView shows the loading state of a Page.
 * Follows the loading state and reacts accordingly, picturing this status.
 */
@SuppressLint("ViewConstructor")
public class PageLoadingView extends FrameLayout {

    private ImageView noConnectionIcon;
    private CycleProgressBar progressBar;
    private Page model;
    /**
     * Used to delay hiding the spinner for pages that are already ready. Pending hides are removed
     * before a new one is posted.
     */
    private Handler handler = SafeHandler.getInstance().createHandler();
    /**
     * When false, ready pages skip the spinner and bindPage hides the indicators at once.
     */
    private boolean showSpinner = true;

    /**
     * Base constructor.
     * @param context
     */
    public PageLoadingView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Second constructor.
     * @param context
     * @param showSpinner If spinner should be displayed or not in its lifecycle.
     */
    public PageLoadingView(Context context, boolean showSpinner) {
        super(context);
        this.showSpinner = showSpinner;
        initViews();
    }

    /**
     * When the View gets added to the view hierarchy, register for connectivity events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so a detached view receives no connectivity callbacks.
        EventBus.getInstance().register(ConnectivityListener.OnConnectivityChangedListener.class,connectivityListener);
    }

    /**
     * When the View gets removed from the view hierarchy, unregister from connectivity events.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(ConnectivityListener.OnConnectivityChangedListener.class,connectivityListener);
    }

    /**
     * Initializes a spinner-like progressBar and the no-connection icon.
     */
    private void initViews(){
        // Dark veil at alpha 100 of 255 behind the indicators; hideLoading makes it transparent.
        setBackgroundColor(Color.argb(100,0,0,0));

        progressBar = new CycleProgressBar(getContext());
        // Both indicators share the same centered 45 dp square, and updateLoadingState shows only
        // one of them at a time.
        FrameLayout.LayoutParams lp = new LayoutParams(DensityUtils.dpToPx(45),DensityUtils.dpToPx(45),Gravity.CENTER);
        progressBar.setLayoutParams(lp);
        noConnectionIcon = new ImageView(getContext());
        noConnectionIcon.setLayoutParams(new LayoutParams(DensityUtils.dpToPx(45), DensityUtils.dpToPx(45), Gravity.CENTER));
        noConnectionIcon.setVisibility(GONE);
        noConnectionIcon.setImageResource(R.drawable.afdpreaderengine_no_connection);
        addView(progressBar);
        addView(noConnectionIcon);
    }

    /**
     * Verifies internet status.
     * @return Boolean representing device internet availability.
     */
    private boolean hasNetworkConnection(){
        ConnectivityManager conn =  (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline.
        return (conn.getActiveNetworkInfo()!= null && conn.getActiveNetworkInfo().isAvailable() && conn.getActiveNetworkInfo().isConnected());
    }

    /**
     * PropertyChangeListener is an event model used in PageStatus to notify state changes.
     * progressListener updates rendering progress.
     */
    PropertyChangeListener progressListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The event value is the resource progress. The first event switches the bar from
            // indeterminate to determinate.
            int value = (Integer) evt.getNewValue();
            progressBar.setIndeterminateEnabled(false);
            progressBar.setProgress(value);
        }
    };

    /**
     * PropertyChangeListener is an event model used in PageStatus to notify state changes.
     * availabilityListener advices availability of resources.
     */
    PropertyChangeListener availabilityListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // True means the resources are available, so the indicators go away. False
            // re-evaluates whether to show the spinner or the offline icon.
            if ((Boolean) evt.getNewValue()) {
                hideLoading();
            } else {
                updateLoadingState();
            }
        }
    };

    /**
     * PropertyChangeListener is an event model used in PageStatus to notify state changes.
     * resourcesReadyListener hides the loading state once most layout elements are loaded.
     */
    PropertyChangeListener resourcesReadyListener = new PropertyChangeListener() {
        @SuppressLint("NewApi")
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            int value = (Integer) evt.getNewValue();
            // Ratio of loaded layout elements to all of them, computed in float; e.g. 9 of 10
            // gives 0.9. bindPage registers this listener only for pages that have elements.
            float length = model.getLayoutElements().size() * 1.0f;
            float progress = value/length;
            // Loading is hidden once more than 80% of the elements are loaded, and the listener
            // then removes itself.
            if (progress > 0.8) {
                hideLoading();
                model.getMemory().removeListener(this);
            }
        }
    };

    /**
     * Registers all listeners.
     */
    public void registerListeners(){
        // Pages not yet ready get the progress and availability listeners, while ready pages only
        // track loaded layout elements. unregisterListeners removes both sets, whatever the ready
        // state is now.
        if (model != null && model.getMemory() != null) {
            if (!model.getMemory().isReadyToDisplay()) {
                model.getMemory().addListener(PageStatus.PageProperty.RESOURCESPROGRESS.toString(), progressListener);
                model.getMemory().addListener(PageStatus.PageProperty.RESOURCESAVAILABLE.toString(), availabilityListener);
            } else {
                model.getMemory().addListener(PageStatus.PageProperty.NBLELOADED.toString(), resourcesReadyListener);
            }
        }
    }

    /**
     * Unregisters all listeners.
     */
    public void unregisterListeners(){
        if (model != null && model.getMemory() != null) {
            model.getMemory().removeListener(PageStatus.PageProperty.RESOURCESPROGRESS.toString(), progressListener);
            model.getMemory().removeListener(PageStatus.PageProperty.RESOURCESAVAILABLE.toString(), availabilityListener);
            model.getMemory().removeListener(PageStatus.PageProperty.NBLELOADED.toString(), resourcesReadyListener);
        }
    }

    /**
     * Resets common progress value to 0.
     */
    public void resetProgress() {
        // Returns to indeterminate spinning, as for a page whose progress is unknown.
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setIndeterminateEnabled(true);
        }
    }

    public void clearIndeterminate(){
        progressBar.removeIndeterminateState();
    }

    /**
     * Hides all loadings indicators.
     */
    @SuppressLint("NewApi")
    private void hideLoading(){
        progressBar.setVisibility(GONE);
        noConnectionIcon.setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Updates loading state.
     */
    @SuppressLint("NewApi")
    private void updateLoadingState(){
        // When online, the spinner is always shown. The offline icon appears only when offline and
        // the page is not ready.
        if (hasNetworkConnection()) {
            progressBar.setVisibility(VISIBLE);
            noConnectionIcon.setVisibility(GONE);
        } else if (model != null && !model.getMemory().isReadyToDisplay()) {
            progressBar.setVisibility(GONE);
            noConnectionIcon.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(VISIBLE);
            noConnectionIcon.setVisibility(GONE);
        }

        // Restores the veil that hideLoading clears.
        setBackgroundColor(Color.argb(100, 0, 0, 0));
    }

    /**
     * Hides the loading indicators when run.
     */
    protected Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    /**
     * Updates the loading state when connectivity changes.
     */
    private ConnectivityListener.OnConnectivityChangedListener connectivityListener = new ConnectivityListener.OnConnectivityChangedListener() {

        @Override
        public void onConnectivityChanged(boolean hasNetwork) {
            if (model != null) {
                // Ready pages need no network, so a connectivity change just hides the indicators.
                if (!model.getMemory().isReadyToDisplay()) {

                    updateLoadingState();

                } else {
                    hideLoading();
                }
            }
        }
    };

    /**
     * Binds a model to this view.
     *   Shows or hides state according to rendering.
     * @param page
     */
    public void bindPage(Page page) {
        model = page;
        // Three cases: the page is still loading, the page is ready and shows the spinner briefly,
        // or there is nothing to show.
        if (model != null && !model.getMemory().isReadyToDisplay()) {
            handler.removeCallbacks(hideLoadingTask);
            // A partly loaded page resumes at its known progress instead of spinning
            // indeterminately.
            if (model.getMemory().getResourcesProgress() > 0) {
                progressBar.setIndeterminateEnabled(false);
                progressBar.setProgress(model.getMemory().getResourcesProgress());
            }
            updateLoadingState();
            registerListeners();
        } else if (model != null && model.getMemory().isReadyToDisplay() && showSpinner) {
            if (model.getLayoutElements().size() > 0) {
                resetProgress();
                updateLoadingState();
                handler.removeCallbacks(hideLoadingTask);
                // Ready pages show the spinner for the renderer's delay, or until
                // resourcesReadyListener sees more than 80% of the elements loaded.
                handler.postDelayed(hideLoadingTask, model.getRenderer().getDelay());
                registerListeners();
            } else {
                // A page without layout elements has nothing to load, so the spinner is not shown.
                hideLoading();
            }
        } else {
            hideLoading();
        }
    }

    /**
     * Resets the progress, unregisters the listeners and binds the given page.
     * @param page
     */
    public void setModel(Page page) {
        // Null is ignored and the current page stays bound. The old page's listeners are removed
        // before the new page is bound.
        if (page != null) {
            resetProgress();
            unregisterListeners();
            bindPage(page);
        }
    }
}
