/*
 * Renders one store element as a FrameLayout whose height, background and detail intent all come
 * from the current model. Callers hand a model in through setModel or updateModel, which clear the
 * cached thumbnail path and reapply height and background. loadThumbnail then resolves the path
 * once per model and replays it from the cache. When the model is highlighted, touch events go
 * first to a StickyHeaderGestureDispatcher, and FrameLayout's own handling applies whenever the
 * dispatcher declines. Subclasses supply getType and may override initialize and
 * onLayoutMetricsChanged.
 */
package com.ralvavan.storekit.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.view.ModelUpdatable;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.util.resolver.ThumbnailResolver;
import com.ralvavan.storekit.view.generic.GenericElementView;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderGestureDispatcher;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import es.rba.historianationalgeographic.android.R;

/**
 * Base Class for all elements
 */
public abstract class BaseStoreElementView<Model extends StoreElementInterface>
        extends FrameLayout implements ModelUpdatable, GenericElementView, RecyclerViewVertical.TouchBlocker {
    /**
     * Null until setModel runs, yet the touch, background, height and detail methods dereference
     * it unchecked, so a model must be set before any of them runs.
     */
    protected Model model;
    /**
     * Cache for loadThumbnail; null or empty means no path has been resolved for the current
     * model.
     */
    protected String thumbnailPath;
    protected ThumbnailResolver thumbnailResolver;
    protected StickyHeaderGestureDispatcher stickyHeaderGestureDispatcher;

    public BaseStoreElementView(Context context) {
        this(context, null);
    }

    public BaseStoreElementView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Every shorter constructor ends here, passing -1 as defStyleAttr when no style is given.
     */
    public BaseStoreElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs during construction, so a subclass override executes before that subclass's own
        // field initializers; an override that skips super leaves thumbnailResolver null, and
        // loadThumbnail then fails with a NullPointerException.
        initialize();
    }


    /**
     * Initialize some elements
     */
    protected void initialize() {
        thumbnailResolver = new ThumbnailResolver();
        stickyHeaderGestureDispatcher = new StickyHeaderGestureDispatcher();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateModel(Object newModel) {
        // The cast to Model is unchecked; after erasure, only an argument that is not a
        // StoreElementInterface fails, with a ClassCastException.
        this.setModel((Model) newModel);
    }

    /**
     * Set this {@link BaseStoreElementView#model}, then adapt the layout height and the background
     *
     * @param model the new model
     */
    public void setModel(Model model) {
        // Cleared first so loadThumbnail resolves afresh instead of returning the previous model's
        // path; the model is assigned before the two apply calls because both read it.
        thumbnailPath = null;
        this.model = model;
        applyModelHeight();
        applyBackground();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Acts only on a changed layout that has a parent: the parent's current height goes to
        // onProgress, with zero for the other two arguments.
        if (getParent() != null && changed == true) {
            final int parentHeight = ((View) getParent()).getHeight();
            onProgress(parentHeight, 0, 0);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isProcessed = false;
        // Only highlighted models route gestures to the dispatcher; if it returns false, the event
        // falls through to FrameLayout's default handling below.
        if (model.isHighlighted() && stickyHeaderGestureDispatcher != null) {
            isProcessed = stickyHeaderGestureDispatcher.onTouchEvent(this, event);
        }
        if (!isProcessed) {
            return super.onTouchEvent(event);
        }
        return isProcessed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isProcessed = false;
        if (model.isHighlighted() && stickyHeaderGestureDispatcher != null) {
            isProcessed = stickyHeaderGestureDispatcher.onInterceptTouchEvent(this, event);
        }
        // Unlike onTouchEvent, there is no fallback to super, so a non-highlighted model always
        // returns false and children still receive the events.
        return isProcessed;
    }

    /**
     * Apply the Background if given in the model else it set the default grey color
     */
    public void applyBackground() {
        // The getTitle() text is parsed as a color, so "#FF0000" gives red, and Color.parseColor
        // throws IllegalArgumentException for text it cannot parse; a disabled model or an empty
        // value gets the grey resource instead.
        if (this.model.isEnabled() && !TextUtils.isEmpty(this.model.getTitle())) {
            this.setBackgroundColor(Color.parseColor(this.model.getTitle()));
        } else {
            this.setBackgroundColor(getResources().getColor(R.color.grey_fafafa));
        }
    }

    public void onLayoutMetricsChanged(int width, int posY, int height, float heightRatio) {

    }

    public abstract int getType();

    /**
     * Set the height of the layout params from the model position
     */
    public void applyModelHeight() {
        // The model's getPosition() value is used directly as the height in pixels.
        applyLayoutHeight(model.getPosition());
    }

    public Model getModel() {
        return this.model;
    }

    /**
     * Set the height of the layout params, creating them if needed
     *
     * @param height : height for the layout params
     */
    public void applyLayoutHeight(int height) {
        // Passing the existing params back to setLayoutParams makes the view request a new layout
        // with the changed height; with no params yet, new ones are made with MATCH_PARENT width.
        if (this.getLayoutParams() != null) {
            getLayoutParams().height = height;
            setLayoutParams(this.getLayoutParams());
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Launch the detail screen of the element with its id and class as extras
     */
    public void openElementDetail() {
        // The factory decides which screen opens; the extras carry the model's URL under
        // EXTRA_ITEM_ID and the Class from getStoreElementClassType under EXTRA_ITEM_CLASS.
        Intent intentIssueDetail = StoreKitApplication.getInstance().getIntentFactory().downloadIntent(this.getContext());
        intentIssueDetail.putExtra("EXTRA_ITEM_ID", this.model.getUrl());
        intentIssueDetail.putExtra("EXTRA_ITEM_CLASS", getStoreElementClassType());
        // The view's context must be an AppCompatActivity, because the next line casts it to set
        // the fade transition.
        getContext().startActivity(intentIssueDetail);
        ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Get ElementClass according to the model ElementType.
     */
    public Class getStoreElementClassType() {
        // ISSUE maps to Issue, TITLE to Title, STORE_MODEL to StoreModel, and every other type,
        // null included, to Category.
        return model.getType() == ElementType.ISSUE ? Issue.class : model.getType() == ElementType.TITLE ? Title.class : model.getType() == ElementType.STORE_MODEL ? StoreModel.class : Category.class;
    }

    public StickyHeaderGestureDispatcher getStickyHeaderGestureDispatcher() {
        return stickyHeaderGestureDispatcher;
    }

    /**
     * Resolve the thumbnail path once and reuse the cached value afterwards
     */
    public void loadThumbnail(StoreElementInterface storeElement, @NonNull ThumbnailResolver.TextCallback callback) {
        // The cache belongs to the view rather than to storeElement, so a cached path is returned
        // for any argument until setModel clears it; an empty resolved URL never counts as cached,
        // so each call resolves again.
        if (TextUtils.isEmpty(this.thumbnailPath)) {
            thumbnailResolver.resolve(storeElement, new ThumbnailResolver.TextCallback() {

                @Override
                public void onResolved(String url) {
                    // Stores the result before forwarding it, so later calls skip the resolver.
                    thumbnailPath = url;
                    callback.onResolved(thumbnailPath);
                }
            });
        } else {
            callback.onResolved(this.thumbnailPath);
        }
    }
}
