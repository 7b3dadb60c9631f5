/*
 * Builds the reader's overlay widgets inside one FrameLayout and decides which of them are
 * attached or opened. The widgets are a menu bar, a bottom column holding a download-progress pill
 * and the browse bar, sliding search, annotation, table-of-contents, side-toolbar and debug
 * panels, and top and bottom navigation bars. A small state machine of UiState objects holds
 * boolean flags. Event-bus item events, navigation controllers and slide callbacks change those
 * flags or switch states, and every change ends in applyVisibility, which brings the container's
 * children in line with the flags. An auto-hide timer (message 0 on hideHandler, 3000 ms) hides
 * the bars once visibilityCondition allows it.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.DebugBar;
import com.ralvavan.dp.reader.gui.browsebar.AnnotationBrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.DebugBrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.SearchBrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.SideToolbarBrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.TocBrowseBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.gui.navigationbar.BottomNavigationBar;
import com.ralvavan.dp.reader.gui.navigationbar.TopNavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.ResourceStatus;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.navigation.NavigationController;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.reflow.ReflowBrowserBar;
import com.ralvavan.events.EventBus;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingLayout;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import es.rba.historianationalgeographic.android.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * Implements four listener roles, so this one object receives container scrolls, event-bus item
 * events, browse-bar host callbacks and menu-bar callbacks.
 */
@Deprecated @SuppressLint("HandlerLeak")
public class ReaderOverlayManager implements ReaderGlobalListener.ContainerScrollListener, ReaderEventListener, ReflowBrowserBar.BrowserBarHost, MenuBar.MenuBarListener {

    /**
     * Checked by hideHandler when the auto-hide timer fires: true lets the bars hide, false
     * restarts the timer for another 3000 ms.
     */
    public interface VisibilityCondition {
        boolean isSatisfied();
    }

    private ReaderActivity readerActivity;

    /**
     * Exposes topBarView to a NavigationController. Visibility requests do not touch the view
     * directly; they pass through applyTopState, which enters or leaves the menu state.
     */
    public class TopBarController implements NavigationController.NavigationControl {

        @Override
        public void setListener(INavigationBarListener listener) {
            // The listener is attached only when the document enables navigation mode; otherwise
            // the call does nothing.
            if (document.isNavigationModeEnabled()) {
                topBarView.setNavigationBarListener(listener);
            }
        }

        @Override
        public View getView() {
            return topBarView;
        }

        @Override
        public void setVisible(boolean visible) {
            applyTopState(visible);
        }

        @Override
        public boolean isVisible() {
            // Reads the view's Android visibility, not the UiState flags.
            return getView().getVisibility() == View.VISIBLE;
        }

        @Override
        public void setItemEnabled(int id, boolean enabled) {
            // Item ids 3, 4, 10 and 11 enable or disable the previous, next, search and zoom
            // buttons. Any other id is ignored.
            switch (id) {
                case 3:
                    topBarView.setPreviousEnabled(enabled);
                    break;
                case 4:
                    topBarView.setNextEnabled(enabled);
                    break;
                case 10:
                    topBarView.setSearchEnabled(enabled);
                    break;
                case 11:
                    topBarView.setZoomEnabled(enabled);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void hide() {

        }
    }

    /**
     * Same role as TopBarController for bottomBarView, but it drives the navigation state through
     * applyBottomState and ignores item enabling.
     */
    public class BottomBarController implements NavigationController.NavigationControl {

        @Override
        public void setListener(INavigationBarListener listener) {
            if (document.isNavigationModeEnabled()) {
                bottomBarView.setNavigationBarListener(listener);
            }
        }

        @Override
        public View getView() {
            return bottomBarView;
        }

        @Override
        public void setVisible(boolean visible) {
            // Requests are dropped while any bar is ADDING or REMOVING; the top controller makes
            // no such check.
            if (!isAnimating()) {
                applyBottomState(visible);
            }
        }

        @Override
        public boolean isVisible() {
            return getView().getVisibility() == View.VISIBLE;
        }

        @Override
        public void setItemEnabled(int id, boolean enabled) {
        }

        @Override
        public void hide() {

        }
    }

    private TopBarController topBarController = new TopBarController();
    private BottomBarController bottomBarController = new BottomBarController();

    private Handler safeHandler;
    /**
     * Message 0 is the auto-hide tick. scheduleAutoHide removes any pending tick before posting,
     * so at most one is queued at a time.
     */
    private Handler hideHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (browseBar != null) {
                    // The browse bar listener hears the current display state on every tick,
                    // whether or not the bars then hide. When there is no browse bar, the tick
                    // does nothing at all.
                    browseBar.getBrowseBarListener().onDisplayStateChanged(browseBar.getDisplayStateType());

                    // While the condition stays false, the check repeats every 3000 ms until it
                    // passes.
                    if (visibilityCondition.isSatisfied()) {
                        hideBars();
                    } else {
                        scheduleAutoHide();
                    }
                }
            }
        }
    };

    /**
     * State of the overlay: each state tells which bars are shown and how it reacts to user actions.
     */
    public abstract class UiState {

        /**
         * The state that transitioned into this one, set by transitionTo. visibleState.goBack uses
         * it to return to the menu or navigation state. exitMenu, exitNavigation and
         * clearHideTarget clear it.
         */
        protected UiState parentState;

        /**
         * applyVisibility reads these flags. topHidden true attaches the menu bar, and
         * browseBarEnabled shows a floating browse bar. menuEnabled attaches the top navigation
         * bar and navigationEnabled the bottom one. browseBarActive opens the TOC panel,
         * bottomActive the search panel and topActive the annotation panel. locked opens the side
         * toolbar and autoHideEnabled the debug panel.
         */
        protected boolean topHidden = false;
        protected boolean browseBarEnabled = false;
        protected boolean menuEnabled = false;
        protected boolean navigationEnabled = false;
        protected boolean browseBarActive = false;
        protected boolean bottomActive = false;
        protected boolean locked = false;
        protected boolean autoHideEnabled = false;
        protected boolean topActive = false;

        protected ReaderOverlayManager overlay;

        UiState(ReaderOverlayManager overlay) {
            this.overlay = overlay;
        }

        /**
         * Each default does nothing, so a state overrides only the events it reacts to and
         * silently ignores the rest.
         */
        public void enterMenu() {
        }

        public void enterVisible() {
        }

        public void enterNavigation() {
        }

        public void onBack() {
        }

        public void exitMenu() {
        }

        public void exitNavigation() {
        }

        public void goBack() {
        }

        /**
         * The default dismiss calls hideBrowseBar, which is itself a no-op unless the state
         * overrides it.
         */
        public void dismiss() {
            hideBrowseBar();
        }

        public void showBottomBar() {
        }

        public void showBrowseBar() {
        }

        public void hideBrowseBar() {
        }

        public void showTopBar() {
        }

        public void hideTopBar() {
        }

        public void hideBottomBar() {
        }

        public void lockUi() {
        }

        public void unlockUi() {
        }

        public void enableAutoHide() {
        }

        public void disableAutoHide() {
        }

        public boolean isAutoHideEnabled() {
            return autoHideEnabled;
        }

        public boolean isTopHidden() {
            return topHidden;
        }

        public boolean isBrowseBarEnabled() {
            return browseBarEnabled;
        }

        public boolean isMenuEnabled() {
            return menuEnabled;
        }

        public boolean isNavigationEnabled() {
            return navigationEnabled;
        }

        public boolean isBrowseBarActive() {
            return browseBarActive;
        }

        public boolean isBottomActive() {
            return bottomActive;
        }

        public boolean isTopActive() {
            return topActive;
        }

        public boolean isLocked() {
            return locked;
        }

        /**
         * Each state is a single shared instance, so entering it again overwrites its parentState.
         * setState runs applyVisibility, so every transition refreshes the widgets.
         */
        protected void transitionTo(UiState newState) {
            newState.parentState = this;
            overlay.setState(newState);
        }
    }

    /**
     * The initial state, with every flag false: no bar or panel is requested. Its only in-place
     * change is showBottomBar, which opens the search panel without leaving this state.
     */
    final UiState hiddenState = new UiState(this) {

        {   // Init block instead of of constructor
            topHidden = false;
            browseBarEnabled = false;
            menuEnabled = false;
            navigationEnabled = false;
            browseBarActive = false;
            bottomActive = false;
            locked = false;
            autoHideEnabled = false;
            topActive = false;
        }

        @Override
        public void enterVisible() {
            transitionTo(visibleState);
        }

        @Override
        public void enterMenu() {
            transitionTo(menuState);
        }

        @Override
        public void enterNavigation() {
            transitionTo(navigationState);
        }

        @Override
        public void onBack() {
            // Back from the hidden state reveals the bars.
            enterVisible();
        }

        @Override
        public void showBottomBar() {
            // Here hideBrowseBar and disableAutoHide are the base no-ops; only the flag set and
            // the timer cancel have any effect.
            hideBrowseBar();
            disableAutoHide();
            bottomActive = true;
            cancelAutoHide();
        }
    };

    /**
     * Shows the menu bar (topHidden) and allows the browse bar. The panel flags toggle inside this
     * state without a transition.
     */
    final UiState visibleState = new UiState(this) {

        {   // Init block instead of of constructor
            topHidden = true;
            browseBarEnabled = true;
            menuEnabled = false;
            navigationEnabled = false;
            browseBarActive = false;
            bottomActive = false;
            locked = false;
            autoHideEnabled = false;
            topActive = false;
        }

        @Override
        public void enterMenu() {
            transitionTo(menuState);
        }

        // Does not transition. It only forgets the menu state as a return target, so the next
        // goBack lands in hiddenState.
        @Override
        public void exitMenu() {
            if (parentState == menuState) {
                parentState = null;
            }
        }

        @Override
        public void enterNavigation() {
            transitionTo(navigationState);
        }

        @Override
        public void exitNavigation() {
            if (parentState == navigationState) {
                parentState = null;
            }
        }

        @Override
        public void onBack() {
            goBack();
        }

        // Closes the browse and search panels, then returns to the state it came from if that was
        // the menu or navigation state. Example: in navigationState, enterVisible gives
        // visibleState a parent of navigationState, and goBack returns there. Coming from
        // hiddenState, goBack goes to hiddenState.
        @Override
        public void goBack() {
            hideBrowseBar();
            hideBottomBar();
            if (parentState == navigationState || parentState == menuState) {
                transitionTo(parentState);
            } else {
                transitionTo(hiddenState);
            }
        }

        // Unlike goBack, this always ends in hiddenState, whatever the parent.
        @Override
        public void dismiss() {
            hideBrowseBar();
            hideBottomBar();
            disableAutoHide();
            transitionTo(hiddenState);
        }

        // The panels exclude each other: the search panel closes first. disableAutoHide posts a
        // tick that cancelAutoHide then removes, so no timer runs while the browse panel is open.
        @Override
        public void showBrowseBar() {
            hideBottomBar();
            disableAutoHide();
            browseBarActive = true;
            cancelAutoHide();
        }

        // Closing the panel restarts the 3000 ms countdown.
        @Override
        public void hideBrowseBar() {
            browseBarActive = false;
            scheduleAutoHide();
        }

        @Override
        public void showBottomBar() {
            hideBrowseBar();
            disableAutoHide();
            bottomActive = true;
            cancelAutoHide();
        }

        // Closes only the browse panel; the search panel flag is left as it is. The timer stops
        // while the annotation panel is open.
        @Override
        public void showTopBar() {
            hideBrowseBar();
            topActive = true;
            cancelAutoHide();
        }

        // Closes the annotation panel directly as well as clearing the flag, then restarts the
        // timer.
        @Override
        public void hideTopBar() {
            topActive = false;
            if (annotationBrowseBar != null) {
                annotationBrowseBar.close();
            }
            scheduleAutoHide();
        }

        // Closes the search panel directly as well as clearing the flag, then restarts the timer.
        @Override
        public void hideBottomBar() {
            bottomActive = false;
            if (searchBrowseBar != null) {
                searchBrowseBar.close();
            }
            scheduleAutoHide();
        }

        @Override
        public void lockUi() {
            locked = true;
        }

        @Override
        public void unlockUi() {
            locked = false;
        }

        // hideBrowseBar and hideBottomBar each post a tick, and the final cancelAutoHide removes
        // it. autoHideEnabled is the flag that opens the debug panel in applyVisibility.
        @Override
        public void enableAutoHide() {
            hideBrowseBar();
            hideBottomBar();
            autoHideEnabled = true;
            cancelAutoHide();
        }

        // Clears the flag, which closes the debug panel, and restarts the countdown.
        @Override
        public void disableAutoHide() {
            autoHideEnabled = false;
            scheduleAutoHide();
        }
    };

    /**
     * Attaches the top navigation bar (menuEnabled) and removes the menu bar. autoHideEnabled is
     * not set here and keeps its default of false.
     */
    final UiState menuState = new UiState(this) {

        {   // Init block instead of of constructor
            topHidden = false;
            browseBarEnabled = false;
            menuEnabled = true;
            navigationEnabled = false;
            browseBarActive = false;
            bottomActive = false;
            locked = false;
            topActive = false;
        }

        @Override
        public void enterVisible() {
            transitionTo(visibleState);
        }

        @Override
        public void enterNavigation() {
            transitionTo(navigationState);
        }

        // Leaving the menu from here always ends in hiddenState.
        @Override
        public void exitMenu() {
            transitionTo(hiddenState);
        }

        @Override
        public void onBack() {
            // Moves to visibleState with this state as parent, so a later goBack comes back here.
            enterVisible();
        }

        @Override
        public void dismiss() {
            transitionTo(hiddenState);
        }
    };

    /**
     * Attaches the bottom navigation bar (navigationEnabled). Every other flag is false.
     */
    final UiState navigationState = new UiState(this) {

        {   // Init block instead of of constructor
            topHidden = false;
            browseBarEnabled = false;
            menuEnabled = false;
            navigationEnabled = true;
            browseBarActive = false;
            bottomActive = false;
            locked = false;
            topActive = false;
        }

        @Override
        public void enterVisible() {
            transitionTo(visibleState);
        }

        @Override
        public void enterMenu() {
            transitionTo(menuState);
        }

        @Override
        public void exitNavigation() {
            // Leaving navigation from here always ends in hiddenState.
            transitionTo(hiddenState);
        }

        @Override
        public void onBack() {
            enterVisible();
        }

        @Override
        public void dismiss() {
            transitionTo(hiddenState);
        }
    };

    /**
     * Only locked is true; applyVisibility maps it to opening the side toolbar. topActive and
     * autoHideEnabled keep their default of false.
     */
    private final UiState lockedState = new UiState(this) {

        {   // Init block instead of of constructor
            topHidden = false;
            browseBarEnabled = false;
            menuEnabled = false;
            navigationEnabled = false;
            browseBarActive = false;
            bottomActive = false;
            locked = true;
        }

        @Override
        public void enterVisible() {
            transitionTo(visibleState);
        }

        @Override
        public void enterMenu() {
            transitionTo(menuState);
        }

        @Override
        public void exitNavigation() {
            transitionTo(hiddenState);
        }

        @Override
        public void onBack() {
            enterVisible();
        }

        @Override
        public void dismiss() {
            transitionTo(hiddenState);
        }
    };

    /**
     * Parent of every overlay widget; applyVisibility adds and removes children here.
     */
    private FrameLayout container;
    private AVEDocument document;

    /**
     * The current UiState; not null once the constructor has called setState.
     */
    private UiState state;
    private TopNavigationBar topBarView;
    private BottomNavigationBar bottomBarView;
    private MenuBar menuBar;

    /**
     * True when the layout description has a browse bar that is not a StackBarDescription.
     * browseBar is created only in that case.
     */
    private boolean hasBrowseBar;
    private BrowseBar browseBar;
    private TocBrowseBar tocBrowseBar;
    SearchBrowseBar searchBrowseBar;
    private SideToolbarBrowseBar sideToolbarBrowseBar;
    private DebugBrowseBar debugBrowseBar;
    AnnotationBrowseBar annotationBrowseBar;

    /**
     * A vertical column holding progressLayout and then the browse bar. It is attached and
     * detached as a unit.
     */
    private RemoveableLinearLayout bottomContainer;

    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Set through setSuppressed and cleared on every container scroll.
     */
    private boolean suppressed;

    // Specific condition to manage visibility.
    private VisibilityCondition visibilityCondition;

    /**
     * Order matters. initViews must build the widgets before setState, because applyVisibility
     * reads them. Registering on the EventBus last means item events only arrive once a state
     * exists.
     */
    public ReaderOverlayManager(final ReaderActivity activity, FrameLayout container, AVEDocument doc) {

        this.readerActivity = activity;
        this.container = container;
        this.document = doc;
        // Created once here from the SafeHandler singleton.
        this.safeHandler = SafeHandler.getInstance().createHandler();

        initViews(); /* this INSTANCIATE the widgets */
        setState(hiddenState);
        EventBus.getInstance().register(ReaderEventListener.class, this);
    }

    @SuppressLint("NewApi")
    protected void initViews() {

        // A missing browse bar description and a stack description both count as "no browse bar".
        if (document.getLayoutDescription(readerActivity).getBrowseBar() == null || document.getLayoutDescription(readerActivity).getBrowseBar() instanceof StackBarDescription) {
            hasBrowseBar = false;
        } else {
            hasBrowseBar = true;
        }

        // Top bar layout Params
        FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(55));
        topBarParams.gravity = Gravity.BOTTOM;

        // bottom bar layout Params
        FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        bottomContainer = new RemoveableLinearLayout(this.readerActivity);
        bottomContainer.setLayoutParams(bottomBarParams);
        bottomContainer.setOrientation(LinearLayout.VERTICAL);

        // loader layout params
        LinearLayout.LayoutParams loaderContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The pill sits at the right with 10 px right and bottom margins; setMargins takes raw
        // pixels, not dp.
        loaderContainerParams.gravity = Gravity.RIGHT;
        loaderContainerParams.setMargins(0, 0, 10, 10);

        // The bar is 80 dp by 8 dp.
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(80), DensityUtils
            .dpToPx(8));
        progressBarParams.gravity = Gravity.CENTER;

        // loader view
        progressLayout = new LinearLayout(readerActivity);
        // Changing the margins after creation still takes effect, because progressBar is given
        // this same params object below.
        progressBarParams.setMargins(15, 7, 5, 7);
        progressLayout.setBackgroundResource(R.drawable.afdpreader_background_progress_bar);
        progressLayout.setLayoutParams(loaderContainerParams);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);

        // loader progress bar
        progressBar = new ProgressBar(readerActivity, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 lets the integer percentage from the progress event be used as is.
        progressBar.setMax(100);
        progressBar.setProgressDrawable(readerActivity.getResources().getDrawable(R.drawable.afdpreader_progressbar));
        progressBar.setLayoutParams(progressBarParams);

        LinearLayout.LayoutParams progressTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
            .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Loader progress text
        progressText = new TextView(readerActivity);
        progressText.setLayoutParams(progressTextParams);
        progressText.setTypeface(null, Typeface.BOLD);
        progressText.setTextColor(Color.WHITE);

        progressTextParams.setMargins(15, 7, 15, 7);
        progressTextParams.gravity = Gravity.CENTER;

        // Shown at start only while the document's resources are not yet available.
        progressLayout.setVisibility(document.getResourceStatus().isAvailable() ? View.GONE : View.VISIBLE);

        progressLayout.addView(progressBar);
        progressLayout.addView(progressText);

        // The new value is cast to Integer as a percentage. For example, 42 sets the text to "42%"
        // and the bar to 42 of 100.
        document.getResourceStatus().addListener(ResourceStatus.ResourceEvent.RESOURCESPROGRESS.toString(), new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                progressText.setText((Integer) evt.getNewValue() + "%");
                progressBar.setProgress((Integer) evt.getNewValue());
            }
        });

        // The new value is cast to Boolean: true hides the pill and false shows it again.
        document.getResourceStatus().addListener(ResourceStatus.ResourceEvent.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                if ((Boolean)  evt.getNewValue()) {
                    progressLayout.setVisibility(View.GONE);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Added first, so the pill sits above the browse bar in the vertical column.
        bottomContainer.addView(progressLayout, loaderContainerParams);

        // The layout depends on the item count of the document's menu bar, or of a default
        // description when the document has none. The constructor call below builds a second
        // default description.
        MenuBar.Layout2 layout = chooseMenuLayout((document.getMenuBar() == null ?
            MenuBarDescription.createDefault(readerActivity, document) :
            document.getMenuBar()).getItems().size());

        // A menu bar is built only when the document has no layout slot. With a slot, menuBar
        // stays null and the side toolbar is built further down.
        if (document.getLayoutSlot() == null) {
            menuBar = new MenuBar(readerActivity, layout, document.getMenuBar() == null ?
                MenuBarDescription.createDefault(readerActivity, document) :
                document.getMenuBar(), this, readerActivity.getBookmarkMenuFactory(), document.isRightToLeft());
            menuBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            menuBar.setOnActivityListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Restart the auto hide delay on each user activity on the menu bar.
                    hideHandler.removeMessages(0);
                    hideHandler.sendEmptyMessageDelayed(0, 3000);
                    // Returning false leaves the touch unconsumed, so the bar's own handling still
                    // runs.
                    return false;
                }
            });
            menuBar.setLayoutParams(menuBar.createLayoutParams());

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;

        }

        // The activity listens to the browse bar, which is appended under the progress pill.
        if (hasBrowseBar) {
            browseBar = BrowseBar.create(readerActivity, document, document.isRightToLeft());
            browseBar.setLayoutParams(browseBar.createLayoutParams());
            browseBar.setBrowseBarListener(readerActivity);
            bottomContainer.addView(browseBar);
        }

        // The search panel takes 0.7 of the width on phones and 0.5 otherwise. Its margins leave
        // room for the menu bar above and the browse bar below, using their heights at
        // construction time, so menuBar and browseBar must already exist here. The second
        // setLayoutParams replaces the first.
        searchBrowseBar = new SearchBrowseBar(readerActivity, document, readerActivity) {
            {
                setSizeRatio(DeviceUtils.isPhone(getContext()) ? 0.7f : 0.5f, 1f);
                setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, menuBar != null ? menuBar.getLayoutParams().height : 0, 0, browseBar != null ? browseBar.getLayoutParams().height : 0);
                setLayoutParams(lp);
                setSlideListener(new SlidingLayout.OnSlideListener() {
                    @Override
                    public void onSlide(boolean isMenuShowed) {
                        // Keeps the flags in line when the user slides the panel. Opening it
                        // clears the annotation and TOC flags so only one panel stays open. The
                        // fields of the current state are written directly, without a transition.
                        state.bottomActive = isMenuShowed;
                        if (state.bottomActive) {
                            state.topActive = false;
                            state.browseBarActive = false;
                        }
                        applyVisibility();
                    }
                });

            }
        };

        annotationBrowseBar = new AnnotationBrowseBar(readerActivity, document, readerActivity) {
            {
                // Any touch on the annotation panel stops the auto-hide timer.
                addTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        cancelAutoHide();
                        return false;
                    }
                });
                // The annotation panel takes 0.8 of the width on phones and 0.6 otherwise, with
                // the same margins as the search panel.
                setSizeRatio(DeviceUtils.isPhone(getContext()) ? 0.8f : 0.6f, 1f);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, menuBar != null ? menuBar.getLayoutParams().height : 0, 0, browseBar != null ? browseBar.getLayoutParams().height : 0);
                setLayoutParams(lp);
                setSlideListener(new SlidingLayout.OnSlideListener() {
                    @Override
                    public void onSlide(boolean isMenuShowed) {
                        // Mirrors the search panel: opening the annotation panel clears the search
                        // and TOC flags.
                        state.topActive = isMenuShowed;
                        if (state.topActive) {
                            state.bottomActive = false;
                            state.browseBarActive = false;
                        }
                        applyVisibility();
                    }
                });
            }
        };

        // The TOC panel exists only when the table of contents has at least one child. It is
        // attached once, here, and later only opened or closed.
        if (document.getTableOfContents() != null && !document.getTableOfContents().getChildren().isEmpty()) {

            tocBrowseBar = new TocBrowseBar(readerActivity, document, readerActivity) {
                {

                    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Top padding of the menu bar height keeps the list below the menu bar.
                    setPadding(0, menuBar != null ? menuBar.getLayoutParams().height : 0, 0, 0);
                    setBackgroundFromDescription(document.getMenuBar());

                    setSlideListener(new SlidingLayout.OnSlideListener() {
                        @Override
                        public void onSlide(boolean isMenuShowed) {
                            // The flags change only when the slide result differs from
                            // browseBarActive, so repeated callbacks with the same value do not
                            // run applyVisibility again.
                            if (isMenuShowed != state.browseBarActive) {
                                state.browseBarActive = isMenuShowed;
                                if (isMenuShowed) {
                                    state.bottomActive = false;
                                    state.topActive = false;
                                }
                                applyVisibility();
                            }
                        }
                    });

                }
            };

            container.addView(tocBrowseBar);
        }

        // With a layout slot, the side toolbar replaces the menu bar. When the user slides it
        // closed, the state switches to hiddenState.
        if (document.getLayoutSlot() != null) {
            sideToolbarBrowseBar = new SideToolbarBrowseBar(readerActivity, document, readerActivity.getReaderView()) {
                {

                    setSlideListener(new SlidingLayout.OnSlideListener() {
                        @Override
                        public void onSlide(boolean isMenuShowed) {
                            if (!isMenuShowed) {
                                ReaderOverlayManager.this.setState(hiddenState);
                            }
                        }
                    });
                }
            };
            container.addView(sideToolbarBrowseBar);
            // Set after addView, so these params replace the ones the container assigned.
            sideToolbarBrowseBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // Only in debug mode: loads the debug panel and adds a full-size debug bar, padded below
        // the menu bar when there is one.
        if (ReaderDebugFlags.debugMode) {
            DebugBar.DebugPanel.load(readerActivity, document.getName(), document, readerActivity.getReaderView(), -1);

            debugBrowseBar = new DebugBrowseBar(readerActivity);

            container.addView(debugBrowseBar);

            debugBrowseBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (menuBar != null) {
                debugBrowseBar.setPadding(0, menuBar.getLayoutParams().height, 0, 0);
            }
        }

        topBarView = new TopNavigationBar(readerActivity);
        topBarView.setLayoutParams(topBarParams);
        topBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        bottomBarView = new BottomNavigationBar(readerActivity);
        // Shares topBarParams, so both navigation bars are 55 dp high and bottom-anchored.
        bottomBarView.setLayoutParams(topBarParams);
    }

    public TopBarController getTopBarController() {
        return topBarController;
    }

    public BottomBarController getBottomBarController() {
        return bottomBarController;
    }

    /**
     * Phones get PHONE_LAYOUT, or PHONE_DROPDOWN for fixed-layout documents with more than 4
     * items. Example: 5 items on a fixed-layout phone give PHONE_DROPDOWN, 4 give PHONE_LAYOUT,
     * and other devices always get DEFAULT_LAYOUT.
     */
    private MenuBar.Layout2 chooseMenuLayout(int nbItems) {
        MenuBar.Layout2 layout;
        if (DeviceUtils.getDeviceType(readerActivity) == DeviceUtils.DeviceType.PHONE) {
            layout = MenuBar.Layout2.PHONE_LAYOUT;
            if (document.isFixedLayout() && nbItems > 4) {
                layout = MenuBar.Layout2.PHONE_DROPDOWN;
            }
        } else {
            layout = MenuBar.Layout2.DEFAULT_LAYOUT;
        }
        return layout;
    }

    public void setVisibilityCondition(VisibilityCondition visibilityCondition) {
        this.visibilityCondition = visibilityCondition;
    }

    /**
     * Forgets the return target, so the next goBack from visibleState ends in hiddenState.
     */
    public void clearHideTarget() {
        state.parentState = null;
    }

    /**
     * Forwards the page to the browse bar, if one exists, and lets the menu bar update its title.
     */
    public void setPageIndex(int index) {
        if (hasBrowseBar) {
            browseBar.setCurrentPage(index);
        }
        if (menuBar != null) {
            menuBar.onTitleUpdate(index);
        }
    }

    /**
     * Converts the menu bar description's height from dp to pixels. The document must have a menu
     * bar description.
     */
    public int computeMenuBarHeight() {
        return DensityUtils.dpToPx(document.getMenuBar().getBarHeight());
    }

    /**
     * Visible enters visibleState; not visible runs goBack on the current state. While bars
     * animate the state is left alone, but the browse bar listener is still told the current
     * display state.
     */
    public void setBarsVisible(boolean visible) {
        if (!isAnimating()) {
            if (visible) {
                state.enterVisible();
            } else {
                state.goBack();
            }
        }
        if (browseBar != null) {
            browseBar.getBrowseBarListener().onDisplayStateChanged(browseBar.getDisplayStateType());
        }
    }

    /**
     * Releases the annotation panel, when the reader closes.
     */
    public void release() {
        // Expects annotationBrowseBar, which initViews always builds.
        annotationBrowseBar.release();
    }

    /**
     * Does nothing when the menu bar description is hidden. onBack enters visibleState from the
     * hidden, menu and navigation states, but in visibleState it runs goBack, so a second call
     * hides the bars.
     */
    public void revealBars() {
        if (!document.getMenuBar().isHidden()) {
            if (!isAnimating()) {
                state.onBack();
            }
            if (browseBar != null) {
                browseBar.getBrowseBarListener().onDisplayStateChanged(browseBar.getDisplayStateType());
            }
        }
    }

    /**
     * Besides goBack, resets the browse bar after notifying its listener, even while the bars are
     * animating.
     */
    public void hideBars() {
        if (!isAnimating()) {
            state.goBack();
        }
        if (browseBar != null) {
            browseBar.getBrowseBarListener().onDisplayStateChanged(browseBar.getDisplayStateType());
            browseBar.reset();
        }
    }

    /**
     * True when the top bar, bottom bar, menu bar or browse bar is ADDING or REMOVING. A missing
     * menu or browse bar yields null and never matches. It is also true when hasBrowseBar is set
     * but browseBar is null.
     */
    protected boolean isAnimating() {

        DisplayStateType stateTop = topBarView.getDisplayStateType();
        DisplayStateType stateBottom = bottomBarView.getDisplayStateType();
        DisplayStateType stateMenu = menuBar != null ? menuBar.getDisplayStateType() : null;
        DisplayStateType stateToc = browseBar != null ? browseBar.getDisplayStateType() : null;
        return stateTop == DisplayStateType.REMOVING ||
            stateTop == DisplayStateType.ADDING ||

            stateBottom == DisplayStateType.REMOVING ||
            stateBottom == DisplayStateType.ADDING ||

            stateMenu == DisplayStateType.REMOVING ||
            stateMenu == DisplayStateType.ADDING ||

            (hasBrowseBar && (browseBar == null || stateToc == DisplayStateType.REMOVING)) ||
            (hasBrowseBar && (browseBar == null || stateToc == DisplayStateType.ADDING));
    }

    /**
     * With no browse bar this counts as hidden; otherwise only REMOVED does.
     */
    public boolean isBrowseBarHidden() {
        return browseBar == null || !hasBrowseBar || browseBar.getDisplayStateType() == DisplayStateType.REMOVED;
    }

    /**
     * False when browseBar is null. A non-null browseBar exists only with hasBrowseBar set, so
     * this then tests for ADDED.
     */
    public boolean isBrowseBarShown() {
        return browseBar != null ? (!hasBrowseBar) || browseBar.getDisplayStateType() ==
            DisplayStateType.ADDED : false;
    }

    /**
     * Reports REMOVED when there is no menu bar.
     */
    public DisplayStateType getMenuBarState() {
        return menuBar != null ? menuBar.getDisplayStateType() : DisplayStateType.REMOVED;
    }

    /**
     * Showing the top bar enters menuState; hiding it asks the current state to leave the menu.
     */
    protected void applyTopState(boolean visible) {
        if (visible) {
            state.enterMenu();
        } else {
            state.exitMenu();
        }
    }

    /**
     * Showing the bottom bar enters navigationState; hiding it asks the current state to leave
     * navigation.
     */
    protected void applyBottomState(boolean visible) {
        if (visible) {
            state.enterNavigation();
        } else {
            state.exitNavigation();
        }
    }

    /**
     * browseBar is read only when hasBrowseBar is set, the only case in which it exists.
     */
    public boolean isAnyBarShown() {
        return topBarView.getDisplayStateType() == DisplayStateType.ADDED ||
            bottomBarView.getDisplayStateType() == DisplayStateType.ADDED ||
            (hasBrowseBar && browseBar.getDisplayStateType() ==
                DisplayStateType.ADDED) || (menuBar != null && menuBar.getDisplayStateType() == DisplayStateType.ADDED);
    }

    /**
     * Returns to hiddenState from the visible, menu and navigation states. In hiddenState the call
     * does nothing.
     */
    public void refreshAutoHide() {
        state.dismiss();
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * Each call pushes the deadline back to 3000 ms from now.
     */
    public void scheduleAutoHide() {
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    public void cancelAutoHide() {
        hideHandler.removeMessages(0);
    }

    public BrowseBar getBrowseBar() {

        return browseBar;
    }

    /* -- Reader events -- */

    @Override
    public void onItemEventFlags(int eventId, boolean enable, boolean userAction, Object obj) {
        switch (eventId) {
            case 3: {
                if (enable) {
                    state.showBrowseBar();
                } else {
                    state.hideBrowseBar();
                }
                break;
            }
            case 4: {
                if (enable) {
                    state.showBottomBar();
                } else {
                    state.hideBottomBar();
                }
                break;
            }
            case 5: {
                if (enable) {
                    state.enableAutoHide();
                } else {
                    state.disableAutoHide();
                }
                break;
            }
            case 6: {
                if (enable) {
                    state.showTopBar();
                } else {
                    state.hideTopBar();
                }
                break;
            }
            case 20: {
                if (enable) {
                    state.lockUi();
                } else {
                    state.unlockUi();
                }
                break;
            }
        }
        applyVisibility();
    }

    @Override
    public void onItemEvent(int eventId, Object obj) {

        switch (eventId) {
            case 3: {
                if (state.isBrowseBarActive()) {
                    state.hideBrowseBar();
                } else {
                    state.showBrowseBar();
                }
                break;
            }
            case 4: {
                if (state.isBottomActive()) {
                    state.hideBottomBar();
                } else {
                    state.showBottomBar();
                }
                break;
            }
            case 5: {
                if (state.isAutoHideEnabled()) {
                    state.disableAutoHide();
                } else {
                    state.enableAutoHide();
                }
                break;
            }
            case 6: {
                if (state.isTopActive()) {
                    state.hideTopBar();
                } else {
                    state.showTopBar();
                }
                break;
            }
            case 20: {
                if (state.isLocked()) {
                    state.unlockUi();
                } else {
                    state.lockUi();
                }
                break;
            }
        }
        applyVisibility();
    }

    /* -- MenuBarListener -- */

    @Override
    public String getTitle() {
        // The menu bar's title comes from the activity.
        return readerActivity.getDocumentTitle();
    }

    @Override
    public void onActionsRequested(View v, int pType, Collection<AveActionDescription> pActions) {
        // Action requests from the menu bar are passed on to the activity.
        readerActivity.onActionsRequested(v, pType, pActions);
    }

    /* -- BrowseBarHost -- */

    @Override
    public int getMenuBarHeight() {

        // Hosted browse bars get the same pixel height as computeMenuBarHeight.
        return computeMenuBarHeight();
    }

    @Override
    public void setReaderUIVisibility(boolean visible) {

        // Browse bars that hide or show the reader UI go through setBarsVisible, with its
        // animation guard.
        setBarsVisible(visible);
    }

    public SearchBrowseBar getBrowseBarLayout() {
        return searchBrowseBar;
    }

    /* -- ContainerScrollListener -- */

    @Override
    public void onContainerScroll(LayoutContainer difLayout, int diffLayoutOrientLeft, int ly) {
        // Any scroll of the reading container clears the suppressed flag.
        suppressed = false;
    }

    /* -- STATE -- */

    protected void setState(UiState state) {
        this.state = state;
        applyVisibility();
    }

    /**
     * Walks each widget and compares the current state's flags with the widget's display state to
     * add, remove, open or close it. bindScrollableFlag decides whether the auto-hide timer
     * restarts at the end. The menu bar and browse bar blocks set it true, and any open panel
     * forces it false. Because later blocks win, visibleState with the search panel open gives
     * true and then false, so no timer.
     */
    private void applyVisibility() {

        boolean bindScrollableFlag;

        // Only a floating browse bar, or one with no description, is attached or removed here; any
        // other keeps its place and never starts the timer.
        if (browseBar != null && (browseBar.getBrowseBarDescription() == null || browseBar.getBrowseBarDescription().isFloating())) {

            // A collapsed browse bar stays attached even when the state does not enable it.
            if (state.isBrowseBarEnabled() || (browseBar.getBrowseBarDescription() != null && browseBar.getBrowseBarDescription().isCollapsed())) {
                // Removing first lets addView take a view that still has a parent, which would
                // otherwise throw IllegalStateException, and puts the column on top of the
                // z-order.
                if (isBrowseBarHidden() && hasBrowseBar) {
                    container.removeView(bottomContainer);
                    container.addView(bottomContainer);
                }
                bindScrollableFlag = true;
            } else {
                // A collapsed bar is never detached, and nothing is removed unless the bar is
                // currently ADDED.
                if ((browseBar.getBrowseBarDescription() == null || !browseBar.getBrowseBarDescription().isCollapsed()) && isBrowseBarShown() && hasBrowseBar) {
                    bottomContainer.removeFromParentView();
                }
                bindScrollableFlag = false;
            }

        } else {
            bindScrollableFlag = false;
        }

        if (menuBar != null) {
            // topHidden true means the menu bar should be attached; it is re-added only once fully
            // REMOVED.
            if (state.isTopHidden()) {
                if (menuBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    container.removeView(menuBar);
                    container.addView(menuBar);
                    // With no browse bar, the bottom column (the progress pill) is attached and
                    // removed together with the menu bar.
                    if (browseBar == null) {
                        container.removeView(bottomContainer);
                        container.addView(bottomContainer);
                    }
                }
            } else {
                if (menuBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    menuBar.removeFromParentView();
                    if (browseBar == null) {
                        bottomContainer.removeFromParentView();
                    }
                }
            }
            // Set whenever a menu bar exists, whether it was just shown or hidden.
            bindScrollableFlag = true;
        }

        if (searchBrowseBar != null) {
            if (state.isBottomActive()) {
                // Attached the first time it is needed and then opened with animation. If it is
                // already attached but not shown, it is only opened again.
                if (container.indexOfChild(searchBrowseBar) == -1) {
                    container.addView(searchBrowseBar);
                    searchBrowseBar.setOpened(true, true);
                } else if (container.indexOfChild(searchBrowseBar) != -1 && !searchBrowseBar.isShown()) {
                    searchBrowseBar.setOpened(true, true);
                }
                bindScrollableFlag = false;
            } else {
                if (container.indexOfChild(searchBrowseBar) != -1 && searchBrowseBar.isShown()) {
                    searchBrowseBar.setOpened(false, true);
                }
            }
        }

        if (annotationBrowseBar != null) {
            if (state.isTopActive()) {
                if (container.indexOfChild(annotationBrowseBar) == -1) {
                    // Inserted at index 0, so it sits below every other child in z-order.
                    container.addView(annotationBrowseBar, 0);
                    annotationBrowseBar.setOpened(true, true);
                } else if (container.indexOfChild(annotationBrowseBar) != -1 && !annotationBrowseBar.isShown()) {
                    annotationBrowseBar.setOpened(true, true);
                }
                bindScrollableFlag = false;
            } else {
                if (container.indexOfChild(annotationBrowseBar) != -1 && annotationBrowseBar.isShown()) {
                    annotationBrowseBar.setOpened(false, true);
                }
            }
        }

        if (tocBrowseBar != null) {
            if (state.isBrowseBarActive()) {
                // Opened on every pass while active; the container already holds it from
                // initViews.
                tocBrowseBar.setOpened(true, true);
                bindScrollableFlag = false;
            } else {
                if (tocBrowseBar.isShown()) {
                    tocBrowseBar.setOpened(false, true);
                }
            }
        }

        if (sideToolbarBrowseBar != null) {
            if (state.isLocked()) {
                // The side toolbar opens while the state is locked and closes otherwise.
                sideToolbarBrowseBar.setOpened(true, true);
                bindScrollableFlag = false;
            } else {
                if (sideToolbarBrowseBar.isShown()) {
                    sideToolbarBrowseBar.setOpened(false, true);
                }
            }
        }

        if (debugBrowseBar != null) {
            if (state.isAutoHideEnabled()) {
                // The debug panel opens while autoHideEnabled is set and closes otherwise.
                debugBrowseBar.setOpened(true, true);
                bindScrollableFlag = false;
            } else {
                if (debugBrowseBar.isShown()) {
                    debugBrowseBar.setOpened(false, true);
                }
            }
        }

        // Evaluated before the navigation bars, so those bars have no effect on the timer.
        if (bindScrollableFlag) {
            scheduleAutoHide();
        }

        if (bottomBarView != null) {
            // navigationEnabled attaches the bottom navigation bar once it is fully REMOVED and
            // detaches it only when it is ADDED. Bars in the middle of an animation are left
            // alone.
            if (state.isNavigationEnabled()) {
                if (bottomBarView.getDisplayStateType() == DisplayStateType.REMOVED) {
                    container.removeView(bottomBarView);
                    container.addView(bottomBarView);
                }
            } else {
                if (bottomBarView.getDisplayStateType() == DisplayStateType.ADDED) {
                    bottomBarView.removeFromParentView();
                }
            }
        }

        if (topBarView != null) {
            // menuEnabled drives the top navigation bar with the same REMOVED and ADDED checks.
            if (state.isMenuEnabled()) {
                if (topBarView.getDisplayStateType() == DisplayStateType.REMOVED) {
                    container.removeView(topBarView);
                    container.addView(topBarView);
                }
            } else {
                if (topBarView.getDisplayStateType() == DisplayStateType.ADDED) {
                    topBarView.removeFromParentView();
                }
            }
        }
    }
}
