/*
 * Hosts the reader's overlay bars above the page content. The constructor builds each bar by
 * reflection, keeps one bar per group, adds that bar's view as a child and then registers for
 * reader events. Reader events and toggles arrive through onItemEvent, onItemEventFlags and
 * toggleVisibility, which show or hide this container and pass group state to the bars through
 * applyGroupState. Changing the visible group is split around the fade: transitionToGroup stores
 * pendingGroup and fades out, and onAnimationEnd applies it through setCurrentGroup and fades back
 * in. currentGroup also decides system bar visibility and inset padding, and theme, scroll,
 * dimming and configuration changes are forwarded to every kept bar.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.widget.Toolbar;

import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.navigationbars.DetectorBar;
import com.ralvavan.dp.reader.glasspane.navigationbars.NavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.events.glasspaneevents.ShowHideGlasspanebarEvent;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.reflow.ReflowBrowserBar;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.FeatureCodes;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService.Theme;
import com.ralvavan.events.EventBus;
import com.ralvavan.framework.utils.singleton.SingletonHolder;
import com.ralvavan.framework.utils.view.DensityUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewGroup de base autour du contenu de la page permettant
 * de regrouper différent éléments.
 */
@SuppressLint("ViewConstructor")
public class Glasspane extends FadeContainer implements ReaderEventListener, ReflowBrowserBar.BrowserBarHost, UserInterfaceService.ThemeListener {

    /** Noms des classes de barres, afin de pouvoir les charger dynamiquement. */
    public static String[] barClassNames = new String[]{
            ToolbarBar.class.getName(),
            AnnotationBar.class.getName(),
            DocumentThumbnailsBrowserBar.class.getName(),
            DetectorBar.class.getName(),
            NavigationBar.class.getName(),
            TocBar.class.getName(),
            SearchBar.class.getName(),
            SettingsBar.class.getName(),
            HelpBar.class.getName(),
            SideToolbarBar.class.getName()
    };

    /**
     * Holds only the first bar created for each group, in the order of the class names given to
     * the constructor. Every loop below visits and shows bars in this order.
     */
    protected List<PaneBar> bars = new ArrayList<>();
    /**
     * currentGroup is the group laid out now, and setCurrentGroup stores 0 instead of -1.
     * desiredGroup is -1 when no group is requested and never holds 0, because setDesiredGroup
     * maps 0 to -1. pendingGroup is the group to apply once a fade-out ends, with -1 meaning none.
     */
    protected int currentGroup = -1, desiredGroup = -1, pendingGroup = -1;
    /**
     * Maps a group id to its bar and is filled lazily by getBar.
     */
    SparseArray<PaneBar> barCache = new SparseArray<>();

    public BrowseBarDescription browseBarDescription;
    public MenuBarDescription menuBarDescription;
    /**
     * Pixel size read from resources and exposed to bars through getMinSlidingPanelSize, for
     * example as HelpBar's minimum content width.
     */
    private int minSlidingPanelSize;
    /**
     * Current theme, replaced by onThemeChanged and read by bars through getReaderTheme.
     */
    private Theme readerTheme;

    /**
     * Constructeur définissant les barres du glasspane.
     *
     * @param context         le context de l'Activity
     * @param AVEDocument le document que l'on lit
     * @param glasspaneBars la liste des Barres à insérer
     */
    public Glasspane(@NonNull final Context context, @NonNull final String sdkEntryPoint,
                     @NonNull final AVEDocument AVEDocument,
                     @Nullable final List<PageMetadata> documentPagesMetadata,
                     @NonNull final ReaderView readerView,
                     @NonNull final String[] glasspaneBars,
                     @NonNull final Theme readerTheme) {
        super(context);

        this.browseBarDescription = AVEDocument.getLayoutDescription(context).getBrowseBar();
        this.menuBarDescription = AVEDocument.getMenuBar();
        this.minSlidingPanelSize = getResources().getDimensionPixelSize(R.dimen.min_sliding_panel_size_px);
        this.readerTheme = readerTheme;

        // Groups already taken. A later bar with the same group is released instead of added, so
        // getBar and dispatchStateChange see a single bar per group.
        List<Integer> groups = new ArrayList<>();
        for (String className : glasspaneBars) {
            try {
                // Each class needs a public constructor taking a Glasspane. A missing class or
                // constructor, or an exception from createView, is printed and that bar is skipped
                // without stopping the others.
                java.lang.reflect.Constructor<?> constructor = Class.forName(className).getConstructor(Glasspane.class);
                PaneBar bar = (PaneBar) constructor.newInstance(this);
                View view = bar.createView(context, sdkEntryPoint, AVEDocument, documentPagesMetadata, readerView);
                if (!groups.contains(bar.getGroup())) {
                    addChildView(view);
                    bars.add(bar);
                    groups.add(bar.getGroup());
                } else {
                    bar.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registered as a ReaderEventListener so the onItemEvent callbacks are delivered here.
        EventBus.getInstance().register(ReaderEventListener.class, this);

        // Documents with reflow data start in group 20 and others in group 0. Because currentGroup
        // starts at -1, this call always lays out the bars for that group.
        setCurrentGroup(AVEDocument.hasReflowData() ? 20 : 0);
        // Every bar with a non-zero group then gets onStateChanged(false) before the animations
        // are created.
        hideAll();
        createAnimations();
    }

    @Nullable
    public BrowseBarDescription getBrowseBarDescription() {
        return this.browseBarDescription;
    }

    @Override
    public void onFadeInStateChanged(boolean mode) {
        super.onFadeInStateChanged(mode);
        for (PaneBar paneBar : bars) {
            paneBar.onFullscreenChanged(mode);
        }

        if (currentGroup == 0) {
            // show system bars (navigation and notification) when the readerBar is open
            setSystemUiVisible(true);
        }
    }

    @Override
    public void onFadeOutStateChanged(boolean mode) {
        super.onFadeOutStateChanged(mode);

        for (PaneBar paneBar : bars) {
            paneBar.onVisibilityChanged2(mode);
        }
        // hide the system bars (navigation and notification) when the readerBar is closed
        setSystemUiVisible(false);
    }

    /**
     * Forwards the three scroll values unchanged to each bar's onScrollChanged.
     */
    public void dispatchScroll(int l, int t, int oldt) {
        for (PaneBar paneBar : bars) {
            paneBar.onScrollChanged(l, t, oldt);
        }
    }

    /**
     * Gère ce qui passe quand on change l'état d'un groupe
     */
    public void applyGroupState(int group, boolean shownBefore, boolean shownAfter, boolean shouldAnimate, @Nullable Object readerDocGeneralEvent) {
        // The service and the event bus are told only when the shown state actually flips. The
        // per-bar dispatch below runs either way, so hideAll, which passes false twice, reaches
        // the bars without notifying anyone.
        if (shownBefore != shownAfter) {
            // The service is looked up by the numeric id 9 on the context, so the context has to
            // be an AVEReaderContext for the cast to succeed. A null service just skips the
            // notification.
            UserInterfaceService service = (UserInterfaceService) ((AVEReaderContext) getContext()).getService(9);
            if (service != null) {
                service.notifyVisibilityChanged(FeatureCodes.internalFeatureCode(group), shownAfter);
            }

            // Group 0 and the -1 all-groups value post no ShowHideGlasspanebarEvent. The event
            // carries getBar(group), which is null when no kept bar has that group.
            if (group > 0){
                SingletonHolder.getInstance().post(new ShowHideGlasspanebarEvent(getBar(group), shownAfter));
            }
        }

        // Each bar decides in dispatchStateChange whether the group concerns it: -1 reaches every
        // bar except those in group 0.
        for (PaneBar paneBar : bars) {
            paneBar.dispatchStateChange(group, shownAfter, shouldAnimate, readerDocGeneralEvent);
        }
    }

    /**
     * Calls release on every bar but keeps the bars in the list and their views attached.
     */
    public void refreshBars() {
        for (PaneBar paneBar : bars) {
            paneBar.release();
        }
    }

    public void hideAll() {
        // Uses group -1 with shown false on both sides: every bar with a non-zero group gets
        // onStateChanged(false, true, null), and no visibility notification is sent.
        applyGroupState(-1, false, false, true, null);
    }

    @Override
    public void onItemEventFlags(int uint, boolean shown, boolean shouldAnimate, Object readerDocGeneralEvent) {
        // A group with no kept bar counts as shown, because isBarShown returns true when getBar
        // finds nothing.
        boolean shownBefore = isBarShown(uint);
        // A request to show makes this container visible first, either animated through
        // toggleVisibility or immediately with the system bars shown.
        if (shown && getVisibility() != VISIBLE) {
            if (shouldAnimate) {
                toggleVisibility();
            } else{
                setVisibility(VISIBLE);
                setSystemUiVisible(true);
            }
        } else if (uint == 0 && getVisibility() == VISIBLE
                && currentGroup != 10 && currentGroup != 11) {
            if (shouldAnimate) {
                toggleVisibility();
            } else{
                setVisibility(GONE);
                setSystemUiVisible(false);
            }
        }
        applyGroupState(uint, shownBefore, shown, shouldAnimate, readerDocGeneralEvent);
    }

    @Override
    public void onItemEvent(int uint, Object readerDocGeneralEvent) {
        // Works as a toggle. Example: a group 5 bar whose isShown is false gives
        // applyGroupState(5, false, true, ...), and the container fades in first if it was not
        // visible.
        boolean shownBefore = isBarShown(uint);
        // All bars are hidden first, so only the targeted bar can come back.
        hideAll();
        if (shownBefore || getVisibility() == VISIBLE) {
            // NE RIEN FAIRE
        } else {
            toggleVisibility();
        }
        applyGroupState(uint, shownBefore, !shownBefore, true, readerDocGeneralEvent); // this will force the bar to re-appear with animation
    }

    /**
     * Defaults to true when no bar has the group, so a toggle on an unknown group resolves to
     * hiding.
     */
    private boolean isBarShown(int group) {
        boolean shownBefore = true;
        PaneBar bar = getBar(group);
        if (bar != null) {
            shownBefore = bar.isShown();
        }
        return shownBefore;
    }

    @Override
    public void toggleVisibility() {
        // Nothing happens while the menu bar description is marked hidden.
        if (!getMenuBarDescription().isHidden()) {
            // With no desired group this is a plain show or hide. Before the fade, bars with
            // feature 0 and activated bars whose groups contain 0 are made visible, and views
            // already visible are left alone.
            if (this.desiredGroup == -1) {
                for (PaneBar paneBar : bars) {
                    View view = paneBar.getView2();
                    if (
                            (paneBar.feature != 0
                            && (paneBar.groups == null || !paneBar.groups.contains(0)
                            || paneBar.activated == null || !paneBar.activated)
                            ) || view.getVisibility() == VISIBLE) {
                        // A bar explicitly deactivated is forced to GONE so it does not appear
                        // with the others.
                        if (paneBar.activated != null && !paneBar.activated && view.getVisibility() != GONE) {
                            view.setVisibility(GONE);
                        }
                        continue;
                    }
                    view.setVisibility(VISIBLE);
                }
                super.toggleVisibility();
            } else {
                // Bascule entre le groupe désiré et aucun groupe.
                int newDesiredGroup = this.currentGroup == this.desiredGroup ? 0 : this.desiredGroup;
                // Example: with desiredGroup 5, a current group of 5 switches to 0 and a current
                // group of 0 switches to 5.
                transitionToGroup(newDesiredGroup);
            }
        }
    }

    public void setDesiredGroup(int group) {
        // A repeated request only resyncs bar views with their activated flags, while a new one
        // starts a fade transition.
        if (desiredGroup != group) {
            // Group 0 clears the request, which is stored as -1, and the transition then targets
            // -1.
            if(group==0){
                desiredGroup = -1;
            } else{
                desiredGroup = group;
            }

            // transitionToGroup receives -1 when group 0 was asked for, and setCurrentGroup later
            // stores that as 0.
            transitionToGroup(desiredGroup);

            // hide the system bars (navigation and notification)
            if (group != 0) {
                setSystemUiVisible(false);
            }
        } else{
            updateBarVisibility();
        }
    }

    /**
     * Détermine le groupe à montrer lors de l'affichage de la glasspane si aucun n'est
     * défini au préalable.
     */
    public void updateDesiredGroup() {
        // Fills only an empty request: the feature of the first activated bar, in list order,
        // becomes the desired group. If no bar is activated, nothing changes.
        if (desiredGroup == -1) {
            int desiredGroup = -1;
            for (PaneBar paneBar : bars) {
                if (paneBar.activated != null && paneBar.activated) {
                    desiredGroup = paneBar.feature;
                    break;
                }
            }

            if (desiredGroup != -1){
                setDesiredGroup(desiredGroup);
            }
        }
    }

    public void syncDesiredGroup() {
        // Unlike updateDesiredGroup, this always applies. With no activated bar it requests -1,
        // which either clears the request or only resyncs visibility when it is already -1.
        int desiredGroup = -1;
        for (PaneBar paneBar : bars) {
            if (paneBar.activated != null && paneBar.activated) {
                desiredGroup = paneBar.feature;
                break;
            }
        }
        setDesiredGroup(desiredGroup);
    }

    /**
     * Rafraichit l'état de la barre si elle est actuellement affichée.
     */
    public void refreshActiveBars() {
        for (PaneBar paneBar : bars) {
            if (paneBar.activated != null && paneBar.activated) {
                paneBar.refreshState();
            }
        }
    }

    /**
     * Rafraichit l'état des barres correspondant aux groupe donnés.
     * @param groups the group(s) for which bars should be refreshed.
     */
    public void refreshBarsFor(List<Integer> groups) {
        // Matches on each bar's single group field, not on its groups list.
        for (PaneBar paneBar : bars) {
            if (groups.contains(paneBar.group)) {
                paneBar.refreshState();
            }
        }
    }

    /**
     * Transition vers le nouveau groupId de manière animée.
     */
    private void transitionToGroup(int newDesiredGroup) {
        // if we are showing, hide first and apply the group once hidden
        if (getVisibility() == VISIBLE) {
            // The new group is only stored here. onAnimationEnd applies it after the fade-out, so
            // bars do not change while still on screen.
            pendingGroup = newDesiredGroup;
            setVisibilityWithAnimation(false);
        } else {
            // else apply the group, then show
            setCurrentGroup(newDesiredGroup);
            // Insets are refreshed after the group change because the padding depends on whether
            // currentGroup is 0.
            setVisibilityWithAnimation(true);
            requestInsetsUpdate();
        }
    }

    private void setCurrentGroup(int newDesiredGroup) {
        // The same group again only resyncs bar views with their activated flags.
        if (currentGroup != newDesiredGroup) {
            // -1 is stored as 0, but the loop below still compares against -1, so a bar shows only
            // when its feature or its groups hold -1.
            if(newDesiredGroup==-1){
                currentGroup = 0;
            } else{
                currentGroup = newDesiredGroup;
            }

            for (PaneBar paneBar : bars) {
                View barView = paneBar.getView2();
                // A bar is shown when its feature equals the new group and it is not explicitly
                // deactivated, or when its groups list holds the new group and it is activated.
                // Example: a bar with feature 5 and activated null shows for group 5, and a bar
                // with groups [0, 5] shows for 5 only while activated is true.
                if ((paneBar.feature == newDesiredGroup && (paneBar.activated == null || paneBar.activated))
                        || (paneBar.groups != null && paneBar.groups.contains(newDesiredGroup) && paneBar.activated != null && paneBar.activated)) {
                    barView.setVisibility(VISIBLE);
                } else {
                    barView.setVisibility(GONE);
                }
                // A bar shown through its groups list gets onActivationChanged(false), and a bar
                // whose feature is the new group gets true. Other bars get no call.
                if (paneBar.groups != null && paneBar.groups.contains(newDesiredGroup) && paneBar.activated != null && paneBar.activated) {
                    paneBar.onActivationChanged(false);
                } else if (paneBar.feature == newDesiredGroup) {
                    paneBar.onActivationChanged(true);
                }
            }
        } else {
            updateBarVisibility();
        }
    }

    private void updateBarVisibility() {
        for (PaneBar paneBar : bars) {
            // Bars with a null activated flag are left as they are.
            if (paneBar.activated != null) {
                if (paneBar.activated && paneBar.getView2().getVisibility() != VISIBLE) {
                    paneBar.getView2().setVisibility(VISIBLE);
                } else if (!paneBar.activated && paneBar.getView2().getVisibility() != GONE) {
                    paneBar.getView2().setVisibility(GONE);
                }
            }
        }
    }

    public int getCurrentGroup() {
        return currentGroup;
    }

    public int getDesiredGroupID() {
        return desiredGroup;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // Only the end of a fade-out changes groups, while the end of a fade-in just refreshes
        // insets.
        if (animation == fadeOutAnimation) {
            // Without a pending group, the bars return to group 0. When already at 0,
            // applyPendingGroup runs setCurrentGroup(-1) and does not fade back in.
            if (pendingGroup == -1) {
                if (currentGroup != 0) {
                    setCurrentGroup(0);
                } else {
                    applyPendingGroup();
                }
            } else {
                // A pending group is applied and faded in.
                applyPendingGroup();
            }
        }
        requestInsetsUpdate();
    }

    @NonNull
    private List<Integer> getActivatedFeatures() {
        // Collects the features of activated bars, in list order.
        List<Integer> features = new ArrayList<>();
        for (PaneBar bar : bars) {
            if (bar.activated != null && bar.activated) {
                features.add(bar.feature);
                continue;
            }
        }
        return features;
    }

    private void applyPendingGroup() {
        setCurrentGroup(pendingGroup);
        // -1 means the container stays hidden, so no fade-in is started for it.
        if (pendingGroup != -1
                && getVisibility() != VISIBLE) {
            setVisibilityWithAnimation(true);
        }
        // Cleared only after setCurrentGroup and the check above have used the requested value.
        pendingGroup = -1;
    }

    /**
     * Retoune la barre du groupe concerné si elle existe.
     *
     * @param group groupId
     * @return la barre correspondante
     */
    @Nullable
    public PaneBar getBar(int group) {
        // Checks barCache first. On a miss, the bars are scanned in order, and the first one whose
        // group matches is appended to the cache and returned. null means no kept bar has that
        // group.
        int index = barCache.indexOfKey(group);
        if (index > 0) {
            return barCache.valueAt(index);
        }

        for (PaneBar bar : bars) {
            if (bar.group == group){
                barCache.append(group, bar);
                return bar;
            }
        }
        return null;
    }

    public MenuBarDescription getMenuBarDescription() {
        return menuBarDescription;
    }

    @Override
    public int getMenuBarHeight() {
        // Group 1 is the group ToolbarController passes to PaneBar. The value is the view's
        // laid-out height, which is 0 before layout.
        View view = getBar(1).getView2();
        return view.getHeight();
    }

    /**
     * Retourne la barre en charge du toolbar si elle l'a.
     */
    @Nullable
    public ToolbarController getToolbarController() {
        PaneBar bar = getBar(1);
        // Returns null when there is no group 1 bar or it is not a ToolbarController.
        return bar instanceof ToolbarController ? (ToolbarController) bar : null;
    }

    /**
     * @return le toolbar si l'on en a un.
     */
    @Nullable
    public Toolbar getSupportToolbar() {
        ToolbarController controller = getToolbarController();
        return controller != null ? controller.getToolbar() : null;
    }

    @Override
    public void setReaderUIVisibility(boolean visible) {
        // With a desired group, the visible flag is ignored and the call toggles between that
        // group and 0. Otherwise the container fades only when the requested visibility differs
        // from the current one.
        if (desiredGroup != -1) {
            int newDesiredGroup = currentGroup != desiredGroup ? desiredGroup : 0 ;
            transitionToGroup(newDesiredGroup);
        } else if (visible != (getVisibility() == View.VISIBLE)) {
            setVisibilityWithAnimation(visible);
        }
    }

    /**
     * Change la visibilité des bars de système (notifications et navigation)
     *
     * @param visible true si visible.
     */
    public void setSystemUiVisible(boolean visible) {
        // Both flag sets keep the layout stable and full screen behind the system bars, so showing
        // or hiding them does not move the content. Hiding adds immersive mode with the navigation
        // and status bars hidden.
        if (Build.VERSION.SDK_INT >= 19) {
            // Mode immersif lorsque les barres sont masquées
            ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(
                    visible ?
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Above API 19, insets arrive here. Only group 0 pads this view by the system bar sizes
        // and other groups draw edge to edge. The insets are then consumed so children do not
        // apply them again.
        if (Build.VERSION.SDK_INT > 19) {

            if (currentGroup == 0) {
                int l = insets.getSystemWindowInsetLeft();
                int t = insets.getSystemWindowInsetTop();
                int r = insets.getSystemWindowInsetRight();
                int b = insets.getSystemWindowInsetBottom();
                setPadding(l, t, r, b);
            } else {
                setPadding(0, 0, 0, 0);
            }
            insets = insets.consumeSystemWindowInsets();
        }
        return insets;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        super.fitSystemWindows(insets);
        // On applique le padding en KITKAT
        if (Build.VERSION.SDK_INT == 19) {
            setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
        // Returning true tells the framework the insets were handled here.
        return true;
    }

    private void requestInsetsUpdate() {
        // Follows the two paths above: requestApplyInsets above API 19 and requestFitSystemWindows
        // on API 19. Older versions get no inset request.
        if (Build.VERSION.SDK_INT > 19) {
            requestApplyInsets();
        } else if (Build.VERSION.SDK_INT == 19) {
            requestFitSystemWindows();
        }
    }

    public int getMinSlidingPanelSize() {
        return minSlidingPanelSize;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (PaneBar paneBar : bars) {
            paneBar.onConfigChanged(newConfig);
        }
    }

    public void setBarsDimmed(boolean dimmed) {
        for (PaneBar paneBar : bars) {
            paneBar.setDimmed(dimmed);
        }
    }

    /**
     * instances d'action bar liées au Glasspane.
     */
    public static abstract class PaneBar implements UserInterfaceService.ThemeListener {

        /**
         * Owner passed at construction, used by bars for the theme, sizes and the toolbar lookup.
         */
        protected Glasspane glasspane;
        /**
         * group identifies the bar for de-duplication, getBar and dispatchStateChange. feature is
         * compared with group ids in setCurrentGroup and copied into desiredGroup by
         * updateDesiredGroup and syncDesiredGroup.
         */
        protected int group, feature;
        /**
         * Extra groups in which the bar appears while activated, with null meaning none.
         */
        protected List<Integer> groups;
        /**
         * Three states: null means the bar has no activation state and is skipped by
         * updateBarVisibility. false forces its view to GONE, and true shows it.
         */
        protected Boolean activated;

        public PaneBar(@NonNull final Glasspane glasspane) {
            // Uses group 0 and feature 0. Such a bar never receives onStateChanged, and only the
            // first group 0 bar survives the constructor's de-duplication.
            this(glasspane, 0, 0);
        }

        public PaneBar(@NonNull final Glasspane glasspane, int group, int feature) {
            this.glasspane = glasspane;
            this.group = group;
            this.feature = feature;
            this.groups = null;
        }

        public PaneBar(@NonNull final Glasspane glasspane, int group, int feature, List<Integer> groups) {
            this.glasspane = glasspane;
            this.group = group;
            this.feature = feature;
            this.groups = groups;
        }

        @NonNull
        public Glasspane getGlasspane() {
            return glasspane;
        }

        @NonNull
        public abstract View getView2();

        public void onFullscreenChanged(boolean mode) {
        }

        public void onVisibilityChanged2(boolean mode) {
        }

        public void onActivationChanged(boolean mode) {
        }

        public void onScrollChanged(int l, int t, int oldt) {
        }

        public void dispatchStateChange(int group, boolean shown, boolean shouldAnimate, @Nullable Object readerDocGeneralEvent) {
            // Group 0 bars are excluded, and a group of -1 targets all the others.
            if (this.group != 0 && (this.group == group || group == -1)) {
                onStateChanged(shown, shouldAnimate, readerDocGeneralEvent);
            }
        }

        public void onStateChanged(boolean shown, boolean shouldAnimate, @Nullable Object readerDocGeneralEvent){
        }

        public void refreshState() {
        }

        public boolean isShown() {
            // Counts as shown by default, so a toggle through onItemEvent hides the bar unless a
            // subclass overrides this.
            return true;
        }

        public void release() {
        }

        public int getGroup() {
            return group;
        }

        public void onConfigChanged(Configuration newConfig) {

        }

        public void setDimmed(boolean dimmed) {

        }

        @NonNull
        public abstract View createView(@NonNull final Context context,
                                        @Nullable final String sdkEntryPoint,
                                        @NonNull final AVEDocument AVEDocument,
                                        @Nullable final List<PageMetadata> documentPagesMetadata,
                                        @NonNull final ReaderView readerView);
    }

    /**
     * PaneBar s'occupant du Toolbar.
     */
    public static abstract class ToolbarController extends PaneBar {

        public ToolbarController(@NonNull Glasspane glasspane) {
            // Group 1 is the group that getBar(1) looks up for the toolbar and the menu bar
            // height.
            super(glasspane, 1, 0);
        }

        /**
         * @return this bar's {@link Toolbar}.
         */
        public Toolbar getToolbar() {
            // Has no toolbar by default, so getSupportToolbar returns null.
            return null;
        }

        public boolean onCreateMenu(@NonNull Menu menu) {
            // false means the menu was not handled.
            return false;
        }

        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            return false;
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // Stored before the bars are notified, so bars that read getReaderTheme see the new theme.
        readerTheme = theme;
        applyThemeToBars(theme, -1);
    }

    @NonNull
    public Theme getReaderTheme() {
        return readerTheme;
    }

    public void applyThemeToBars(Theme theme, int group) {
        for (PaneBar bar : bars) {
            // A group of -1 targets every bar.
            if (group == -1 || group == bar.getGroup()) {
                bar.onThemeChanged(theme);
            }
        }
    }
}
