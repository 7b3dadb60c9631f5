package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.LayoutActionUtils;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.ordered.OrderedLayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.ReflowDetector;

import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows one page (or spread) of the issue: it creates the layout elements of the page, places
 * them on the page scaled to fit the container, and lets the reader zoom and scroll the page.
 * <p>
 * Coordinates: the page has its own size (in page units); {@code scale} turns page units into
 * pixels, and the scroll position is the pixel of the scaled page shown at the container's top
 * left corner. The fit scale shows the whole page in the container; zooming multiplies it up to
 * {@link #getZoomMax()}.
 */
public class LayoutContainer extends FrameLayout {

    // =============================================================================
    // NESTED TYPES
    // =============================================================================

    /**
     * Told of the elements of the container being loaded and unloaded, and of the page being
     * scrolled and zoomed. Implementers override the calls they need.
     */
    public interface LayoutContainerListener {

        default void onLoadStart(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elementList) {
        }

        default void onLoadComplete(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elementList) {
        }

        default void onUnloadStart(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elementList) {
        }

        default void onUnloadComplete(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elementList) {
        }

        default void layoutContainerScrolling(LayoutContainer layoutContainer, List<LayoutElement<?>> elements) {
        }

        default void layoutContainerScrolled(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elements) {
        }

        default void layoutContainerScaling(LayoutContainer layoutContainer, List<LayoutElement<?>> elements) {
        }

        default void layoutContainerScaled(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elements) {
        }
    }

    /**
     * Told (through the EventBus) when an animation of a container has finished.
     */
    public interface AnimationListener {

        void onAnimationFinished(LayoutContainer layoutContainer);
    }

    /**
     * Told whether the page may still scroll on each side, so that an enclosing pager can take the
     * gesture over when it may not.
     */
    public interface OnLayoutContainerScrollPermit {

        void onLeftScrollPermit(boolean enabled);

        void onTopScrollPermit(boolean enabled);

        void onRightScrollPermit(boolean enabled);

        void onBottomScrollPermit(boolean enabled);
    }

    /**
     * The way the pages scroll past, for the parallax of the elements.
     */
    public enum ScrollDirection {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
        TOP_TO_BOTTOM,
        BOTTOM_TO_TOP
    }

    /**
     * Where a container stands in its pager.
     */
    public enum Position {
        PREVIOUS,
        CURRENT,
        NEXT
    }

    /**
     * The event well of a container: the gestures on the page go to the container.
     */
    public static class DefaultLayoutContainerEventWellListener extends LayoutContainerEventWellListener {

        public DefaultLayoutContainerEventWellListener(LayoutContainer layoutContainer) {
            super(layoutContainer);
        }
    }

    // =============================================================================
    // FIELDS
    // =============================================================================

    /** The page shown. */
    protected Page page;
    /** The page shown, under the name the gesture code reads. */
    protected Page pageModel;
    /** The container's own bounds, in pixels. */
    protected Constants.Rect viewBounds = new Constants.Rect(0, 0, 0, 0);
    /** Pixels per page unit. */
    protected double scale = 1;
    /** Scroll position, in pixels of the scaled page. */
    protected float scrollX;
    protected float scrollY;
    /** Whether the page takes gestures. */
    protected boolean interactive = true;
    /** Offset of the page from the container's edge, in pixels. */
    protected int offset;
    /** The view holding the element views. */
    protected FrameLayout contentView;

    private Constants.Rect parentBounds;
    private double fitScale = 1;
    private final List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();
    private final Map<String, LayoutElement<?>> childrenCollection = new LinkedHashMap<String, LayoutElement<?>>();
    private ILayoutPager.ComponentStateType componentState = ILayoutPager.ComponentStateType.WaitingModel;
    private LayoutContainerListener listener;
    private final CopyOnWriteArrayList<LayoutContainerListener> listeners = new CopyOnWriteArrayList<LayoutContainerListener>();
    private OnLayoutContainerScrollPermit scrollPermit;
    private LayoutContainerAnimManager animationsManager;
    private LayoutContainerEventWellListener eventWellListener;
    private final ReflowDetector reflowDetector = new ReflowDetector();
    private RectMask mask;
    private boolean autoLoadEnabled;
    /** The elements were loaded as soon as the page had its size, before the pager attached it. */
    private boolean preloaded;
    /** The elements have started loading and wait to be shown (which then only finishes it). */
    private boolean loadingStarted;
    /** The elements have started loading since the page was set or unloaded (and so may be stopped). */
    private boolean elementsStarted;
    private boolean inputEnabled = true;
    private boolean layoutLocked;
    private boolean activatedParallaxAnimation = true;
    private boolean transforming;
    private boolean navigating;
    private boolean animating;
    private int bottomOffset;
    private int currentPageIndexInSpread;
    private int sceneAlphaHighlight;
    private List<Constants.Rect> relativeHighlightRects = Collections.emptyList();
    private Constants.Rect cropRect;
    private Constants.Rect debugReadingMotion;
    private final Paint highlightPaint = new Paint();
    private double transformStartScale = 1;

    // =============================================================================
    // CONSTRUCTION
    // =============================================================================

    public LayoutContainer(Context context) {
        super(context);
        setWillNotDraw(false);
        contentView = new FrameLayout(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    // =============================================================================
    // PAGE
    // =============================================================================

    /**
     * Shows the page: the elements of the former page are unloaded and those of this one are
     * created (and loaded when automatic loading is on).
     */
    public void setPage(Page page) {
        if (!layoutElements.isEmpty()) {
            unloadElements();
        }
        this.page = page;
        this.pageModel = page;
        setLayoutContainerBackground(page);
        componentState = ILayoutPager.ComponentStateType.ModelAdded;
        createElements();
        refreshLayout();
        if (autoLoadEnabled) {
            preloadElements();
        }
    }

    /**
     * Same as {@link #setPage(Page)}.
     */
    public void bindPage(Page page) {
        setPage(page);
    }

    public Page getPage() {
        return page;
    }

    public Page getPageModel() {
        return pageModel;
    }

    /**
     * @return the size of the page, in page units.
     */
    public Constants.Size getPageModelSize() {
        return page != null ? page.getSize() : new Constants.Size(0, 0);
    }

    /**
     * @return the size of the page, in page units.
     */
    public Constants.Size getOriginalSize() {
        return getPageModelSize();
    }

    /**
     * Paints the background of the page.
     */
    protected void setLayoutContainerBackground(Page page) {
        contentView.setBackgroundColor(Color.WHITE);
    }

    public void setBackgroundTransparent(boolean transparent) {
        contentView.setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
    }

    private void createElements() {
        layoutElements.clear();
        childrenCollection.clear();
        contentView.removeAllViews();
        if (page == null || page.getLayoutElements() == null) {
            return;
        }
        for (LayoutElementDescription description : page.getLayoutElements()) {
            LayoutElement<?> element = LayoutElementFactory.createLayoutElement(description, getContext());
            if (element != null) {
                element.setLayoutContainerParent(this);
                layoutElements.add(element);
                childrenCollection.put(description.getIdentifier(), element);
                contentView.addView(element);
            }
        }
        onLayoutElementsChanged(new ArrayList<LayoutElement<?>>(layoutElements));
    }

    /**
     * The elements of the page have been created.
     */
    protected void onLayoutElementsChanged(List<LayoutElement<?>> layoutElements) {
        requestLayout();
    }

    public List<LayoutElement<?>> getLayoutElements() {
        return layoutElements;
    }

    /**
     * @return the elements by identifier.
     */
    public Map<String, LayoutElement<?>> getChildrenCollection() {
        return childrenCollection;
    }

    /**
     * @return the reading zones of the page.
     */
    public List<ReadingZone> getZones() {
        List<ReadingZone> zones = new ArrayList<ReadingZone>();
        if (page != null && page.getReadingMotions() != null) {
            for (ReadingMotion motion : page.getReadingMotions()) {
                if (motion.getZones() != null) {
                    zones.addAll(motion.getZones());
                }
            }
        }
        return zones;
    }

    // =============================================================================
    // LIFECYCLE OF THE ELEMENTS
    // =============================================================================

    public ILayoutPager.ComponentStateType getComponentStateType() {
        return componentState;
    }

    /**
     * Loads the elements once the container has its size; until then they load as soon as the size
     * is known.
     */
    public void setAutoLoadEnabled(boolean autoLoadEnabled) {
        this.autoLoadEnabled = autoLoadEnabled;
        if (autoLoadEnabled && page != null && componentState == ILayoutPager.ComponentStateType.ModelAdded && !preloaded) {
            preloadElements();
        }
    }

    /**
     * Loads the elements of the page; the page still waits for its pager to attach it (which shows
     * them), as a page the pager has just made or bound again does.
     */
    private void preloadElements() {
        loadElements();
        preloaded = true;
        componentState = ILayoutPager.ComponentStateType.ModelAdded;
    }

    public void loadElements() {
        List<LayoutElement<? extends LayoutElementDescription>> elements = elementList();
        for (LayoutContainerListener l : allListeners()) {
            l.onLoadStart(this, elements);
        }
        for (LayoutElement<?> element : layoutElements) {
            // The element's actions (links, buttons, quiz submits) run through the reader's controller.
            if (getContext() instanceof ReaderActivity && ((ReaderActivity) getContext()).getReaderView() != null) {
                LayoutActionUtils.setActionListener(element, ((ReaderActivity) getContext()).getReaderView().getAveActionController());
            }
            element.startLoading();
        }
        loadingStarted = true;
        elementsStarted = true;
        componentState = ILayoutPager.ComponentStateType.Loaded;
        for (LayoutContainerListener l : allListeners()) {
            l.onLoadComplete(this, elements);
        }
    }

    public void unloadElements() {
        preloaded = false;
        loadingStarted = false;
        elementsStarted = false;
        List<LayoutElement<? extends LayoutElementDescription>> elements = elementList();
        for (LayoutContainerListener l : allListeners()) {
            l.onUnloadStart(this, elements);
        }
        for (LayoutElement<?> element : layoutElements) {
            element.unload();
        }
        componentState = ILayoutPager.ComponentStateType.Unloaded;
        for (LayoutContainerListener l : allListeners()) {
            l.onUnloadComplete(this, elements);
        }
    }

    /**
     * Loads the elements; the side from which the page is entered does not change the loading.
     */
    public void load(PagerPreloadListener direction) {
        loadElements();
    }

    public void unload(PagerPreloadListener direction) {
        unloadElements();
    }

    /**
     * The page comes into view from that side: its elements are loaded and shown, and the page is
     * preloaded (the pager resumes it next).
     */
    public void attach(PagerPreloadListener direction) {
        if (componentState != ILayoutPager.ComponentStateType.Loaded
                && componentState != ILayoutPager.ComponentStateType.Started && !preloaded) {
            loadElements();
        }
        showElements();
        preloaded = false;
        componentState = ILayoutPager.ComponentStateType.Preloaded;
    }

    /**
     * The page leaves the view on that side: its elements stop taking gestures until it is
     * resumed. They stay shown, since the pager still draws the page beside the one shown; they
     * are stopped when the pager stops the page (and draws it no more).
     */
    public void detach(PagerPreloadListener direction) {
        for (LayoutElement<?> element : layoutElements) {
            EventWellLayout.getInstance(getContext()).removeEventWell(element.getEventWellListener());
        }
        componentState = ILayoutPager.ComponentStateType.Unloaded;
    }

    public void start() {
        showElements();
        componentState = ILayoutPager.ComponentStateType.Started;
    }

    public void stop() {
        stopElements();
    }

    /**
     * The page is resumed after attach or detach: it is loaded, for the pager to start it. Attach
     * has shown the elements already (or shows them on the next turn, after their loading).
     */
    public void resumeElements() {
        // The elements take the gestures on them before the page does, while the page is shown.
        EventWellLayout wells = EventWellLayout.getInstance(getContext());
        for (LayoutElement<?> element : layoutElements) {
            if (element.getEventWellListener() != null && !wells.containsEventWell(element.getEventWellListener())) {
                wells.addEventWellAt(Math.max(0, wells.indexOfEventWell(getEventWellListener())), element.getEventWellListener());
            }
        }
        componentState = ILayoutPager.ComponentStateType.Loaded;
    }

    private void showElements() {
        if (!loadingStarted) {
            for (LayoutElement<?> element : layoutElements) {
                element.startLoading();
            }
        }
        loadingStarted = false;
        elementsStarted = true;
        // Elements finish loading after what their loading posted (a quiz sets itself up there),
        // so they are shown on the next turn of the main looper.
        SafeHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (LayoutElement<?> element : layoutElements) {
                    element.finishShowing();
                    element.finishLoading();
                }
            }
        });
    }

    public void pauseElements() {
        for (LayoutElement<?> element : layoutElements) {
            element.pause();
        }
    }

    public void suspendElements() {
        for (LayoutElement<?> element : layoutElements) {
            element.pauseAnimation();
        }
    }

    /**
     * Stops the elements; those of a page built but never loaded have not started, and stay as
     * they are.
     */
    public void stopElements() {
        for (LayoutElement<?> element : layoutElements) {
            if (elementsStarted) {
                element.hide();
            }
        }
        componentState = ILayoutPager.ComponentStateType.Loaded;
    }

    public void destroy() {
        unloadElements();
        layoutElements.clear();
        childrenCollection.clear();
        contentView.removeAllViews();
        componentState = ILayoutPager.ComponentStateType.Destroyed;
    }

    /**
     * Creates the elements of the page again and lays them out.
     */
    public void refresh() {
        createElements();
        refreshLayout();
    }

    /**
     * Gives each element its layout parameters for the current scale.
     */
    public void applyLayoutParams() {
        for (LayoutElement<?> element : layoutElements) {
            element.applyLayoutParams();
        }
    }

    /**
     * Prepares the animations of the elements.
     */
    public void createAnimations() {
        for (LayoutElement<?> element : layoutElements) {
            if (element.hasAnimation()) {
                element.startDelayedAnimation();
            }
        }
    }

    // =============================================================================
    // LISTENERS
    // =============================================================================

    public void setListener(LayoutContainerListener listener) {
        this.listener = listener;
    }

    public void addLayoutContainerListener(LayoutContainerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private List<LayoutContainerListener> allListeners() {
        List<LayoutContainerListener> result = new ArrayList<LayoutContainerListener>(listeners);
        if (listener != null) {
            result.add(0, listener);
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<LayoutElement<? extends LayoutElementDescription>> elementList() {
        return (List) new ArrayList<LayoutElement<?>>(layoutElements);
    }

    public OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit() {
        return scrollPermit;
    }

    public void setOnLayoutContainerScrollPermit(OnLayoutContainerScrollPermit scrollPermit) {
        this.scrollPermit = scrollPermit;
        notifyScrollPermits();
    }

    public LayoutContainerEventWellListener getEventWellListener() {
        if (eventWellListener == null) {
            eventWellListener = new DefaultLayoutContainerEventWellListener(this);
        }
        return eventWellListener;
    }

    public LayoutContainerAnimManager getAnimationsManager() {
        if (animationsManager == null) {
            animationsManager = new LayoutContainerAnimManager(this);
        }
        return animationsManager;
    }

    /**
     * @return the navigation manager of the reader showing the page, or null outside a reader.
     */
    public INavigationManager getNavigationManager() {
        return getContext() instanceof ReaderActivity ? ((ReaderActivity) getContext()).getNavigationManager() : null;
    }

    /**
     * @return the document of the reader showing the page, or null outside a reader.
     */
    public AVEDocument getDocument() {
        return getContext() instanceof ReaderActivity ? ((ReaderActivity) getContext()).getDocument() : null;
    }

    public ReflowDetector getReflowDetector() {
        return reflowDetector;
    }

    // =============================================================================
    // LAYOUT
    // =============================================================================

    /**
     * Sets the container's bounds, in pixels, and lays the page out to fit them.
     */
    public void setBounds(Constants.Rect bounds) {
        this.viewBounds = bounds;
        if (parentBounds == null) {
            parentBounds = bounds;
        }
        refreshLayout();
    }

    public Constants.Rect getBounds() {
        return viewBounds;
    }

    /**
     * @return the bounds of the scaled page without the margins around it.
     */
    public Constants.Rect getBoundsWithoutPadding() {
        return new Constants.Rect(getPageHorizontalPadding(), getPageVerticalPadding(), getContentWidth(), getContentHeight());
    }

    public void setParentBounds(Constants.Rect parentBounds) {
        this.parentBounds = parentBounds;
    }

    /**
     * @return the bounds of the pager holding the container, or the container's own.
     */
    public Constants.Rect getParentBounds() {
        return parentBounds != null ? parentBounds : viewBounds;
    }

    /**
     * @return the container's bounds on the screen.
     */
    public Constants.Rect getParentBoundsInScreenUpdate() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Constants.Rect(location[0], location[1], getWidth(), getHeight());
    }

    public void setLayoutLocked(boolean layoutLocked) {
        this.layoutLocked = layoutLocked;
    }

    /**
     * Lays the page out again unless the layout is locked.
     */
    public void refreshLayout() {
        if (layoutLocked || page == null || viewBounds.size.width <= 0 || viewBounds.size.height <= 0) {
            return;
        }
        onBeforeLayout();
        layoutContent();
        finishLayout();
    }

    /**
     * Same as {@link #refreshLayout()}.
     */
    public void updateLayout() {
        refreshLayout();
    }

    protected void onBeforeLayout() {
        prepareContent();
    }

    /**
     * Fits the page in the container, centred.
     */
    public void layoutContent() {
        Constants.Size size = page.getSize();
        setLayoutBounds(new Constants.Rect(0, 0, size.width, size.height), viewBounds, true);
        finishLayoutContent();
    }

    /**
     * Fits the page bounds in the view bounds, keeping the page's proportions.
     */
    public void setLayoutBounds(Constants.Rect layoutBounds, Constants.Rect viewBounds) {
        setLayoutBounds(layoutBounds, viewBounds, false);
    }

    /**
     * Fits the page bounds in the view bounds, keeping the page's proportions; the page
     * padding centres it horizontally.
     */
    public void setLayoutBounds(Constants.Rect layoutBounds, Constants.Rect viewBounds, boolean hCenter) {
        double pageWidth = layoutBounds.size.width;
        double pageHeight = layoutBounds.size.height;
        if (pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        fitScale = Math.min(viewBounds.size.width / pageWidth, viewBounds.size.height / pageHeight);
        scale = fitScale;
        contentView.setScaleX(1f);
        contentView.setScaleY(1f);
        offset = 0;
        scrollX = 0;
        scrollY = 0;
    }

    /**
     * Places the element views for the current scale and scroll position.
     */
    public void finishLayoutContent() {
        contentView.setPivotX(0);
        contentView.setPivotY(0);
        applyTransform();
        finishContent();
    }

    protected void prepareContent() {
    }

    protected void finishContent() {
        for (LayoutElement<?> element : layoutElements) {
            element.setFactorScale(scale);
            element.updateLayout();
        }
    }

    /**
     * The layout is done: the listeners are told and the scroll permits given again.
     */
    public void finishLayout() {
        notifyScrollPermits();
        invalidate();
    }

    private void applyTransform() {
        contentView.setTranslationX(offset + getPageHorizontalPadding() - scrollX);
        contentView.setTranslationY(getPageVerticalPadding() - scrollY);
        invalidate();
    }

    public int getContentWidth() {
        return page != null ? (int) (page.getSize().width * scale) : 0;
    }

    public int getContentHeight() {
        return page != null ? (int) (page.getSize().height * scale) : 0;
    }

    /**
     * @return the margin left and right of the page when it is narrower than the container.
     */
    public int getPageHorizontalPadding() {
        return (int) Math.max(0, (viewBounds.size.width - getContentWidth()) / 2);
    }

    public int getPageVerticalPadding() {
        return (int) Math.max(0, (viewBounds.size.height - getContentHeight()) / 2);
    }

    public boolean hasHorizontalMargin() {
        return getPageHorizontalPadding() > 0;
    }

    public boolean hasVerticalMargin() {
        return getPageVerticalPadding() > 0;
    }

    /**
     * @return the horizontal margin the page would have at that scale.
     */
    public double getHorizontalMargin(double scale) {
        return page != null ? Math.max(0, (viewBounds.size.width - page.getSize().width * scale) / 2) : 0;
    }

    public double getVerticalMargin(double scale) {
        return page != null ? Math.max(0, (viewBounds.size.height - page.getSize().height * scale) / 2) : 0;
    }

    public Constants.PageDisplay getPageDisplayMode() {
        AVEDocument document = getDocument();
        return document != null && document.getSettings() != null
                ? document.getSettings().getPageDisplay() : Constants.PageDisplay.PageDisplayDefault;
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    public void setActivatedParallaxAnimation(boolean activated) {
        this.activatedParallaxAnimation = activated;
    }

    /**
     * @return the place of the page in the pager.
     */
    protected int getPageOrder(Pager pager, Position offset) {
        int current = pager != null ? pager.getCurrentScreen() : 0;
        return offset == Position.PREVIOUS ? current - 1 : offset == Position.NEXT ? current + 1 : current;
    }

    // =============================================================================
    // SCALE
    // =============================================================================

    public double getScale() {
        return scale;
    }

    /**
     * @return the scale that shows the whole page.
     */
    public double getScreenFitScale() {
        return fitScale;
    }

    /**
     * @return the zoom of the page (1 when the whole page shows).
     */
    public double getCurrentLayoutScale() {
        return fitScale > 0 ? scale / fitScale : 1;
    }

    public double getMaxScale() {
        return getZoomMax();
    }

    /**
     * @return the highest zoom the document allows.
     */
    public double getZoomMax() {
        AVEDocument document = getDocument();
        if (document != null && document.getSettings() != null) {
            float max = document.getSettings().getZoomMax();
            if (max > 0) {
                return max;
            }
        }
        return 4;
    }

    /**
     * @return the factor brought within the zoom limits (from the fit scale to the highest zoom).
     */
    public double clampScaleFactor(double factor) {
        double target = scale * factor;
        double min = fitScale;
        double max = fitScale * getMaxScale();
        if (target < min) {
            return min / scale;
        } else if (target > max) {
            return max / scale;
        }
        return factor;
    }

    public boolean isScalable() {
        return interactive && inputEnabled;
    }

    /**
     * Zooms by the factor around the pivot (in container pixels).
     *
     * @return whether the scale changed.
     */
    public boolean applyScale(float factor, float pivotX, float pivotY, boolean clamp) {
        double f = clamp ? clampScaleFactor(factor) : factor;
        if (f == 1) {
            return false;
        }
        double pageX = (scrollX + pivotX - offset - getPageHorizontalPadding()) / scale;
        double pageY = (scrollY + pivotY - getPageVerticalPadding()) / scale;
        for (LayoutContainerListener l : allListeners()) {
            l.layoutContainerScaling(this, new ArrayList<LayoutElement<?>>(layoutElements));
        }
        scale = scale * f;
        contentView.setScaleX((float) (scale / fitScale));
        contentView.setScaleY((float) (scale / fitScale));
        scrollX = (float) (pageX * scale - pivotX + offset + getPageHorizontalPadding());
        scrollY = (float) (pageY * scale - pivotY + getPageVerticalPadding());
        clampScroll();
        applyTransform();
        onViewportChanged();
        for (LayoutContainerListener l : allListeners()) {
            l.layoutContainerScaled(this, elementList());
        }
        return true;
    }

    /**
     * Sets the scale at once.
     */
    public void setScale(float scale) {
        this.scale = scale;
        contentView.setScaleX((float) (scale / fitScale));
        contentView.setScaleY((float) (scale / fitScale));
        clampScroll();
        applyTransform();
    }

    /**
     * Sets the scale, the page staying anchored at its top left corner.
     */
    public void setScaleFromOrigin(float scale) {
        scrollX = 0;
        scrollY = 0;
        setScale(scale);
    }

    /**
     * Sets the scale and shows the given point of the scaled page at the top left corner.
     */
    public void setFocus(float x, float y, float scale) {
        this.scrollX = x;
        this.scrollY = y;
        setScale(scale);
    }

    /**
     * Zooms the page in by the given factor (each element keeps its place on the page).
     */
    public void setFactorScale(double factor, double pivotX, double pivotY, boolean clamp, boolean notify) {
        applyScale((float) factor, (float) pivotX, (float) pivotY, clamp);
    }

    // =============================================================================
    // SCROLL
    // =============================================================================

    /**
     * @return the largest scroll position on each axis (as the origin of the rectangle) and the
     * visible size.
     */
    public Constants.Rect getScrollLimit() {
        double maxX = Math.max(0, getContentWidth() - viewBounds.size.width);
        double maxY = Math.max(0, getContentHeight() + bottomOffset - viewBounds.size.height);
        return new Constants.Rect(maxX, maxY, viewBounds.size.width, viewBounds.size.height);
    }

    private void clampScroll() {
        Constants.Rect limit = getScrollLimit();
        scrollX = (float) Math.max(0, Math.min(scrollX, limit.origin.x));
        scrollY = (float) Math.max(0, Math.min(scrollY, limit.origin.y));
    }

    public void setScrollX(float x) {
        scrollX = x;
        clampScroll();
        applyTransform();
    }

    public void setScrollY(float y) {
        scrollY = y;
        clampScroll();
        applyTransform();
    }

    /**
     * @return whether the page may scroll in that direction.
     */
    public boolean canScroll(ITouchEventWell.Direction direction) {
        Constants.Rect limit = getScrollLimit();
        switch (direction) {
            case Left:
                return scrollX < limit.origin.x;
            case Right:
                return scrollX > 0;
            case Top:
                return scrollY < limit.origin.y;
            case Bottom:
                return scrollY > 0;
            default:
                return false;
        }
    }

    /**
     * @return whether the page can scroll by that distance horizontally (it is not at that edge).
     */
    public boolean canScrollHorizontally(float distance) {
        Constants.Rect limit = getScrollLimit();
        return distance > 0 ? scrollX < limit.origin.x : distance < 0 && scrollX > 0;
    }

    public boolean canScrollVertically(float distance) {
        Constants.Rect limit = getScrollLimit();
        return distance > 0 ? scrollY < limit.origin.y : distance < 0 && scrollY > 0;
    }

    public boolean scrollHorizontallyBy(float distance) {
        float before = scrollX;
        scrollX += distance;
        clampScroll();
        if (before == scrollX) {
            return false;
        }
        applyTransform();
        onScrollChanged();
        return true;
    }

    public boolean scrollVerticallyBy(float distance) {
        float before = scrollY;
        scrollY += distance;
        clampScroll();
        if (before == scrollY) {
            return false;
        }
        applyTransform();
        onScrollChanged();
        return true;
    }

    /**
     * The page has been scrolled (by a gesture or an animation): the listeners are told, and the
     * scroll permits and the visible part of the elements are updated.
     */
    public void onScrollChanged() {
        for (LayoutContainerListener l : allListeners()) {
            l.layoutContainerScrolled(this, elementList());
        }
        notifyScrollPermits();
        onViewportChanged();
    }

    private void notifyScrollPermits() {
        if (scrollPermit != null) {
            Constants.Rect limit = getScrollLimit();
            scrollPermit.onLeftScrollPermit(scrollX <= 0);
            scrollPermit.onTopScrollPermit(scrollY <= 0);
            scrollPermit.onRightScrollPermit(scrollX >= limit.origin.x);
            scrollPermit.onBottomScrollPermit(scrollY >= limit.origin.y);
        }
    }

    /**
     * @return whether a fling may move the page (it is larger than the container).
     */
    public boolean canFling(float velocityX, float velocityY) {
        Constants.Rect limit = getScrollLimit();
        return limit.origin.x > 0 || limit.origin.y > 0;
    }

    public boolean isFreeScroll() {
        return getCurrentLayoutScale() > 1;
    }

    public boolean isPageSnapEnabled() {
        return page instanceof Spread;
    }

    public boolean isPageSnapping() {
        return isPageSnapEnabled() && !isFreeScroll();
    }

    /**
     * Marks the page as read in guided navigation (the navigation has moved to it).
     */
    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    /**
     * @return whether the reader has locked the scrolling (while zoomed in a reading zone).
     */
    public boolean isScrollLocked() {
        INavigationManager manager = getNavigationManager();
        return manager != null && manager.isLocked();
    }

    /**
     * Scrolls so that the element shows.
     */
    public void scrollToElement(OrderedLayoutElement element) {
        Constants.Rect bounds = element.getBounds();
        if (bounds != null) {
            scrollX = (float) (bounds.origin.x * scale);
            scrollY = (float) (bounds.origin.y * scale);
            clampScroll();
            applyTransform();
            onScrollChanged();
        }
    }

    /**
     * Scrolls so that the element with the anchor's identifier shows.
     */
    public void scrollToAnchor(String anchorName) {
        LayoutElement<?> element = childrenCollection.get(anchorName);
        if (element != null && element.getBounds() != null) {
            scrollX = (float) (element.getBounds().origin.x * scale);
            scrollY = (float) (element.getBounds().origin.y * scale);
            clampScroll();
            applyTransform();
            onScrollChanged();
        }
    }

    public void onPagerScroll(Pager pager, int x, int y, int w, int h, int oldx, int oldy, int direction) {
        if (!activatedParallaxAnimation) {
            return;
        }
        for (LayoutContainerListener l : allListeners()) {
            l.layoutContainerScrolling(this, new ArrayList<LayoutElement<?>>(layoutElements));
        }
    }

    // =============================================================================
    // SPREADS AND READING ZONES
    // =============================================================================

    public int getCurrentPageIndexInSpread() {
        return currentPageIndexInSpread;
    }

    public void setCurrentPageIndexInSpread(int index) {
        this.currentPageIndexInSpread = index;
    }

    /**
     * @return the bounds of a page of the spread, in page units.
     */
    public Constants.Rect getPageRectInSpread(int index) {
        if (page instanceof Spread) {
            double x = 0;
            List<Page> pages = ((Spread) page).getPages();
            for (int i = 0; i < pages.size(); i++) {
                Constants.Size size = pages.get(i).getSize();
                if (i == index) {
                    return new Constants.Rect(x, 0, size.width, size.height);
                }
                x += size.width;
            }
        }
        Constants.Size size = getPageModelSize();
        return new Constants.Rect(0, 0, size.width, size.height);
    }

    /**
     * @return the bounds of the current page of the spread, in page units.
     */
    public Constants.Rect getRelativeCurrentPageBoundsInSpread() {
        return getPageRectInSpread(currentPageIndexInSpread);
    }

    /**
     * Makes the page at the index the current page of the spread and zooms onto it; the listener
     * hears the animation, as set on the animation manager.
     */
    public void scrollToPageInSpread(int index, AnimationMultiple.AnimationMultipleListener listener, boolean sameLayer) {
        setCurrentPageIndexInSpread(index);
        getAnimationsManager().setListener(listener);
        getAnimationsManager().zoomToRect(getPageRectInSpread(index), 1, sameLayer);
    }

    /**
     * @return the reading motion of the page when the point (in page units) lies in one of its
     * zones, null otherwise.
     */
    public ReadingMotion findMotionAt(Constants.Point2 point) {
        if (page != null && page.getReadingMotions() != null) {
            for (ReadingMotion motion : page.getReadingMotions()) {
                if (motion.getZones() == null) {
                    continue;
                }
                for (ReadingZone zone : motion.getZones()) {
                    if (zone.getBounds() != null && zone.getBounds().contains(point)) {
                        return motion;
                    }
                }
            }
        }
        return null;
    }

    public ReadingMotion getMotionAtPoint(Constants.Point2 point) {
        return findMotionAt(point);
    }

    /**
     * @return whether the point (in screen pixels) lies in the container.
     */
    public boolean contains(Constants.Point2 point) {
        return getParentBoundsInScreenUpdate().contains(point);
    }

    public void setDebugReadingMotion(Constants.Rect rect) {
        this.debugReadingMotion = rect;
        invalidate();
    }

    /**
     * Darkens the page but for the target rectangle (in page units).
     */
    public void setMaskTarget(Constants.Rect target) {
        if (mask == null) {
            mask = new RectMask(this);
        }
        cropRect = target;
        invalidate();
    }

    public void refreshMask() {
        invalidate();
    }

    /**
     * @return the part of the page (in page units) shown when zooming on the rectangle.
     */
    public Constants.Rect computeCropRect(Constants.Rect rectToZoom, double factor, boolean sameLayer) {
        double width = viewBounds.size.width / (scale * factor);
        double height = viewBounds.size.height / (scale * factor);
        double x = rectToZoom.origin.x + rectToZoom.size.width / 2 - width / 2;
        double y = rectToZoom.origin.y + rectToZoom.size.height / 2 - height / 2;
        return new Constants.Rect(x, y, width, height);
    }

    public void setCropRect(Constants.Rect cropRect) {
        this.cropRect = cropRect;
        invalidate();
    }

    public void setSceneAlphaHighlight(int alpha) {
        this.sceneAlphaHighlight = alpha;
        invalidate();
    }

    public void setRelativeHighlightRects(List<Constants.Rect> rects) {
        this.relativeHighlightRects = rects != null ? rects : Collections.<Constants.Rect>emptyList();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sceneAlphaHighlight > 0 && !relativeHighlightRects.isEmpty()) {
            highlightPaint.setColor(Color.argb(sceneAlphaHighlight, 255, 235, 59));
            float left = offset + getPageHorizontalPadding() - scrollX;
            float top = getPageVerticalPadding() - scrollY;
            for (Constants.Rect rect : relativeHighlightRects) {
                canvas.drawRect((float) (left + rect.origin.x * getContentWidth()),
                        (float) (top + rect.origin.y * getContentHeight()),
                        (float) (left + (rect.origin.x + rect.size.width) * getContentWidth()),
                        (float) (top + (rect.origin.y + rect.size.height) * getContentHeight()), highlightPaint);
            }
        }
    }

    // =============================================================================
    // TRANSFORMS AND ANIMATIONS
    // =============================================================================

    public void prepareZoom() {
        transformStartScale = scale;
    }

    public void prepareZoomToPage() {
        prepareZoom();
    }

    /**
     * Sets where a transform animation starts from: the page origin, the scroll position and the
     * start and end scales.
     */
    public void prepareTransform(double originX, double originY, double scrollX, double scrollY, double fromScale, double toScale) {
        this.scrollX = (float) scrollX;
        this.scrollY = (float) scrollY;
        this.transformStartScale = fromScale;
    }

    public void beginTransform() {
        transforming = true;
    }

    public void endTransform() {
        transforming = false;
        clampScroll();
        applyTransform();
        onViewportChanged();
    }

    public void notifyAnimationStarted() {
        animating = true;
    }

    public void notifyAnimationFinished() {
        animating = false;
    }

    public void onMoveFinished() {
        notifyScrollPermits();
    }

    public void stopAnimations() {
        getAnimationsManager().stopAllAnimations();
        animating = false;
    }

    public void stopMotion() {
        stopAnimations();
    }

    public void cancelGesture(ITouchEventWell.GestureType gestureType) {
        transforming = false;
    }

    // =============================================================================
    // GESTURES
    // =============================================================================

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void onInteractionStarted() {
        for (LayoutElement<?> element : layoutElements) {
            element.onEnter();
        }
    }

    public void onInteractionEnded() {
        notifyScrollPermits();
    }

    /**
     * The page took the gesture: the reader's touch listeners follow it (a scroll or a pinch
     * starting on the page, then each gesture at its point).
     */
    public void onTouchDispatched(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 point) {
        for (EventWellLayout.TouchListener listener : EventWellLayout.getInstance(getContext()).getTouchListeners()) {
            if (listener instanceof LayoutContainerEventWellListener2) {
                LayoutContainerEventWellListener2 touchListener = (LayoutContainerEventWellListener2) listener;
                if (gestureType == ITouchEventWell.GestureType.Scale || gestureType == ITouchEventWell.GestureType.ScrollHorizontal
                        || gestureType == ITouchEventWell.GestureType.ScrollVertical) {
                    touchListener.onTouchDown(this, gestureType, direction);
                }
                touchListener.onTouchMove(this, gestureType, direction, point);
            }
        }
    }

    public void onScaleGesture() {
    }

    public void onScrollGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
    }

    public void onHorizontalScroll() {
    }

    public void notifyGesture(ITouchEventWell.GestureType gestureType) {
    }

    public void dispatchGestureEvent(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
    }

    /**
     * The visible part of the page has changed: each element is told its visible bounds.
     */
    public void onViewportChanged() {
        Constants.Rect visible = new Constants.Rect(scrollX / scale, scrollY / scale,
                viewBounds.size.width / scale, viewBounds.size.height / scale);
        for (LayoutElement<?> element : layoutElements) {
            element.setVisibleBounds(visible, visible);
        }
    }
}
