/*
 * Shows a button-like element whose image switches between a normal and a pressed bitmap. An
 * optional mask bitmap is drawn over it with a tint paint, and a highlight or underline view can
 * sit on top. Each bitmap is held by a BitmapWrapper that is created and preloaded in onStartShow,
 * loaded in onStartHide, unloaded in onStop, paused and resumed around loads, and destroyed in
 * onUnload. onValidBitmap decides which bitmap to show once the needed wrappers report loaded, and
 * updateLoadState derives the element's load state from all of them. A static table keyed by the
 * description's z-index keeps at most one element per key in the active state.
 */
package com.ralvavan.dp.reader.layoutelements.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.EngineEventListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.MarkupSettings;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.ButtonDescription;
import com.ralvavan.events.EventBus;
import com.ralvavan.utils.media.BitmapWrapper;

import java.util.Hashtable;

/**
 * Layout element rendering a button bitmap, an optional tinted overlay and a markup.
 */
public class MarkupElement extends LayoutElement<ButtonDescription> implements EngineEventListener, BitmapWrapper.BitmapWrapperListener {
    /**
     * Dictionary which contains the active element of each id.
     */
    private static Hashtable<Integer, MarkupElement> activeElements = new Hashtable< Integer, MarkupElement>();

    /**
     * Normal-state bitmap; null when the description has no normal source.
     */
    private BitmapWrapper backgroundBitmap;
    /**
     * Pressed-state bitmap, used by showBitmap(true); null when there is no pressed source.
     */
    private BitmapWrapper foregroundBitmap = null;
    /**
     * Tint mask drawn on top of the button by OverlayDrawable; only created when the description
     * has a tint with a mask source.
     */
    private BitmapWrapper overlayBitmap = null ;
    private ImageView imageView ;

    /**
     * Highlight or underline view, created only for tinted descriptions; onStartHide and onStop
     * drive its fade-out.
     */
    private MarkupView highlightView;

    private ButtonEventWellListener eventWellListener = new ButtonEventWellListener(this);

    /**
     * Shared by OverlayDrawable when drawing the mask; onStartShow configures it and onColorPicked
     * swaps its color filter.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Constructor
     * @param context
     */
    public MarkupElement(Context context) {
        super(context);
        // The image view must exist before any bitmap callback arrives, because setDrawableBitmap
        // and the color-filter methods use it without a null check.
        initImageView();
    }

    /**
     * Initialize Image view .
     */
    protected void initImageView () {
        imageView = new ImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
    }

    /**
     * Create a drawable from a bitmap and draws it on the element.
     * @param bitmap the Bitmap to draw.
     */
    protected void setDrawableBitmap(final Bitmap bitmap) {
        // The drawable swap is deferred through handler rather than applied on the caller's
        // thread; a fresh OverlayDrawable is built each time, so a filter set earlier through
        // setColorFilter does not carry over to it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(new OverlayDrawable(getResources(), bitmap));
            }
        });
    }

    /**
     * Run-time draw color filter.
     *
     * @param color The color of the filter.
     * @param mode The {@link PorterDuff.Mode} of the filter.
     */
    public void setColorFilter (int color, PorterDuff.Mode mode) {
        // Only the drawable currently in the view is filtered; with no drawable yet the call does
        // nothing.
        if (imageView.getDrawable() != null) {
            imageView.getDrawable().setColorFilter(color,mode);
            imageView.invalidate();
        }
    }

    /**
     * Clear color filter.
     */
    public void clearColorFilter() {
        if (imageView.getDrawable() != null) {
            imageView.getDrawable().setColorFilter(null);
            imageView.invalidate();
        }
    }

    /**
     * Returns the wanted {@link LayoutElementEventWellListener} for this element.
     */
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return eventWellListener;
    }

    /**
     * Shows the pressed bitmap when active, the normal bitmap otherwise.
     *
     * On activation, this element is registered as the active one for its id;
     * a previously active element with the same id becomes inactive.
     *
     * @param active true to show the active state.
     */
    public void showBitmap(boolean active) {
        // If a pressed bitmap exists but is not loaded yet, nothing is drawn; the normal bitmap is
        // used as the active image only when there is no pressed bitmap at all.
        if (active) {
            registerActive(description.getZIndex(), this);
            if (foregroundBitmap != null) {
                if(foregroundBitmap.loaded()){
                    setDrawableBitmap(foregroundBitmap.get());
                }
            } else if (backgroundBitmap != null && backgroundBitmap.loaded()){
                setDrawableBitmap(backgroundBitmap.get());
            }
        } else if (backgroundBitmap != null && backgroundBitmap.loaded())
            setDrawableBitmap(backgroundBitmap.get());
    }

    /**
     * Register in the container an active element.
     * @param containerId the id of the container.
     * @param button the {@link MarkupElement} active in the container.
     */
    protected static void registerActive(int containerId, MarkupElement button) {

        // Key -1 opts out of the table, so such elements never deactivate each other.
        if (containerId != -1) {
            // The previous holder is switched to its normal image before being replaced;
            // showBitmap(false) does not register, so this cannot recurse.
            if (activeElements.get(containerId) != null && activeElements.get(containerId) != button) {
                activeElements.get(containerId).showBitmap(false);
            }

            activeElements.put(containerId, button);
        }
    }

    /**
     * Unregister in the container the active element.
     * @param containerId the id of the container.
     * @param button the {@link MarkupElement} active in the container.
     */
    protected static void unregisterActive(int containerId, MarkupElement button) {

        if (containerId != -1) {
            // Removes the entry only if this element is the current holder, so unloading a stale
            // element leaves a newer active one in place.
            if (activeElements.get(containerId) != null && activeElements.get(containerId) == button) {
                activeElements.remove(Integer.valueOf(containerId));
            }
        }
    }

    @Override
    public void onStartShow() {
        // Prepare background
        if (description.getNormalSource() != null) {
            // Each wrapper reports back through onValidBitmap or onInvalidBitmap, since this
            // element is passed as its listener.
            backgroundBitmap = new BitmapWrapper(getContext(),
                    description.getNormalSource().getAbsolutePath(), this);
            backgroundBitmap.preload();
        }

        // Prepare foreground
        if (description.getPressedSource() != null) {
            foregroundBitmap = new BitmapWrapper(getContext(),
                                                description.getPressedSource().getAbsolutePath(), this);
            foregroundBitmap.preload();
        }

        //Tint Element.
        if (description.getTint() != null && description.getTint().getMaskSource() != null) {
            // Register as a listener to perform tint transformation
            EventBus.getInstance().register(EngineEventListener.class, this);

            // The tint color replaces the mask's pixels only where the mask is opaque (SRC_ATOP),
            // the description's blend mode combines the result with the button, and alpha 160 of
            // 255 makes the overlay about 63% opaque.
            paint.setColorFilter(new PorterDuffColorFilter(description.getTint().getTintColor(), PorterDuff.Mode.SRC_ATOP));
            paint.setXfermode(new PorterDuffXfermode(description.getTint().getBlendMode()));
            paint.setAlpha(160);

            // Prepare overlay
            overlayBitmap = new BitmapWrapper(getContext(), description.getTint().getMaskSource().getAbsolutePath(), this);
            overlayBitmap.preload();
        }
        if(description.isTinted()){
            // The view is built here, but adding it to the layout is posted through handler.
            highlightView = new MarkupView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            highlightView.setLayoutParams(params);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addView(highlightView);
                }
            });
        }
        // Stays Loading until updateLoadState finds every created wrapper loaded.
        setLoadContentState(Status.LoadState.Loading);
    }

    @Override
    public void onStartHide() {
        if(backgroundBitmap != null)
            backgroundBitmap.load();
        if(foregroundBitmap != null)
            foregroundBitmap.load();
        if(overlayBitmap != null)
            overlayBitmap.load();
        if(highlightView != null)
            highlightView.scheduleFadeOut();
    }

    @Override
    public void onStop() {
        if(backgroundBitmap != null)
            backgroundBitmap.unload();
        if(foregroundBitmap != null)
            foregroundBitmap.unload();
        if(overlayBitmap != null)
            overlayBitmap.unload();
        if(highlightView != null)
            highlightView.cancelFadeOut();
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUnload() {

        unregisterActive(description.getZIndex(), this);

        // Unregisters whenever a tint exists, matching the registration made in onStartShow for
        // tinted descriptions.
        if (description.getTint() != null) {
            // Unregister as a listener
            EventBus.getInstance().unregister(EngineEventListener.class, this);
        }

        if (backgroundBitmap != null)
            backgroundBitmap.destroy();

        if (foregroundBitmap != null)
            foregroundBitmap.destroy();

        if (overlayBitmap != null)
            overlayBitmap.destroy();
    }

    @Override
    public void onBeforeLoad () {
        if (backgroundBitmap != null)
            backgroundBitmap.pause();

        if (foregroundBitmap != null)
            foregroundBitmap.pause();

        if (overlayBitmap != null)
            overlayBitmap.pause();
    }

    @Override
    public void onAfterLoad () {
        if (backgroundBitmap != null)
            backgroundBitmap.resume();

        if (foregroundBitmap != null)
            foregroundBitmap.resume();

        if (overlayBitmap != null)
            overlayBitmap.resume();
    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
        // Without a mask, only the callback of the bitmap that matches the sticky state triggers a
        // redraw: pressed for sticky elements, normal otherwise.
        if (overlayBitmap == null) {
            if (description.isSticky() && bitmapWrapper == foregroundBitmap) {
                showBitmap(true);
            } else if (!description.isSticky() && bitmapWrapper == backgroundBitmap) {
                showBitmap(false);
            }
        } else if (overlayBitmap.loaded()) {
            if (description.isSticky() && (foregroundBitmap == null || foregroundBitmap.loaded())) {
                showBitmap(true);
            } else if (!description.isSticky() && backgroundBitmap != null && backgroundBitmap.loaded()) {
                showBitmap(false);
            }
        }
        // Runs on every callback, including ones that did not change the image.
        updateLoadState();
    }

    private void updateLoadState(){
        // Starts at Loaded and drops to Loading if any non-null wrapper is still unloaded; with no
        // wrappers at all the element counts as loaded.
        Status.LoadState state = Status.LoadState.Loaded;
        if(backgroundBitmap != null && !backgroundBitmap.loaded())
            state=Status.LoadState.Loading;

        if(foregroundBitmap != null && !foregroundBitmap.loaded())
            state=Status.LoadState.Loading;

        if(overlayBitmap != null && !overlayBitmap.loaded())
            state=Status.LoadState.Loading;
        setLoadContentState(state);
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable) {
        // Any failed wrapper clears the whole image to transparent.
        imageView.setImageResource(android.R.color.transparent);
    }

    @Override
    public void onColorPicked(int colorId, int newColor) {
        if (colorId == description.getTint().getAlpha()) {
            // Keeps SRC_ATOP and the rest of the paint setup, so only the overlay's tint color
            // changes on the next draw.
            paint.setColorFilter(new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_ATOP));
            imageView.invalidate();
        }
    }


    /**
     * Draws the overlay and the bitmap in each button.
     */
    private class OverlayDrawable extends BitmapDrawable {

        /**
         * Set again whenever the bounds change, so the overlay's destination rectangle is computed
         * once per size rather than on every draw.
         */
        private boolean needsGravity = true;
        private Rect destRect=new Rect();

        public OverlayDrawable(Resources resources, Bitmap bitmap) {
            super(resources, bitmap);
        }

        @Override
        public void draw(Canvas canvas) {

            // A recycled base bitmap is skipped, but the overlay can still be drawn.
            if(!getBitmap().isRecycled()){
                super.draw(canvas);
            }

            if (overlayBitmap != null && overlayBitmap.loaded()) {

                if (needsGravity) {
                    copyBounds(destRect);
                    // Places the mask's own width and height within the bounds according to the
                    // drawable's gravity; with BitmapDrawable's default fill gravity the mask is
                    // stretched over the full bounds.
                    Gravity
                            .apply(getGravity(), overlayBitmap.get().getWidth(), overlayBitmap.get().getHeight(),
                                    getBounds(), destRect);
                    needsGravity = false;
                }
                // A null source rectangle draws the whole mask scaled into destRect with the
                // shared tint paint.
                canvas.drawBitmap(overlayBitmap.get(), null, destRect, paint);
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            needsGravity = true;
        }
    }

    /**
     * Draws a shape twice: filled with the drawable's own paint, then outlined with a separate
     * stroke paint.
     */
    public class HighlightShapeDrawable extends ShapeDrawable {

        Paint fillPaint;
        Paint strokePaint;

        public HighlightShapeDrawable(Shape shape) {
            super(shape);
            // This is the drawable's own paint object, so changes made through the setters affect
            // the fill pass in onDraw.
            fillPaint = getPaint();

            // The stroke paint copies the fill paint's flags, then defaults to a 1-pixel black
            // outline until setStrokeColor and setStrokeWidth override it.
            strokePaint=new Paint(fillPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1);
            strokePaint.setARGB(255, 0, 0, 0);

            setWillNotDraw(false);
        }

        @Override
        protected void onDraw (Shape shape,Canvas canvas, Paint paint) {

            // The fill is drawn first so the stroke stays visible on top of it.
            shape.draw(canvas, paint);
            shape.draw(canvas, strokePaint);
        }

        public void setFillAlpha(float alpha) {
            // Maps 0..1 to 0..255 with rounding; for example, 0.5 gives (int) 128.0 = 128.
            fillPaint.setAlpha((int) (255 * alpha + .5f));
        }

        public void setFillColor(int color) {
            fillPaint.setColor(color);
        }

        public void setStrokeColor(int color) {
            strokePaint.setColor(color);
        }

        public void setStrokeWidth(int width) {
            strokePaint.setStrokeWidth(width);
        }
    }

    @SuppressLint("NewApi")
    private  class MarkupView extends  View{

        /**
         * Read when the view is constructed, so reading preferences changed later are not picked
         * up by an existing view.
         */
        MarkupSettings markup = description.getPage().getRenderer().getReadingPrefs();
        private HighlightShapeDrawable shape;

        private Runnable fadeOutRunnable = new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT>=11){
                    // On API 11 and newer the view fades to transparent over 500 ms; older
                    // versions hide it at once.
                    animate().alpha(0f).setDuration(500);
                }else {
                    setVisibility(GONE);
                }
            }
        };

        public MarkupView(Context context) {
            super(context);

            if(markup!=null) {

                if (markup.getActiveType().equals(MarkupSettings.MarkupType.HIGHLIGHT)) {

                    HighlightStyle style = markup.getStyle(MarkupSettings.MarkupType.HIGHLIGHT);
                    if (style != null) {
                        // The highlight style fills with the normal color at the style's alpha and
                        // outlines with the selected color.
                        shape = new HighlightShapeDrawable(new RectShape());
                        shape.setFillColor(style.getNormalColor());
                        shape.setFillAlpha(style.getAlpha());

                        shape.setStrokeColor(style.getSelectedColor());
                        shape.setStrokeWidth(style.getLineWidth());

                        // Rounds a non-negative offset to the nearest pixel: 2.4 becomes 2 and 2.6
                        // becomes 3.
                        int offset = (int) (style.getOffset() + .5);
                        shape.setPadding(new Rect(offset,offset,offset,offset));

                    }
                }else if(markup.getActiveType().equals(MarkupSettings.MarkupType.UNDERLINE)){

                    HighlightStyle style = markup.getStyle(MarkupSettings.MarkupType.UNDERLINE);
                    if (style != null) {
                        shape = new HighlightShapeDrawable(new RectShape());
                        // The underline style has a fully transparent fill, so only the stroke is
                        // visible.
                        shape.setFillAlpha(0);
                        shape.setStrokeColor(style.getSelectedColor());
                        shape.setStrokeWidth(style.getLineWidth());

                        int offset = (int) (style.getOffset() + .5);
                        shape.setPadding(new Rect(offset,offset,offset,offset));
                    }
                }
            }

            setWillNotDraw(false);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            if(markup!=null && shape!=null) {

                if (markup.getActiveType().equals(MarkupSettings.MarkupType.HIGHLIGHT)) {
                    // A highlight covers the whole view.
                    shape.setBounds(0, 0, getWidth(), getHeight());

                } else {

                    HighlightStyle style = markup.getStyle(MarkupSettings.MarkupType.UNDERLINE);
                    // An underline is a strip of line-width height along the bottom; for a 200×40
                    // view with line width 3 the bounds are (0, 37, 200, 40).
                    shape.setBounds(0, getHeight()- style.getLineWidth(), getWidth(), getHeight());
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // The markup is painted over whatever the view itself drew.
            if(shape!=null)
                shape.draw(canvas);
        }


        /**
         * Schedules the fade out of the markup when it is not enabled.
         */
        public void scheduleFadeOut() {

            if(markup!=null) {
                if (!markup.getEnabled()) {
                    // Only runs when the markup is disabled; the delay in milliseconds is
                    // getThickness() times 1000, so a value of 2 waits 2000 ms.
                    handler.postDelayed(fadeOutRunnable, markup.getThickness() * 1000);
                }
            }

        }

        /**
         * Cancels a pending fade out and makes the markup visible again.
         */
        public void cancelFadeOut() {

            if(markup!=null) {
                if (!markup.getEnabled()) {
                    // Uses the same condition as scheduleFadeOut, then removes the pending fade
                    // and restores full alpha or visibility to undo it.
                    handler.removeCallbacks(fadeOutRunnable);
                    if (Build.VERSION.SDK_INT >= 11) {
                        setAlpha(1f);
                    } else {
                        setVisibility(VISIBLE);
                    }
                }
            }
        }

    }


}
