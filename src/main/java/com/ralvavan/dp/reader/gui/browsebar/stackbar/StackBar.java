package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.article.StackBarControls;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.article.StackBarItemInfo;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a bottom bar for articles. The bar has two parts:
 * a container that holds horizontally scrollable items, and a controls widget.
 * 
 */
public class StackBar extends FrameLayout implements View.OnClickListener, PagedView.OnPagedViewChangeListener, AnimationMultiple.AnimationMultipleListener {

    /**
     * Listener to be notified whenever the StackBar has been clicked.
     */
    public interface OnClickStackBarListener {

        /**
         * Event called when the StackBar is clicked.
         * 
         * @param view The StackBar clicked
         * @param pageIndex the selected page
         * @param article the article that contains the page
         */
        public void onStackBarClick(View view, int pageIndex, int article);

    }

    /** The controller widget */
    private StackBarControls controls;

    /** The horizontal item list */
    private PagedViewEventWell pagedView;

    /** The items data */
    private List<StackBarArticleModel> articles;

    /** The items adapter */
    private StackBarAdapter<StackBarArticleModel> adapter;

    /** The touch event dispatcher */
    public TouchEventDispatcher touchDispatcher;

    /** Animate the show. */
    private AnimationMultiple showAnimation;

    /**
     * Animate the collapse.
     */
    private AnimationMultiple collapseAnimation;

    /** Animate the hide. */
    private AnimationMultiple hideAnimation;

    /** Pending expending. */
    private boolean expandPending;

    /**
     * Indicator if the stackBar is hidden.
     */
    private boolean hidden;

    /**
     * Indicator if the stackBar is shown.
     */
    private boolean shown;

    /**
     * Indicator if the stackBar is collapsed.
     */
    private boolean collapsed;

    /**
     * Listener to be notified whenever the StackBar has been clicked.
     */
    private OnClickStackBarListener clickListener;

    /** The description of the Stack Bar */
    private StackBarDescription stackBarDescription;

    /**
     * A constructor.
     * 
     * @param context The context
     */
    public StackBar(Context context) {
        super(context);

        // Both methods can be overridden and run from the constructor, before any subclass field
        // initializers.
        initAnimations();
        initViews();
    }

    /**
     * Initialize the views.
     */
    protected void initViews() {
        // The bar starts collapsed. show() and hide() both accept this state, but toggle() does
        // nothing until one of them completes.
        shown = false;
        hidden = false;
        expandPending = false;
        collapsed = true;

        setBackgroundColor(Color.BLACK);

        // - Setup pairs & items
        // --------------------------------------------------------------------
        articles = new ArrayList<StackBarArticleModel>();
        // The adapter is built over the articles list itself. setData refills that same list in
        // place, so the list must never be reassigned.
        adapter = new StackBarAdapter<StackBarArticleModel>(getContext(), articles, PagedArticleItem.class, this);

        // - Setup controls
        controls = new StackBarControls(getContext(), this);
        FrameLayout.LayoutParams controlParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);

        controls.setLayoutParams(controlParams);

        // - Setup list of items
        // ----------------------------------------------------------------------------
        pagedView = new PagedViewEventWell(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pagedView.setLayoutParams(layoutParams);
        pagedView.setOnPageChangeListener(this);

        pagedView.setAdapter(adapter);
        pagedView.setGravity(Gravity.CENTER);
        // Horizontal maps to orientation 0 in PagedViewEventWell, so the paged view claims only
        // horizontal scrolls.
        pagedView.setOrientation(LinearLayout.HORIZONTAL);

        // - Setup touch event dispatcher
        // ----------------------------------------------------------------------------
        touchDispatcher = new TouchEventDispatcher(getContext());
        touchDispatcher.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchDispatcher.addWell(pagedView);

        // - Add views to this view
        // ---------------------------------------------------------------------------
        addView(pagedView);
        // Order matters: FrameLayout stacks later children on top, and touches reach the topmost
        // child first. The dispatcher covers the paged view, which ignores raw touches, and the
        // controls sit above both.
        addView(touchDispatcher);
        addView(controls);
    }

    /**
     * Initialize the animations.
     */
    protected void initAnimations() {
        showAnimation = new AnimationMultiple();
        showAnimation.addAnimationMultipleListener(this);
        collapseAnimation = new AnimationMultiple();
        collapseAnimation.addAnimationMultipleListener(this);
        hideAnimation = new AnimationMultiple();
        hideAnimation.addAnimationMultipleListener(this);
    }

    /**
     * Create a list of ordered items based on given article data set.
     * 
     * @param layout the layout to display
     * @param articlesTmp The data set
     * @param orderBrowsebyMode The browse by mode
     */
    public void updateFromArticles(LayoutDescription layout, List<Article> articlesTmp, int orderBrowsebyMode) {

        // getBrowseBar() must return a StackBarDescription here, or the cast throws.
        StackBarDescription currentDescription = (StackBarDescription) layout.getBrowseBar();
        // Items are rebuilt only when the description object changes, compared by reference.
        // Calling again with the same description but different articles changes nothing.
        if (stackBarDescription == null || stackBarDescription != currentDescription) {
            // Initialize the width of the last item
            stackBarDescription = currentDescription;
            // The last item gets extra width of left padding + right padding + 40; for example, 10
            // + 10 + 40 = 60.
            pagedView.setLastItemWidth(stackBarDescription.getLeftPadding() + stackBarDescription.getRightPadding() + 40);

            List<StackBarArticleModel> dataList = new ArrayList<StackBarArticleModel>();

            // A single article in browse-by mode 1 yields one entry per page, each wrapping only
            // that page. Otherwise there is one entry per article.
            if (articlesTmp.size() == 1 && orderBrowsebyMode == 1) {
                List<Page> pages = articlesTmp.get(0).findLayout(layout).getPages();
                for (Page page : pages) {
                    // - Create new StackBarData
                    StackBarArticleModel data = new StackBarArticleModel();

                    List<StackBarPageModel> pageModels = new ArrayList<StackBarPageModel>();
                    StackBarPageModel pageModel = new StackBarPageModel(page);
                    pageModel.setLabel(page.getLabel());
                    pageModel.setOffset(page.getPosition());
                    pageModel.setIndex(page.getOrderIndex());
                    // In both branches, page models take their height from the bottom padding and
                    // article models from the right padding.
                    pageModel.setHeight(stackBarDescription.getBottomPadding());

                    pageModels.add(pageModel);

                    // - Setup data
                    data.setPages(pageModels);
                    data.setTitle(page.getName());
                    data.setHeight(stackBarDescription.getRightPadding());

                    // - Add data
                    dataList.add(data);
                }
            } else {
                // - Iterate through each article
                // ---------------------------------------------------------
                for (Article article : articlesTmp) {
                    // - Create new StackBarData
                    // --------------------------------------------------------
                    StackBarArticleModel data = new StackBarArticleModel();

                    // - Iterate through each page to create pageDatas
                    // --------------------------------------
                    List<StackBarPageModel> pageModels = new ArrayList<StackBarPageModel>();
                    List<Page> pages = article.findLayout(layout).getPages();

                    for (Page page : pages) {

                        // In mode 1 only pages with index 0 are kept, so an article without one
                        // gets an empty page list.
                        if (orderBrowsebyMode == 1 && page.getOrderIndex() != 0) {
                            // ignore for this browse by mode
                        } else {
                            StackBarPageModel pageModel = new StackBarPageModel(page);
                            pageModel.setLabel(page.getLabel());
                            pageModel.setOffset(page.getPosition());
                            pageModel.setIndex(page.getOrderIndex());
                            pageModel.setHeight(stackBarDescription.getBottomPadding());

                            pageModels.add(pageModel);
                        }
                    }

                    // - Setup data
                    data.setPages(pageModels);
                    data.setTitle(article.getTitle());
                    data.setHeight(stackBarDescription.getRightPadding());

                    // - Add data
                    dataList.add(data);
                }
            }

            // - Set data to this paged view
            setData(dataList);
        }
    }

    public StackBarDescription getStackBarDescription() {
        return stackBarDescription;
    }

    /**
     * Let set the dataset to this StackBar.
     * 
     * @param items The dataset to be displayed in this StackBar
     */
    private void setData(List<StackBarArticleModel> items) {
        // - Clear & connect views
        touchDispatcher.clearWells();
        // After new data, the paged view is the only well.
        touchDispatcher.addWell(pagedView);

        // - Set data to each view
        articles.clear();
        // The list is filled in place because the adapter holds this same list.
        articles.addAll(items);

        adapter.notifyDataSetChanged();
    }

    /**
     * Call animate show.
     * 
     * @param endValue the value of showAnimation
     */
    protected void animateShow(int endValue) {
        if (showAnimation.isAnimationRunning()) {
            showAnimation.stopAnimation();
        }
        // Both tracks have the same start and end, but onAnimationMultipleChanged uses only the
        // first, as the layout height. The animation runs from the current height over 350 ms.
        showAnimation.startAnimation(getHeight(), endValue, getHeight(), endValue, 350);
    }

    /**
     * Call animate hide.
     * 
     * @param endValue the value of hideAnimation
     */
    protected void animateHide(int endValue) {
        if (hideAnimation.isAnimationRunning()) {
            hideAnimation.stopAnimation();
        }
        hideAnimation.startAnimation(getHeight(), endValue, getHeight(), endValue, 350);
    }

    /**
     * Call animate collapse.
     * 
     * @param startValue the value of collapseAnimation
     */
    protected void animateCollapse(int startValue) {
        if (collapseAnimation.isAnimationRunning()) {
            collapseAnimation.stopAnimation();
        }
        // Collapse always ends at height 0.
        collapseAnimation.startAnimation(startValue, 0.0F, startValue, 0.0F, 350);
    }

    /**
     * Set the top margin.
     * 
     * @param marginTop the new top margin in pixels
     */
    public void setTopMargin(int marginTop) {
        // The top padding is part of the height that show() targets.
        setPadding(getPaddingLeft(), marginTop, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Set the current position of an item.
     * 
     * @param article The article of the item
     * @param pageIndex The page index of the item
     */
    public void setItemPosition(int article, int pageIndex) {
        pagedView.setCurrentPage(article);
        View child = pagedView.getPageView(article);
        if (child != null && child instanceof PagedArticleItem) {
            PagedArticleItem item = (PagedArticleItem) child;
            item.setPosition(pageIndex);
        }
    }

    /**
     * Get the hidden state.
     * 
     * @return True if the StackBar is hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Toggle between hide/show.
     */
    public void toggle() {
        // Acts only in a settled shown or hidden state. While collapsed or animating, nothing
        // happens.
        if (shown) {
            hide();
        } else if (hidden) {
            show();
        }
    }

    /**
     * Show this StackBar.
     */
    public void show() {
        if (expandPending) {
            // Show has been requested while collapsing, so just hide
            expandPending = false;
            hide();
        } else if (getLayoutParams() != null && (collapsed || hidden)) {

            // Verify if the animation has finished :
            if (null == showAnimation || !showAnimation.isAnimationRunning()) {
                // All three flags stay false while the animation runs; shown is set only in
                // onAnimationMultipleEnded.
                this.collapsed = false;
                this.hidden = false;
                controls.setFullScreen(true);

                // stackBarDescription must already be set by updateFromArticles. For example, top
                // padding 0 + description top 8 + controls 50 + description bottom 8 = 66.
                int targetHeight = getPaddingTop() + stackBarDescription.getTopPadding() + controls.getHeightFixed() + stackBarDescription.getBottomPadding();
                animateShow(targetHeight);
            }
        }
    }

    /**
     * Hide this StackBar.
     */
    public void hide() {
        // Nothing animates before layout params exist, since setLayoutHeight writes into them.
        // Hide is accepted from collapsed or shown, but not from hidden.
        if (getLayoutParams() != null && (collapsed || shown)) {
            // Verify if the animation has finished :
            if (null == hideAnimation || !hideAnimation.isAnimationRunning()) {
                this.shown = false;
                this.collapsed = false;

                controls.setFullScreen(false);

                // - Get animation targetHeight
                Rect rect = new Rect();
                ((Activity) this.getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                // The context must be an Activity. The height animates to one pixel past the
                // bottom of the visible window frame.
                int targetHeight = rect.bottom + 1;
                animateHide(targetHeight);
            }
        }
    }

    /**
     * Collapse this StackBar.
     */
    public void collapse() {
        // Collapse is accepted from shown or hidden. Starting from hidden sets expandPending, so
        // the next show() hides instead of expanding.
        if (getLayoutParams() != null && (shown || hidden)) {
            // Verify if the animation has finished :
            if (null == collapseAnimation || !collapseAnimation.isAnimationRunning()) {
                if (this.hidden) {
                    expandPending = true;
                }
                this.shown = false;
                this.hidden = false;
                // Collapse starts from the current layout-params height.
                animateCollapse(getLayoutParams().height);
            }
        }
    }

    /**
     * Set the layout height.
     * 
     * @param height the new height
     */
    private void setLayoutHeight(int height) {
        getLayoutParams().height = height;
        requestLayout();
    }

    /**
     * Let update the controls data.
     */
    protected void updateControls() {
        List<StackBarItemInfo> controlsInfos = new ArrayList<StackBarItemInfo>();
        for (int i = 0; i < pagedView.getChildCount(); i++) {
            // Every child of the paged view must be a PagedArticleItem, or the cast throws.
            PagedArticleItem child = (PagedArticleItem) pagedView.getChildAt(i);
            // The left edge of the item's pager within the paged view is item left + pager left +
            // item left padding.
            int left = child.getLeft() + child.getPager().getLeft() + child.getPaddingLeft();
            int width = child.getPager().getWidth();

            StackBarItemInfo info = new StackBarItemInfo();
            info.setTitle(child.getModel().getTitle());
            info.setPosition(left);
            info.setHeight(width);
            info.setArticle(child.getModel());
            controlsInfos.add(info);
        }
        controls.setItems(controlsInfos);
    }

    /**
     * Sets the listener to be notified whenever the StackBar has been clicked.
     * 
     * @param listener The listener to set
     */
    public void setOnClickStackBarListener(OnClickStackBarListener listener) {
        this.clickListener = listener;
    }

    /**
     * Gets the listener to be notified whenever the StackBar has been clicked.
     * 
     * @return The current registered listener
     */
    public final OnClickStackBarListener getOnClickStackBarListener() {
        return this.clickListener;
    }

    /**
     * Notify to the registered listener that the current bar has been clicked.
     * The notification is called by {@link #post(Runnable)}.
     * 
     * @param v The view clicked
     * @param pageIndex The page index
     * @param articleIndex The article index
     */
    protected void notifyClick(final View v, final int pageIndex, final int articleIndex) {
        if (clickListener != null) {
            // Posting defers the listener to a later turn of the UI thread's message queue, after
            // the current click handling has returned.
            post(new Runnable() {

                @Override
                public void run() {
                    clickListener.onStackBarClick(v, pageIndex, articleIndex);
                }
            });
        }
    }

    @Override
    public void onPagedViewScrolled(PagedView pagedView, int dx, int dy) {
        // This runs on every scroll step, so the controls track the items as they move.
        updateControls();
    }

    @Override
    public void onPagedViewSelected(PagedView pagedView) {
    }

    @Override
    public void onPagedViewStopped(PagedView pagedView) {
    }

    @Override
    public void onClick(View v) {
        // An article tag scrolls to the offset of its first page, and an article model with no
        // pages does not scroll. Any other tag must be non-null, because equals is called on
        // it.
        if (v.getTag() instanceof StackBarArticleModel) {
            if (!((StackBarArticleModel) v.getTag()).getPages().isEmpty()) {
                pagedView.scrollToPage(((StackBarArticleModel) v.getTag()).getPages().get(0).getOffset());
            }
        } else if (v.getTag().equals("ActionFullScreenExpand")) {
            this.toggle();
        }
    }

    @Override
    public void onAnimationMultipleStarted(Object anim) {
        // Nothing to do
    }

    @Override
    public void onAnimationMultipleChanged(Object anim, float[] values) {
        // values[0] is the first track, the layout height in pixels; the fraction is dropped.
        setLayoutHeight((int) values[0]);
    }

    @Override
    public void onAnimationMultipleEnded(Object anim) {
        // A flag is set only when its animation completes. A stopped animation leaves all flags as
        // they were.
        if (anim == showAnimation) {
            shown = true;
        } else if (anim == collapseAnimation) {
            collapsed = true;
        } else if (anim == hideAnimation) {
            hidden = true;
        }
        // Item positions are recomputed after the height change.
        updateControls();
    }

    @Override
    public void onAnimationMultipleStopped(Object anim) {
        // Nothing to do
    }
}
