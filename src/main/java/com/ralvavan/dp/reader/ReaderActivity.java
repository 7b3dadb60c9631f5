package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.PartDownloadTracker;
import com.ralvavan.dp.reader.engine.ReaderState;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.callback.EngineListener;
import com.ralvavan.dp.reader.engine.RectListener;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchPane;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.quickaction.AnnotationActionController;
import com.ralvavan.dp.reader.layoutelements.LayoutElementIdStore;
import com.ralvavan.dp.reader.layoutelements.translation.Translation;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewLayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.ShowGalleryDescription;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationRepositoryProvider;
import com.ralvavan.dp.reader.model.annotations.database.AnnotationsDatabaseHelper;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.navigation.NavigationController;
import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.parser.DocumentLoader;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.dp.reader.reflow.ReflowManager;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenManager;
import com.ralvavan.dp.reader.reflownextgen.ReflowWebOverlayView;
import com.ralvavan.dp.reader.score.ScoreRepository;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.dp.reader.sdk.ThemeFactory;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.dp.reader.services.search.SearchStarter;
import com.ralvavan.dp.reader.storage.ReaderStorage;
import com.ralvavan.dp.reader.touch.EmptyTouchEventListener;
import com.ralvavan.dp.reader.touch.GlasspaneTapListener;
import com.ralvavan.dp.reader.touch.NavigationTouchListener;
import com.ralvavan.dp.reader.touch.ReaderTapListener;
import com.ralvavan.dp.reader.touch.ReflowTouchListener;
import com.ralvavan.dp.reader.util.SectionFinder;
import com.ralvavan.dp.reader.widget.PageSettingsPopup;
import com.ralvavan.dp.reader.widget.ReaderResultReceiver;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import es.rba.historianationalgeographic.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.NodeList;

/**
 * The reader screen: it loads the issue in the folder given by the "ExtraDocumentPath" extra,
 * shows it in a {@link ReaderView} under the bars of the reader, and keeps what the reader's
 * parts share (the document, the navigation, the annotations, the theme...).
 */
public class ReaderActivity extends AVEReaderContext implements BrowseBar.BrowseBarListener, RectListener {

    private static final String TAG = "ReaderActivity";

    /** The folder of the issue. */
    protected String documentPath;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout container;
    private AVEDocument document;
    private List<PageMetadata> metadataList = Collections.emptyList();
    private PageMetadata currentMetadata;
    private ReaderView readerView;
    private NavigationController navigationManager;
    private ReaderOverlayManager overlayManager;
    private OverlayView overlayView;
    private Glasspane glasspane;
    private BookmarkMenuFactory bookmarkMenuFactory;
    private AnnotationActionController annotationController;
    private ReflowManager reflowManager;
    private ReflowNextGenManager reflowNextGen;
    private PartDownloadTracker partDownloadTracker;
    private ReaderResultReceiver resultReceiver;
    private ReaderState readerState = new ReaderState();
    private UserInterfaceService.Theme theme;
    private String[] glasspaneBars;
    private String issueId;
    private String archiveName;
    private SearchStarter searchStarter;
    private Location2 startLocation;
    private long sessionStartTimestamp;
    private String currentSelection;
    private String documentTitle;
    private GestureDetector gestureDetector;
    private boolean addingMode;
    private final List<WebViewLayoutElement> geolocationRequesters = new ArrayList<WebViewLayoutElement>();
    private final List<GeolocationPermissions.Callback> geolocationCallbacks = new ArrayList<GeolocationPermissions.Callback>();
    private final List<String> geolocationOrigins = new ArrayList<String>();

    //================================================================================
    // LIFECYCLE
    //================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionStartTimestamp = System.currentTimeMillis();

        container = new FrameLayout(this);
        container.setBackgroundColor(Color.BLACK);
        setContentView(container);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ReaderOptions.getInstance().loadFromBundle(extras);
            documentPath = extras.getString("ExtraDocumentPath");
            glasspaneBars = (String[]) extras.getSerializable("ExtraGlasspaneBars");
            issueId = extras.getString("ExtraIssueID");
            archiveName = extras.getString("ExtraUniqueZaveID");
            // The app names its own clipping tool, which launch() then starts.
            String clippingActivity = extras.getString("ExtraOptionClippingActivity");
            if (clippingActivity != null) {
                try {
                    ClippingToolActivity.setActivityClass(Class.forName(clippingActivity));
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "No clipping tool " + clippingActivity, e);
                }
            }
            EventWellLayout.setClippingEnabled(extras.getBoolean("ExtraOptionClippingGestureEnable", false));
            Object location = extras.getSerializable("readerLocation");
            if (location instanceof Location2) {
                startLocation = (Location2) location;
            }
        }
        theme = ThemeFactory.createTheme(Color.BLACK, Color.GRAY);
        resultReceiver = new ReaderResultReceiver(handler);
        resultReceiver.setActivity(this);
        checkDocument();
    }

    /**
     * Loads the document when there is a path, shows an error otherwise.
     */
    public void checkDocument() {
        if (documentPath != null) {
            loadDocument(false);
        } else {
            showFatalError(getString(R.string.afdpreaderengine_fatal_error_no_document));
        }
    }

    /**
     * Reads the document in the background, then shows it.
     *
     * @param privateDocument whether the document comes from the app's own storage (nothing
     *                        changes in the loading)
     */
    public void loadDocument(boolean privateDocument) {
        DocumentLoader loader = new DocumentLoader(this, documentPath);
        loader.setGuiPath(ReaderOptions.getInstance().getGui());
        loader.setListener(new DocumentLoader.DocumentLoadListener() {
            @Override
            public void onDocumentLoaded(boolean success, AVEDocument loaded) {
                if (success && loaded != null) {
                    showDocument(loaded);
                } else {
                    showFatalError(getString(R.string.afdpreaderengine_fatal_error_cant_parse_document));
                }
            }
        });
        loader.load();
    }

    private void showDocument(AVEDocument loaded) {
        document = loaded;
        try {
            metadataList = DocumentLoader.readReaders(documentPath, null);
        } catch (Exception e) {
            Log.e(TAG, "Cannot read the readers of " + documentPath, e);
            metadataList = Collections.emptyList();
        }
        try {
            NodeList titles = DocumentLoader.readDocumentInfo(documentPath).getElementsByTagName("title");
            documentTitle = titles.getLength() > 0 ? titles.item(0).getTextContent() : null;
        } catch (Exception e) {
            documentTitle = null;
        }
        currentMetadata = metadataList.isEmpty() ? null : metadataList.get(0);
        for (PageMetadata metadata : metadataList) {
            if (metadata.isFixedLayout()) {
                currentMetadata = metadata;
                break;
            }
        }

        if (currentMetadata != null) {
            readerState.setTocKey(currentMetadata.getAuthor());
        }
        // The search service first imports the search databases that come with the issues of this
        // folder into the central index the search bar reads, then indexes the issue (once) in the
        // background; the result receiver shows its progress.
        startService(new Intent(this, KioskSearchIntentService.class)
                .putExtra(SearchStarter.SEARCH_REQUEST_IN, SearchStarter.SEARCH_REQUEST_COPY_INDEX)
                .putExtra(SearchStarter.SEARCH_REQUEST_PRIORITY, SearchStarter.PRIORITY_NORMAL)
                .putExtra(SearchStarter.SEARCH_REQUEST_CACHE_PATH, new File(documentPath).getParent()));
        searchStarter = new SearchStarter(this, resultReceiver);
        searchStarter.startSearch(documentPath, false);

        ScoreRepository.open(this, documentPath);
        ReaderStorage.open(this, documentPath);
        LayoutElementIdStore.reset();

        // The issue's quizzes send their statements (TinCan) to the learning record store that the
        // launch gives, through the request controller it names.
        document.getSettings().setLayoutKind(ReaderOptions.getInstance().getQuizzModel());
        String requestController = getIntent().getStringExtra("ExtraQuizzRequestController");
        if (requestController != null) {
            try {
                document.getSettings().setServerListener((WebServerControllerListener) Class.forName(requestController)
                        .getConstructor(Context.class).newInstance(this));
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "No request controller " + requestController, e);
            }
        }
        readerView = new ReaderView(this, document, currentMetadata != null ? currentMetadata.getAuthor() : null);
        container.addView(readerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (startLocation != null) {
            // Once the pagers have shown their first page (they post it when given their adapter)
            // and the elements of the pages built for it have set themselves up (they post it when
            // made and loaded): the jump stops and unloads them.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            readerView.resolveLocationIndices(startLocation, false);
                        }
                    });
                }
            });
        }

        navigationManager = new NavigationController();

        // The bookmarks and notes of the issue, kept in the annotation database.
        String issueId = ReaderOptions.getInstance().getIssueData() != null
                ? ReaderOptions.getInstance().getIssueData().getIssueId() : document.getName();
        document.setAnnotationManager(new AnnotationManager(this, null, issueId, null, readerView.getReaderId(),
                new AnnotationRepositoryProvider(new AnnotationsDatabaseHelper(this)), false));
        bookmarkMenuFactory = new BookmarkMenuFactory(this, readerView, documentPath);
        ReaderStatsTracker.getInstance(readerView, document, document.getName());
        // The event bus listens to the reader's services from the start.
        getService(6);
        // The clipping gesture on the pages gives the rectangle to clip.
        EventBus.getInstance().register(RectListener.class, this);
        // The quick actions (bookmark, notes) over the pages, under the bars; no glasspane sends
        // them a theme, so they take the reader's.
        overlayView = new OverlayView(this, OverlayView.DEFAULT_OVERLAYS);
        container.addView(overlayView);
        overlayView.onThemeChanged(theme);
        if (glasspaneBars != null) {
            // The launch asked for the glasspane's bars (the app's afsmt_activate_glasspane): they
            // take the place of the overlay's; its detector bar steps back through the reading
            // motion, its navigation bar navigates it.
            glasspane = new Glasspane(this, issueId, document, metadataList, readerView, glasspaneBars, theme);
            container.addView(glasspane);
            reflowManager = new ReflowManager(this, readerView, document, glasspane);
            navigationManager.init(readerView, (NavigationController.NavigationControl) glasspane.getBar(10),
                    (NavigationController.NavigationControl) glasspane.getBar(11));
        } else {
            overlayManager = new ReaderOverlayManager(this, container, document);
            // The bars hide by themselves, but not while the user is adding an annotation.
            overlayManager.setVisibilityCondition(new ReaderOverlayManager.VisibilityCondition() {
                @Override
                public boolean isSatisfied() {
                    return !isInAddingMode();
                }
            });
            reflowManager = new ReflowManager(this, readerView, document, overlayManager);
            // The overlay's bottom bar steps back through the reading motion, its top bar
            // navigates it.
            navigationManager.init(readerView, overlayManager.getBottomBarController(), overlayManager.getTopBarController());
        }
        // The gestures that the pages take go on to the reader's touch listeners: a tap shows or
        // hides the bars, a double tap or a scroll steers the reading motion, and the reflow
        // follows them.
        addTouchListener(glasspane != null ? new GlasspaneTapListener(this, glasspane, null, null)
                : new ReaderTapListener(this, overlayManager, null, null));
        addTouchListener(new NavigationTouchListener(this, navigationManager, null));
        addTouchListener(new ReflowTouchListener(this, reflowManager,
                new ReflowController(readerView, metadataList, document, reflowManager, null), navigationManager));
        ReaderEvents.dispatch(this, 1001, issueId);
    }

    /**
     * Shows the error instead of the issue.
     */
    public void showFatalError(String message) {
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        text.setText(message);
        container.removeAllViews();
        container.addView(text);
        Log.e(TAG, message);
    }

    @Override
    protected void onDestroy() {
        ReaderEvents.dispatch(this, 1003, (System.currentTimeMillis() - sessionStartTimestamp) / 1000);
        if (searchStarter != null) {
            searchStarter.release();
        }
        ReaderStorage.close();
        ScoreRepository.close();
        ReaderStatsTracker.reset();
        if (overlayView != null) {
            overlayView.destroy();
        }
        if (overlayManager != null) {
            EventBus.getInstance().unregister(ReaderEventListener.class, overlayManager);
            overlayManager.release();
        }
        if (glasspane != null) {
            EventBus.getInstance().unregister(ReaderEventListener.class, glasspane);
            glasspane.refreshBars();
        }
        EventBus.getInstance().unregister(RectListener.class, this);
        if (reflowNextGen != null) {
            reflowNextGen.destroy();
        }
        destroyServices();
        super.onDestroy();
    }

    /**
     * Ends the reading and leaves the reader.
     */
    public void closeReader() {
        ReaderStorage.close();
        setResult(RESULT_OK, new Intent().putExtra("ExtraDocumentPath", documentPath));
        finish();
    }

    //================================================================================
    // DOCUMENT
    //================================================================================

    public AVEDocument getDocument() {
        return document;
    }

    /**
     * @return the title of the issue.
     */
    public String getDocumentTitle() {
        return documentTitle;
    }

    /**
     * @return the readers the document declares.
     */
    public List<PageMetadata> getMetadataList() {
        return metadataList;
    }

    /**
     * @return the reader shown.
     */
    public PageMetadata getCurrentMetadata() {
        return currentMetadata;
    }

    public ReaderState getReaderState() {
        return readerState;
    }

    public long getSessionStartTimestamp() {
        return sessionStartTimestamp;
    }

    /**
     * @return the glasspane's bars asked for by the "ExtraGlasspaneBars" extra, or null when the
     * reader shows the overlay's bars.
     */
    public String[] getGlasspaneBars() {
        return glasspaneBars;
    }

    /**
     * What the reader knows of the issue it shows, from the extras of its intent.
     */
    public static class DocumentInfo {

        private final String id;
        private final String archiveName;

        DocumentInfo(String id, String archiveName) {
            this.id = id;
            this.archiveName = archiveName;
        }

        /**
         * @return the id of the issue ("ExtraIssueID")
         */
        public String getId() {
            return id;
        }

        /**
         * @return the id of the issue's archive ("ExtraUniqueZaveID")
         */
        public String getArchiveName() {
            return archiveName;
        }
    }

    public DocumentInfo getDocumentInfo() {
        return new DocumentInfo(issueId, archiveName);
    }

    /**
     * The descriptions the reader's bars are built from; editing them changes the bars at their
     * next refresh.
     */
    public static class BarModels {

        public final MenuBarDescription menuBar;
        public final BrowseBarDescription browseBar;

        BarModels(MenuBarDescription menuBar, BrowseBarDescription browseBar) {
            this.menuBar = menuBar;
            this.browseBar = browseBar;
        }
    }

    public BarModels getBarModels() {
        return new BarModels(document.getMenuBar(), document.getLayoutDescription(this).getBrowseBar());
    }

    /**
     * The controls of the reader that its parts reach through the activity.
     */
    public class ReaderController {

        /**
         * @return the search pane of the glasspane's search bar (it shows the indexation), null
         * while the search bar has not built it
         */
        public SearchPane getSearchController() {
            Glasspane.PaneBar bar = glasspane != null ? glasspane.getBar(4) : null;
            return bar instanceof SearchBar ? (SearchPane) ((SearchBar) bar).getView2() : null;
        }

        public void close() {
            closeReader();
        }

        /**
         * @return the reflow settings of the document (its reading mode)
         */
        public ReflowSettings getDisplaySettings() {
            return document.getSettings().getReflowSettings();
        }

        /**
         * @return the options the reader was opened with (whether reflow is on)
         */
        public ReaderOptions getReflowOptions() {
            return ReaderOptions.getInstance();
        }

        /**
         * @return the translation shown beside the pages: none in this reader
         */
        public Translation getTranslation() {
            return null;
        }
    }

    /**
     * @return the controls of the reader
     */
    public ReaderController getReaderController() {
        return new ReaderController();
    }

    public PartDownloadTracker getPartDownloadTracker() {
        if (partDownloadTracker == null && document != null) {
            String issueId = ReaderOptions.getInstance().getIssueData() != null
                    ? ReaderOptions.getInstance().getIssueData().getIssueId() : null;
            partDownloadTracker = new PartDownloadTracker(this, document, issueId);
        }
        return partDownloadTracker;
    }

    public ReaderResultReceiver getResultReceiver() {
        return resultReceiver;
    }

    //================================================================================
    // VIEWS AND CONTROLLERS
    //================================================================================

    public ReaderView getReaderView() {
        return readerView;
    }

    public INavigationManager getNavigationManager() {
        return navigationManager;
    }

    public Glasspane getGlasspane() {
        return glasspane;
    }

    public BookmarkMenuFactory getBookmarkMenuFactory() {
        return bookmarkMenuFactory;
    }

    public AnnotationActionController getAnnotationController() {
        return annotationController;
    }

    /**
     * The quick-action overlay gives the controller it built for the document.
     */
    public void setAnnotationController(AnnotationActionController annotationController) {
        this.annotationController = annotationController;
    }

    public ReflowManager getReflowManager() {
        return reflowManager;
    }

    /**
     * @return the colours of the reader's bars.
     */
    public UserInterfaceService.Theme getReaderTheme() {
        return theme;
    }

    public UserInterfaceService.Theme getUserInterfaceTheme() {
        return theme;
    }

    public UserInterfaceService.Theme getCurrentTheme() {
        return theme;
    }

    /**
     * Shows or hides the bars of the reader.
     */
    public void refreshBars() {
        if (overlayManager != null) {
            overlayManager.revealBars();
        }
    }

    /**
     * The page has been tapped: its tap listener has shown or hidden the bars already.
     */
    public void onPageTapped() {
    }

    /**
     * The navigation follows the page shown again.
     */
    public void refreshNavigation() {
        if (readerView != null) {
            readerView.refreshNavigationState();
        }
    }

    /**
     * Gives the reader view the given size, centred in the screen.
     */
    public void resizeTo(int width, int height) {
        if (readerView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, android.view.Gravity.CENTER);
            readerView.setLayoutParams(params);
        }
    }

    /**
     * Runs the actions of a glasspane toolbar item (its type and actions) on the page shown, as the
     * overlay's menu bar has them run.
     */
    @SuppressWarnings("unchecked")
    public void performMenuAction(Toolbar toolbar, int itemId, Object item) {
        onActionsRequested(toolbar, itemId, (Collection<AveActionDescription>) item);
    }

    /**
     * The glasspane's toolbar is the action bar: its items are the document's menu bar's.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Glasspane.ToolbarController toolbar = glasspane != null ? glasspane.getToolbarController() : null;
        return toolbar != null ? toolbar.onCreateMenu(menu) : super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Glasspane.ToolbarController toolbar = glasspane != null ? glasspane.getToolbarController() : null;
        return toolbar != null && toolbar.onMenuItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * A menu button asks for the actions of its tag: they run on the page shown (search,
     * contents and clipping as the reader's own actions, the others on their elements). A button
     * without actions does what its tag, the item's type, names.
     */
    public void onActionsRequested(View anchor, int tagId, Collection<AveActionDescription> actions) {
        if (readerView == null) {
            return;
        }
        if (actions == null || actions.isEmpty()) {
            onMenuItemType(anchor, tagId);
        } else {
            for (AveActionDescription action : actions) {
                readerView.getAveActionController().onActionTriggered(anchor, action);
            }
        }
    }

    /**
     * What each type of menu item opens: the glasspane's bar of its group or the overlay's panel
     * (their item event), the reader's own actions, or the page settings, the page grid, the
     * share of the app.
     */
    private void onMenuItemType(View anchor, int type) {
        switch (type) {
            case MenuBarItemDescription.ITEM_TYPE_CLOSE:
                closeReader();
                break;
            case MenuBarItemDescription.ITEM_TYPE_SETTINGS:
                if (glasspane != null) {
                    toggleBar(101);
                } else {
                    new PageSettingsPopup(this, document.getSettings()).show(anchor);
                }
                break;
            case MenuBarItemDescription.ITEM_TYPE_HELP:
                toggleBar(100);
                break;
            case MenuBarItemDescription.ITEM_TYPE_BROWSER:
                if (glasspane != null) {
                    toggleBar(2);
                } else {
                    onButtonClick(anchor, -10, null);
                }
                break;
            case MenuBarItemDescription.ITEM_TYPE_SUMMARY:
                readerView.goToArticle(document.getSummarizedArticleIndex(), 0);
                break;
            case MenuBarItemDescription.ITEM_TYPE_SHOW_TOC:
                readerView.getAveActionController().onActionTriggered(anchor, new AveActionDescription(833));
                break;
            case MenuBarItemDescription.ITEM_TYPE_SEARCH:
                readerView.getAveActionController().onActionTriggered(anchor, new AveActionDescription(837));
                break;
            case MenuBarItemDescription.ITEM_TYPE_GALLERY:
                readerView.getAveActionController().onActionTriggered(anchor, new ShowGalleryDescription());
                break;
            case MenuBarItemDescription.ITEM_TYPE_SCREENSHOT:
                readerView.openClippingTool();
                break;
            case MenuBarItemDescription.ITEM_TYPE_SHARE:
                // The launch names the app's share: an engine listener that shares the issue of
                // the reader it is given.
                Object share = getIntent().getSerializableExtra("ExtraShareListener");
                try {
                    ((EngineListener) ((Class<?>) share).getConstructor(Context.class).newInstance(this)).onEngineReady(readerView);
                } catch (Exception e) {
                    Log.e(TAG, "No share " + share, e);
                }
                break;
            case MenuBarItemDescription.ITEM_TYPE_ANNOTATIONS:
                toggleBar(6);
                break;
            case MenuBarItemDescription.ITEM_TYPE_DEBUG:
                toggleBar(5);
                break;
            case MenuBarItemDescription.ITEM_TYPE_REFLOW_NEXTGEN:
                if (reflowNextGen == null) {
                    // The next-gen reflow of the document's webReflow reader opens the article read
                    // in its web view, over the pages and under the bars.
                    reflowNextGen = ReflowNextGenManager.initialize(this, SectionFinder.findByType(metadataList,
                            Constants.ReaderType.ReaderTypeReflowNextgen).getAuthor(), null);
                    container.addView(new ReflowWebOverlayView(this), 1);
                    reflowNextGen.loadReflow(getArticleId());
                }
                break;
            default:
                Log.d(TAG, "No part for the menu item type " + type);
                break;
        }
    }

    /**
     * Opens the bar of the group, or closes it when it is open: the glasspane's or the overlay's.
     */
    private void toggleBar(final int group) {
        EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
            @Override
            public void handle(ReaderEventListener listener) {
                listener.onItemEvent(group, null);
            }
        });
    }

    //================================================================================
    // BROWSE BARS (pages are counted from 0 over all the articles, as the reader view turns them:
    // the pages of each article's layout)
    //================================================================================

    /** The request of the page grid opened from the spread bar. */
    private static final int REQUEST_PAGE_GRID = 7;

    /**
     * @return the article index and the page index in it of the page, or null past the end.
     */
    private int[] toArticlePage(int page) {
        List<Article> articles = document.getArticles();
        for (int i = 0; i < articles.size(); page -= articles.get(i).getLayoutPageCount(), i++) {
            if (page < articles.get(i).getLayoutPageCount()) {
                return new int[]{i, page};
            }
        }
        return null;
    }

    private String pageFile(int page, boolean thumbnail) {
        Page p = getPage(page, 0);
        return p == null ? null : thumbnail && p.getThumbnail() != null ? p.getThumbnail() : p.getPreview();
    }

    @Override
    public int getPageCount() {
        int count = 0;
        for (Article article : document.getArticles()) {
            count += article.getLayoutPageCount();
        }
        return count;
    }

    @Override
    public int getCurrentPage() {
        int page = readerView != null ? readerView.getCurrentPageIndex() : 0;
        for (int i = 0; readerView != null && i < readerView.getCurrentArticleIndex(); i++) {
            page += document.getArticle(i).getLayoutPageCount();
        }
        return page;
    }

    @Override
    public List<String> getPageIds() {
        List<String> ids = new ArrayList<String>();
        for (int page = 0; page < getPageCount(); page++) {
            ids.add(getPage(page, 0).getId());
        }
        return ids;
    }

    @Override
    public String getArticleId() {
        Article article = readerView != null ? document.getArticle(readerView.getCurrentArticleIndex()) : null;
        return article != null ? article.getId() : null;
    }

    /**
     * The bars give the page first (and 0 as the side).
     */
    @Override
    public Page getPage(int page, int side) {
        int[] at = toArticlePage(page);
        return at != null ? document.getArticlePage(this, at[0], at[1]) : null;
    }

    @Override
    public Constants.Size getPageSize(int page, int maxHeight) {
        Page p = getPage(page, 0);
        return p != null ? p.getSize() : null;
    }

    @Override
    public Bitmap getPageBitmap(int pageNumber, int maxHeight) {
        String path = pageFile(pageNumber, false);
        return path != null ? BitmapUtils.getOptimizedBitmap(path, maxHeight) : null;
    }

    @Override
    public Bitmap getPageThumbnail(int pageNumber, float maxThumbSize) {
        String path = pageFile(pageNumber, true);
        return path != null ? BitmapUtils.getOptimizedBitmap(path, (int) maxThumbSize) : null;
    }

    /**
     * The bar's cursor moved (by the user or to follow the reader): the reader stays.
     */
    @Override
    public void onPageChanged(int pageNumber) {
    }

    /**
     * The bar's cursor was let go on a page: the reader jumps there.
     */
    @Override
    public void onPageTapped(int pageNumber) {
        int[] at = toArticlePage(pageNumber);
        if (at != null && readerView != null) {
            readerView.goToArticlePage(at[0], at[1], false);
        }
    }

    /**
     * The search bar's highlight of a result, 2 s after the bar turned the reader to the result's
     * page (onLocationSelected), or of a blank result when its query is cleared: the reader stays
     * on its page.
     */
    @Override
    public void onSearchResult(SearchResult result) {
    }

    @Override
    public void onLocationSelected(Location2 location, boolean forceReload) {
        if (readerView != null) {
            readerView.resolveLocationIndices(location, !forceReload);
        }
    }

    @Override
    public void onDisplayStateChanged(DisplayStateType stateType) {
    }

    @Override
    public String getPageTitle(int pageIndex) {
        Page page = getPage(pageIndex, 0);
        return page == null ? null : page.getLabel() != null ? page.getLabel() : page.getName() != null ? page.getName() : String.valueOf(pageIndex + 1);
    }

    /**
     * The spread bar's buttons: -1 the previous page, -2 the next page, -10 the grid of the pages.
     */
    @Override
    public void onButtonClick(View button, int buttonId, Object data) {
        if (buttonId == -1 && readerView != null) {
            readerView.goToPreviousPage();
        } else if (buttonId == -2 && readerView != null) {
            readerView.goToNextPage();
        } else if (buttonId == -10) {
            ActivityExtraReference.getInstance().putExtras(MatriceViewActivity.class, document, null);
            startActivityForResult(new Intent(this, MatriceViewActivity.class)
                    .putExtra("ArticleID", getArticleId())
                    .putExtra("rightToLeft", document.isRightToLeft()), REQUEST_PAGE_GRID);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAGE_GRID && resultCode == RESULT_OK && data != null) {
            onPageTapped(data.getIntExtra("ArticleID", 0));
        }
    }

    //================================================================================
    // TOUCH AND SELECTION
    //================================================================================

    public void addTouchListener(EventWellLayout.TouchListener listener) {
        EventWellLayout.getInstance(this).addTouchListener(listener);
    }

    public void removeTouchListener(EmptyTouchEventListener listener) {
        EventWellLayout.getInstance(this).removeTouchListener(listener);
    }

    /**
     * Sends the gestures on the reader to the listener as well; null stops it.
     */
    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        gestureDetector = listener != null ? new GestureDetector(this, listener) : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * @return whether the user is adding an annotation (a tap then selects instead of turning).
     */
    public boolean isInAddingMode() {
        return addingMode;
    }

    /**
     * @return whether the reflow view holds the page (the page may not be turned).
     */
    public boolean isReflowLocked() {
        return reflowManager != null && reflowManager.getLayoutManager() != null;
    }

    public void setCurrentSelection(String selection) {
        this.currentSelection = selection;
    }

    /**
     * The clipping gesture on the pages: the clipping tool opens on the page shown, with the
     * rectangle of the gesture selected.
     */
    @Override
    public void onRectChanged(Rect rect) {
        if (readerView != null) {
            ClippingToolActivity.launch(this, readerView, rect);
        }
    }

    //================================================================================
    // GEOLOCATION
    //================================================================================

    /**
     * Asks the user for the position on behalf of a web view; the answer goes to the callback.
     *
     * @return the number of the request
     */
    public int addGeolocationRequest(WebViewLayoutElement element, String origin, GeolocationPermissions.Callback callback) {
        geolocationRequesters.add(element);
        geolocationOrigins.add(origin);
        geolocationCallbacks.add(callback);
        return geolocationRequesters.size() - 1;
    }

    /**
     * Drops the requests of the web view (it is going away); they are answered no.
     */
    public void removeGeolocationRequests(WebViewLayoutElement element) {
        for (int i = geolocationRequesters.size() - 1; i >= 0; i--) {
            if (geolocationRequesters.get(i) == element) {
                geolocationCallbacks.get(i).invoke(geolocationOrigins.get(i), false, false);
                geolocationRequesters.remove(i);
                geolocationOrigins.remove(i);
                geolocationCallbacks.remove(i);
            }
        }
    }
}
