/*
 * Shows one layout element inside a sliding panel that is stacked over the reader content.
 * createView builds the panel once from the document's layout slot and returns the same panel
 * afterwards. onStateChanged applies either the slot passed as data or the stored slot, then opens
 * or closes the panel only if an element exists. applyDescription swaps elements whenever the slot
 * differs: it tears down the old element, then builds a new one from the slot's single element
 * entry. A global layout listener records the element's bounds and posts show once per element.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.gui.LayoutSlot;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingPanel;

import java.util.List;

/**
 * PaneBar which contains a Side Toolbar
 */
public class SideToolbarBar extends Glasspane.PaneBar {

    /**
     * Created lazily in createView; getView2, onVisibilityChanged2, onStateChanged, isShown and
     * release use it without a null check, so createView must run first.
     */
    protected SideToolbarPanel panel;
    /**
     * Slot taken from the document on the first createView; onStateChanged falls back to it when
     * data is not a LayoutSlot.
     */
    protected LayoutSlot slot;

    public SideToolbarBar(@NonNull Glasspane glasspane) {
        super(glasspane, 20, 20);
    }

    @NonNull
    @Override
    public View createView(@NonNull Context context, @Nullable String issue, @NonNull AVEDocument document, List<PageMetadata> visiblePagesMetadata, @NonNull ReaderView readerView) {
        // Repeated calls return the existing panel and keep its element; the document and
        // readerView of later calls are ignored.
        if(panel == null) {
            slot = document.getLayoutSlot();
            panel = new SideToolbarPanel(context, slot, readerView.getAveActionController()) {
                {
                    // Instance initializer of the anonymous subclass, run after the
                    // SideToolbarPanel constructor, so the stack params are set once the content
                    // view is built.
                    setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,//width
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            StackLayout.StackLayoutParams.StackSide.CONTENT)
                    );
                }
            };
            // Runs after the constructor's applyDescription, so it overrides the width taken from
            // description.order; a later applyDescription with a different slot sets it from order
            // again.
            panel.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
        }
        return panel;
    }

    @NonNull
    @Override
    public View getView2() {
        return panel;
    }

    @Override
    public void onVisibilityChanged2(boolean fullscreen) {
        panel.setState(false);
    }

    @Override
    public void onStateChanged(boolean open, boolean fadeInOut, Object data) {
        super.onStateChanged(open, fadeInOut, data);
        // A LayoutSlot in data wins over the stored slot; because applyDescription returns early
        // on an equal slot, reapplying the same slot keeps the current element.
        if (data != null && data instanceof LayoutSlot) {
            panel.applyDescription((LayoutSlot) data);
        } else if (slot != null) {
            panel.applyDescription(slot);
        }
        // If element creation failed, opening is skipped and the panel keeps its current state.
        if (panel.hasElement()) {
            panel.setOpened(open, fadeInOut);
        }
    }

    @Override
    public boolean isShown() {
        return panel.isShown();
    }


    @Override
    public void release() {
        // clearElement also clears the panel's description, so the next applyDescription rebuilds
        // the element even for the same slot.
        panel.clearElement();
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {

    }

    /**
     * Sliding panel whose content is an EventWellLayout holding at most one layout element built
     * from a LayoutSlot.
     */
    public static class SideToolbarPanel extends SlidingPanel {
        protected LayoutElement element;
        protected LayoutSlot description;

        /**
         * Reset for every new element so that show runs once per element.
         */
        protected boolean positioned;
        /**
         * Given to each element that applyDescription creates.
         */
        protected AveActionListener actionListener;

        /**
         * Content view; it holds the element and registers the element's event well listener.
         */
        protected EventWellLayout wellLayout;

        @TargetApi(19)
        public SideToolbarPanel(Context context, LayoutSlot description, AveActionListener actionListener) {
            super(context);
            this.actionListener = actionListener;
            //Set an EventWellLayout
            setContentView(wellLayout = new EventWellLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {
                    super.onLayout(changed, l, t, r, b);
                }

                @Override
                public void setLayoutParams(ViewGroup.LayoutParams params) {
                    super.setLayoutParams(params);
                }
            });
            // These LinearLayout params with weight 1 replace whatever params setContentView gave
            // the well layout.
            LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linLayoutParams.weight = 1f;
            wellLayout.setLayoutParams(linLayoutParams);
            // wellLayout is assigned by now, which applyDescription needs for its background and
            // for adding the element.
            if (description != null) {
                applyDescription(description);
            }
        }

        public void applyDescription(LayoutSlot description) {
            // A null current description, on a new panel or after clearElement, never equals the
            // argument, so the element is always rebuilt then.
            if (!description.equals(this.description)) {
                this.description = description;
                // The edge's gravity picks the side, order is taken as dp for the minimum width,
                // and groupId is used as the background color.
                setSlidingSide(description.edge.getGravity());
                setContentViewMinimumWidth(DensityUtils.dpToPx(description.order));
                wellLayout.setBackgroundColor(description.groupId);
                // Same teardown as clearElement, except that the new description is kept.
                if (element != null) {
                    wellLayout.removeEventWell(element.getEventWellListener());
                    // Below API 16 only the deprecated removeGlobalOnLayoutListener exists.
                    if (Build.VERSION.SDK_INT < 16) {
                        //noinspection deprecation
                        element.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                    } else {
                        element.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    }
                    element.unload();
                    wellLayout.removeView(element);
                    element = null;
                }

                // Validation failures are thrown and caught below, leaving element null so
                // hasElement returns false and the bar does not open.
                try {
                    if (this.description == null) {
                        throw new RuntimeException("SideToolbarDescription was null!");
                    }
                    // Exactly one element entry is accepted; zero or two or more are rejected.
                    if (this.description.elements.size() == 0) {
                        throw new RuntimeException("No LE in side toolbar contents");
                    }
                    if (this.description.elements.size() > 1) {
                        throw new RuntimeException("More than one LE in side toolbar contents");
                    }

                    element = LayoutElementFactory.createLayoutElement(this.description.elements.get(0), getContext());
                    if (element == null) {
                        throw new RuntimeException("LayoutElementFactory.getLayoutElement for SideToolbarBar returned false");
                    }
                    // Reset so the layout listener calls show for this new element.
                    positioned = false;
                    element.setInFullscreen(true);
                    element.setOnActionListener(actionListener);
                    element.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // Registered before the view is added, so the element's first layout pass is
                    // observed.
                    element.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    wellLayout.addEventWell(element.getEventWellListener());
                    wellLayout.addView(element);
                }
                catch (Exception ex) {
                    Log.d("FooBar", "Couldn't launch the specified LE in fullscreen, aborting fullscreen. Caused by:");
                    ex.printStackTrace();
                }
            }
        }

        protected ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A zero width or height means the element is not laid out yet; bounds are not
                // updated and show is not posted.
                if (element.getWidth() != 0 && element.getHeight() != 0) {
                    // The fields of the Rect from getBounds are overwritten with the element's
                    // position and size in its parent.
                    Constants.Rect bounds = element.getBounds();
                    bounds.origin.x = element.getLeft();
                    bounds.origin.y = element.getTop();
                    bounds.size.width = element.getWidth();
                    bounds.size.height = element.getHeight();
                    if (!positioned) {
                        // Posted so that show runs after the current layout pass, not inside it.
                        element.post(new Runnable() {
                            @Override
                            public void run() {
                                element.show();
                            }
                        });
                        // Set at once, so layout passes before the posted show runs do not queue a
                        // second show.
                        positioned = true;
                    }
                }
            }
        };


        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if (element != null) {
                // Resetting the params and forcing layout makes the element measure again for the
                // new configuration.
                element.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                element.forceLayout();
            }
        }

        /**
         * Full teardown: event well, layout listener, unload, view removal; clearing description
         * makes the next applyDescription build a new element.
         */
        public void clearElement() {
            if (element != null) {
                wellLayout.removeEventWell(element.getEventWellListener());
                // SUPPRESS CHECKSTYLE
                if (Build.VERSION.SDK_INT < 16) {
                    //noinspection deprecation
                    element.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                } else {
                    element.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
                // END SUPPRESS CHECKSTYLE
                element.unload();
                wellLayout.removeView(element);
                element = null;
                description = null;
            }
        }

        /**
         * False before any element was built, after a failed build, or after clearElement.
         */
        public boolean hasElement() {
            return element != null;

        }
    }
}
