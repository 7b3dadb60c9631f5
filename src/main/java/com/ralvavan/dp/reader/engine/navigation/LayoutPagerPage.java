/*
 * Hosts one Page in a FrameLayout by wrapping a LayoutContainer and passing the pager lifecycle
 * calls (load, start, resume, pause, detach, stop) on to it. When a page is set, an overlay made
 * by a factory shared by every instance is placed above the container; stop removes that overlay.
 * Ordered elements are grouped by the title of their description, and for each group the first
 * element with bounds becomes active, which runs its show actions and the hide actions of the
 * element it replaces. resume registers the container's event-well listener and detach removes it,
 * after running hide actions on every active element.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.overlay.ILayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.engine.navigation.overlay.LayoutPagerPageOverlay;
import com.ralvavan.dp.reader.engine.navigation.overlay.LoadingPageOverlayFactory;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.ordered.OrderedLayoutElement;
import com.ralvavan.dp.reader.layoutelements.video.VideoLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.ActionListElementDescription;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.AFIGenItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class LayoutPagerPage extends FrameLayout implements ILayoutPager, LayoutContainer.LayoutContainerListener, AFIGenItem {

    protected Page page;
    protected LayoutContainer container;
    /**
     * Static and shared by every page. The initial value is non-null and setOverlayFactory ignores
     * null, so a factory is always present.
     */
    protected static ILayoutPagerPageOverlayFactory overlayFactory = new LoadingPageOverlayFactory();
    protected LayoutPagerPageOverlay overlay;
    private LayoutPagerLoadListener loadListener;
    private int pagerIndex;
    /**
     * Tri-state cache: null means not computed yet. setAlpha fills it on first use, and setPage
     * resets it so the next call scans again.
     */
    Boolean hasVideoElement = null;
    /**
     * Maps each description title to its elements in description order. It is empty when there is
     * no page or element list, and null after a build that cannot show groups.
     */
    protected Hashtable<String, ArrayList<OrderedLayoutElement>> elementGroups;
    /**
     * For each group key, holds the element whose show actions ran last, so its hide actions can
     * run when the choice changes or the page detaches.
     */
    private Hashtable<String, OrderedLayoutElement> activeElements = new Hashtable<>();
    protected Handler handler;

    @SuppressLint("NewApi")
    @Override
    public void updateModel(Object model) {
        setPage((Page)model);
    }

    public LayoutPagerPage(Context context) {
        super(context);
        handler = SafeHandler.getInstance().createHandler();
        init();
    }

    @SuppressLint("NewApi")
    public void init() {
        // The container is added before the overlay, which updateOverlay adds later, so the
        // overlay draws on top.
        container = new LayoutContainer(getContext());
        container.setListener(this);
        addView(container);
    }

    protected void updateOverlay() {
        if (overlayFactory != null) {
            if (overlay == null) {
                // Created on the first page and reused through setModel afterwards. stop removes
                // it and clears the field, so the next page gets a new one.
                overlay = overlayFactory.createOverlay(getContext(), page);
                addView(overlay);
            } else {
                overlay.setModel(page);
            }
            overlay.setVisibility(VISIBLE);
        }
    }

    public void buildElementGroups() {
        elementGroups = new Hashtable<>();

        // The table is reset before this check, so a page with no element list leaves an empty
        // table rather than stale groups.
        if (page == null || page.getLayoutElementList() == null) {
            return;
        }

        // Holds the verdict of the newest title's first element only, not all of them. For titles
        // A (found, with bounds) then B (no matching element), it ends false and the whole table
        // is dropped. If no description has a title, it stays true and activation runs over an
        // empty table.
        boolean canShowGroups = true;
        for (ActionListElementDescription description : page.getLayoutElementList()) {
            String title = description.getTitle();
            if (!TextUtils.isEmpty(title)) {
                if (!elementGroups.containsKey(title)) {
                    ArrayList<OrderedLayoutElement> list = new ArrayList<>();
                    OrderedLayoutElement element = findElementFor(description);
                    canShowGroups = element != null && !element.getBounds().isEmpty();
                    list.add(element);
                    elementGroups.put(description.getTitle(), list);
                } else {
                    // A repeated title appends in order. The appended element can be null when no
                    // identifier matches, and it is not checked against canShowGroups.
                    elementGroups.get(title).add(findElementFor(description));
                }
            }
        }

        if (canShowGroups) {
            // The subclass hook runs before the first activation, while every group is still
            // inactive.
            onElementGroupsBuilt();
            activateElements();
        } else {
            elementGroups = null;
        }
    }

    @Override
    public int getPagerIndex() {
        return pagerIndex;
    }

    @Override
    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }

    /**
     * Empty hook for subclasses, called only when a build succeeds.
     */
    public void onElementGroupsBuilt() {

    }

    public void activateElements() {
        // Null here means the last build could not show groups, so nothing is activated.
        if (elementGroups != null) {
            Enumeration<String> groupKeys = elementGroups.keys();
            while (groupKeys.hasMoreElements()) {
                String key = groupKeys.nextElement();
                activateElement(key);
            }
        }
    }

    private void activateElement(String key) {
        OrderedLayoutElement active = findActiveElement(key);
        OrderedLayoutElement activeElement = activeElements.get(key);
        AveActionListener aveActionListener = active != null ? active.getAveActionListener() : null;
        // Switches only if the choice changed and there is either no candidate or a candidate with
        // an action listener. A candidate without a listener leaves the previous element showing.
        // Hide actions run before show actions.
        if (activeElement != active && (active == null || aveActionListener != null)) {
            if (activeElement != null) {
                activeElement.runHideActions();
            }

            if (active != null) {
                active.runShowActions();
                activeElements.put(key, active);
            } else {
                activeElements.remove(key);
            }
        }
    }

    protected OrderedLayoutElement findActiveElement(String groupKey) {
        OrderedLayoutElement active = null;
        // The key must be in elementGroups.
        ArrayList<OrderedLayoutElement> list = elementGroups.get(groupKey);
        if (list.size() == 1) {
            // A one-element group is active only if that element exists and has bounds.
            active = list.get(0) != null && list.get(0).hasBounds() ? list.get(0) : null;
        } else {
            // The loop stops at the first non-null element with bounds. If none has bounds, the
            // result is null, which deactivates the group.
            for (int i = 0 ; active == null && i < list.size() ; i++) {
                active = list.get(i) != null && list.get(i).hasBounds() ? list.get(i) : active;
            }
        }
        return active;
    }

    /**
     * First OrderedLayoutElement whose identifier matches wins. Its description, typed
     * ActionListElementDescription by the element's type parameter, must be one.
     */
    private OrderedLayoutElement findElementFor(ActionListElementDescription description) {
        // Returns null when no OrderedLayoutElement's identifier matches. It scans the container's
        // elements again on each call, so a build costs descriptions times elements.
        OrderedLayoutElement element = null;
        String idBtn = description.getIdentifier();
        for (int j = 0 ; element == null && j < container.getLayoutElements().size() ; j++) {
            LayoutElement layoutElement = (LayoutElement) container.getLayoutElements().get(j);
            if (layoutElement instanceof OrderedLayoutElement) {
                OrderedLayoutElement movable = (OrderedLayoutElement) layoutElement;
                if (movable.getLayoutElementDescription().getIdentifier().contentEquals(idBtn)) {
                    element = movable;
                }
            }
        }
        return element;
    }

    @Override
    public ComponentStateType getComponentStateType() {
        return container.getComponentStateType();
    }

    @SuppressLint("NewApi")
    public void setPage(Page page) {
        // The same Page reference returns early, so neither the overlay nor the video cache is
        // touched.
        if (this.page == page) return;
        this.page = page;
        updateOverlay();
        container.setPage(page);
        hasVideoElement = null;
    }

    @Override
    public void load() {
        container.loadElements();
    }

    @Override
    public void unload() {
        container.unloadElements();
    }

    @Override
    public void start() {
        // Layout params are applied before animations are created.
        container.applyLayoutParams();
        container.createAnimations();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero-sized passes are ignored. The bounds take this view's pixel size with origin 0,0.
        if (w != 0 && h != 0) {
            container.setBounds(new Constants.Rect(0.0, 0.0, w, h));
            container.setAutoLoadEnabled(true);
            // Posted so the relayout and the visibility change happen after the current
            // size-change callback returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    container.requestLayout();
                    container.setVisibility(VISIBLE);
                }
            });
        }
    }

    @Override
    public void onPagerScroll(Pager pager, int x, int y, int w, int h, int oldx, int oldy, int direction) {
        container.onPagerScroll(pager, x, y, w, h, oldx, oldy, direction);
    }

    @Override
    public LayoutContainer getLayoutContainer() {
        return container;
    }

    @Override
    public Pager getPager() {
        // A page keeps no pager reference.
        return null;
    }

    @Override
    public void attach(PagerPreloadListener state) {
        container.attach(state);
    }

    @Override
    public void resume() {
        // Paired with detach: the listener is registered only while the page is shown.
        EventWellLayout.getInstance(getContext()).addEventWell(container.getEventWellListener());
        container.resumeElements();
    }

    @Override
    public void pause() {
        container.pauseElements();
        // Elements are paused first, then suspended.
        container.suspendElements();
    }

    @Override
    public void detach(PagerPreloadListener state) {
        if (activeElements != null) {
            // Hides every active element. Clearing the table then makes the next activateElements
            // treat each choice as new and run show actions again.
            Enumeration<String> keys = activeElements.keys();
            while (keys.hasMoreElements()) {
                String s = keys.nextElement();
                if (activeElements.get(s) != null) {
                    activeElements.get(s).runHideActions();
                }
            }
            activeElements.clear();
        }
        container.detach(state);
        // Undoes the registration made in resume.
        EventWellLayout.getInstance(getContext()).removeEventWell(container.getEventWellListener());
    }

    @SuppressLint("NewApi")
    @Override
    public void stop() {
        container.stopElements();

        if (overlay != null) {
            overlay.refresh();
            removeView(overlay);
        }
        overlay = null;
        // Clearing the page means a later setPage with the same Page object is not skipped by the
        // identity check.
        page = null;
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void notifyLoadListener() {
        if (loadListener != null) {
            loadListener.onLoaded(container);
        }
    }

    @Override
    public void onLoadStart(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elementList) {

    }

    @Override
    public void onLoadComplete(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elementList) {
        // Passes the container to the load listener, if one is set, once all its elements have
        // loaded.
        notifyLoadListener();
    }

    @Override
    public void onUnloadStart(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elementList) {

    }

    @Override
    public void onUnloadComplete(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> elementList) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public static ILayoutPagerPageOverlayFactory getOverlayFactory() {
        return overlayFactory;
    }

    public static void setOverlayFactory(ILayoutPagerPageOverlayFactory overlayFactory) {
        // A null factory is ignored. The new factory is used for overlays created later, either on
        // new pages or on pages whose overlay stop has cleared.
        if (overlayFactory != null) {
            LayoutPagerPage.overlayFactory = overlayFactory;
        }
    }

    @Override
    public void setFactorScale(double factorScale) {
        container.setFactorScale(factorScale, 0.0, 0.0, true, true);
    }

    @Override
    public void setBounds(Constants.Rect bounds) {
        container.setBounds(bounds);
    }

    @Override
    public void setAlpha(float alpha) {
        // The elements are scanned once per page. Any VideoLayoutElement makes the page ignore
        // alpha, so a fade from 1 to 0 leaves a page with video fully opaque.
        if (hasVideoElement == null) {
            hasVideoElement = false;
            List<? extends LayoutElement> elements = container.getLayoutElements();
            for (int i = 0, size = elements.size(); i < size; ++i) {
                LayoutElement element = elements.get(i);
                if (element instanceof VideoLayoutElement) {
                    hasVideoElement = true;
                }
            }
        }
        if (!hasVideoElement)
            super.setAlpha(alpha);
    }
}
