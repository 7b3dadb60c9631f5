package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.gallery.GallerySection;
import com.ralvavan.dp.reader.model.gui.LayoutSlot;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.PlacementHolder;
import com.ralvavan.dp.reader.model.json.JsonModelBuilder;
import com.ralvavan.dp.reader.model.layoutelements.PdfLayoutElement;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.NoLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Modelizes an AVE document open in a reader. It contains articles, anchors
 * definitions, split
 */
public class AVEDocument implements Parcelable {
    private MenuBarDescription menuBar;

    private ReaderSettings settings;

    private Article currentArticle;

    private boolean scrollable;
    private Boolean zoomable;
    private Boolean selectable;

    public enum NavigationModeType {
        NONE(-2), SCROLL(-1), SWIPE(0), TAB(1), TAB_OVERLAY(2);
        private int _value;
        public int getValue(){
            return _value;
        }
        /**
         * The values run from -2 (NONE) to 2 (TAB_OVERLAY). An unknown value yields null, so
         * callers must check before use.
         */
        public static NavigationModeType fromValue(int value){
            for(NavigationModeType e : values()){
                if(e.getValue() == value){
                    return e;
                }
            }
            return null;
        }
        NavigationModeType(int value) {
            this._value = value;
        }
    }

    private NavigationModeType navigationMode;
    private NavigationModeType tabNavigationMode;

    // json datas
    private JsonModelBuilder jsonModelBuilder;

    private ResourceStatus resourceStatus = new ResourceStatus(this);

    private AnnotationManager annotationManager;

    private List<Article> articles;

    /**
     * path to the document folder
     */
    private String documentPath;

    private DocumentDescription documentDescription;

    private AtomicInteger idCounter = new AtomicInteger();

    private Map<String, Anchor> anchors;

    private Map<String, Point> points;

    /**
     * properties defined in the publication
     */
    private Map<String, String> properties;

    private Map<String, Spread> spreads;

    private Map<String, Constants.Rect> rects;

    private Map<String, String> aliases;

    private Map<String, ReaderInfo> readerInfos;

    /**
     * backup the settings defined for reflow
     */
    private ReflowSettings reflowSettings;

    private Map<String, Media> mediaById;

    private Map<String, TextStyle> textStyles;

    private boolean ready;

    /**
     * the base URL, if any
     */
    private String baseUrl;

    /**
     * store the alternative layouts
     */
    private Hashtable<String, LayoutDescription> layoutDescriptions;

    private int totalPages = 0;

    // Locations stuff //
    private Map<String, List<Page>> pagesByKey;
    private IntegerListStore integerListStore;

    private Boolean pendingFlag;

    /**
     * Events used by the tracking feature
     */
    private List<StatsEvent> statsEvents;

    private String dataPath;

    /**
     * The path of source document if exists. May be null.
     */
    private String sourcePath;

    /**
     * The path of source document cover if exists. May be null.
     */
    private String thumbPath;

    /**
     * the gallery section
     */
    private GallerySection gallerySection;

    /**
     * the content info file of the reader, in the document folder
     */
    private String contentInfoPath;

    /**
     * layout mode flags: swiping between pages, custom layout (swipe restricted inside articles),
     * and whether the last page read and the article session are kept
     */
    private boolean swipeEnabled = true;
    private boolean customLayout = false;
    private boolean saveLastPageRead = true;
    private boolean articleSessionPersistence = true;

    /**
     * the page the document parser is filling, read by the layout element parsers
     */
    private Page currentPage;

    /**
     * @hide
     */
    private AVEDocument(Parcel in) {
        // Reading must match writeToParcel: the path first, then the article list. Fields with no
        // initializer are not restored and stay null or false, including settings, the maps and
        // the zoomable and selectable flags.
        this.documentPath = in.readString();
        this.articles = new ArrayList<Article>();
        in.readList(articles, Article.class.getClassLoader());
    }

    /**
     * page options handed to every page the parser creates (see Page#setOptions)
     */
    private Map<Page.PageEffect, Object> options = new HashMap<Page.PageEffect, Object>();

    /**
     * the type of each scene, by scene id
     */
    private Map<String, String> sceneTypes = new HashMap<String, String>();

    /**
     * the scene id of each layout element, by layout element id
     */
    private Map<String, String> sceneIdsByLayoutElement = new HashMap<String, String>();

    /**
     * the date of the publication; null when it does not give one
     */
    private Date date;

    /**
     * true when the publication asks to open without its preview
     */
    private boolean skipPreview;

    public Map<String, String> getSceneTypes() {
        return sceneTypes;
    }

    public Map<String, String> getSceneIdsByLayoutElement() {
        return sceneIdsByLayoutElement;
    }

    public Date getDate() {
        return date;
    }

    /**
     * @return the page options given to each new page
     */
    public Map<Page.PageEffect, Object> getOptions() {
        return options;
    }

    /**
     * @param skipPreview true to open the publication without its preview
     */
    public void setSkipPreview(boolean skipPreview) {
        this.skipPreview = skipPreview;
    }

    public AnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    public void setAnnotationManager(AnnotationManager annotationManager) {
        this.annotationManager = annotationManager;
    }

    // Document modification
    private boolean modified = false;

    private LayoutSlot layoutSlot;
    private PlacementHolder placementHolder;

    private String searchDbName;
    private Boolean searchDataCache;
    private boolean searchIndexed = false;
    private boolean webReflowReady = false;

    /**
     * @param modified
     * @hide
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Return true if document has been modified.
     *
     * @return true if the document is modified
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Create a new instance with the path of the document dir. It must be a
     * folder.
     *
     * @param documentPath The path of AVE publication directory.
     */
    public AVEDocument(String documentPath) {
        // The settings own the same ReflowSettings object this document stores, until
        // setReflowSettings replaces only the document's reference.
        this.documentPath = documentPath;
        settings = new ReaderSettings();
        articles = new ArrayList<Article>();
        anchors = new HashMap<String, Anchor>();
        points = new HashMap<String, Point>();
        properties = new HashMap<String, String>();
        reflowSettings = new ReflowSettings();
        settings.setReflowSettings(reflowSettings);
        spreads = new HashMap<String, Spread>();
        rects = new HashMap<String, Constants.Rect>();
        aliases = new HashMap<String, String>();
        readerInfos = new HashMap<String, ReaderInfo>();
        mediaById = new HashMap<String, Media>();
        textStyles = new HashMap<String, TextStyle>();
        layoutDescriptions = new Hashtable<String, LayoutDescription>();
        pagesByKey = new HashMap<String, List<Page>>();
        statsEvents = new ArrayList<StatsEvent>();
        // Defaults: scrollable, zoomable and selectable, swipe navigation for both modes, and
        // pendingFlag left undecided as null.
        scrollable = true;
        pendingFlag = null;
        zoomable = true;
        selectable = true;
        navigationMode = NavigationModeType.SWIPE;
        tabNavigationMode = NavigationModeType.SWIPE;
        this.jsonModelBuilder = new JsonModelBuilder(this);
    }

    /**
     * Sets the page being parsed. The document parser calls it on each page it opens, so the
     * layout element parsers created inside that page can attach their descriptions to it.
     *
     * @param currentPage the page being parsed
     */
    public void setCurrentPage(Page currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * @return the page being parsed, null before the first page
     */
    public Page getCurrentPage() {
        return currentPage;
    }

    /**
     * @return the page being parsed
     * @see #getCurrentPage()
     */
    public Page getPage() {
        return currentPage;
    }

    /**
     * @return the top level page being parsed, the one the sub layouts and their pages belong to
     */
    public Page getRootPage() {
        return currentPage;
    }

    /**
     * @return the size of the page being parsed, null outside a page (elements of the gui)
     */
    public Constants.Size getPageSize() {
        return currentPage == null ? null : currentPage.getSize();
    }

    /**
     * @return the position of the page being parsed in the document, null outside a page
     */
    public PagePositionLocation getPositionLocation() {
        return currentPage == null ? null : currentPage.getPositionLocation();
    }

    /**
     * @return the name of the document: the name of its folder
     */
    public String getName() {
        return new File(documentPath).getName();
    }

    /**
     * @param isTrackingEnabled whether tracking is enabled
     */
    public void setTrackingEnabled(boolean isTrackingEnabled) {
        settings.setTrackingEnabled(isTrackingEnabled);
    }

    /**
     * @return the source innerPath of the document.
     */
    public String getDocumentPath() {
        return this.documentPath;
    }

    /**
     * @return the articles of the document
     */
    public List<Article> getArticles() {
        return this.articles;
    }

    /**
     * @return the map of anchors (<name, anchor>)
     */
    public Map<String, Anchor> getAnchors() {
        return this.anchors;
    }

    /**
     * @return the properties of the document
     */
    public Map<String, String> getProperties() {
        return this.properties;
    }

    /**
     * @param key the name of the property
     * @return the property string value if exists, returns null else
     */
    public String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Used to set the transitions for page changing
     *
     * @param transitionType Transition type for page changing
     */
    public void setTransitionType(DocumentSettings.TransitionType transitionType) {
        settings.setTransitionType(transitionType);
    }

    public NavigationModeType getNavigationMode() {
        return navigationMode;
    }

    public void setNavigationMode(NavigationModeType navigationMode) {
        this.navigationMode = navigationMode;
    }

    /**
     * @return whether the pages scroll past vertically (the scroll navigation mode)
     */
    public boolean isVertical() {
        return navigationMode == NavigationModeType.SCROLL;
    }

    public void setTabNavigationMode(NavigationModeType tabNavigationMode) {
        this.tabNavigationMode = tabNavigationMode;
    }

    /**
     * Returns the article index (x) and the page index inside the spread (y)
     * of the requested zero based page
     *
     * @param page the page index
     */
    public Point getPointForPageIndex(int page) {
        // Counting starts at -1 so that numPage ends each step on the zero-based index of the last
        // page reached. Only the first page of each article's first layout is read, and a spread
        // with no pages counts as 1. Example with two 2-page spreads and page 2: the first article
        // ends at 1, the second at 3, so x = 1 and y = 2 - 1 - (3 - 2) = 0. A page past the end
        // leaves (-1, -1).
        int numPage = -1;
        Point ret = new Point(-1, -1);
        for (int i = 0; i < articles.size() && ret.x == -1; i++) {
            Layout2 lay = articles.get(i).getLayouts().get(0);
            Page layPage = lay.getPages().get(0);
            if (layPage instanceof Spread) {
                Spread localSpread = ((Spread) layPage);
                int spreadSize = localSpread.getPages().size();
                if (spreadSize == 0) {
                    spreadSize = 1;
                }
                numPage += spreadSize;
            } else {
                numPage++;
            }
            if (numPage >= page) {
                ret.x = i;
                ret.y = layPage instanceof Spread ? ((Spread) layPage).getPages().size() - 1 - (numPage - page) : 0;
            }
        }
        return ret;
    }

    /**
     * @return return the map <id, media> of the medias of the document.
     * @see Media
     */
    public Map<String, Media> getMediaById() {
        return mediaById;
    }

    /**
     * @return return the map <name, text style> of the text styles of the document.
     * @see TextStyle
     */
    public Map<String, TextStyle> getTextStyles() {
        return textStyles;
    }

    /**
     * @return the textStyle named name
     * @see TextStyle
     */
    public TextStyle getTextStyle(String name) {
        return textStyles.get(name);
    }

    /**
     * @return the json model builder
     * @hide
     */
    public JsonModelBuilder getJsonModelBuilder() {
        return jsonModelBuilder;
    }

    /**
     * Call to set the page displaying mode in the document
     *
     * @param pageDisplay the page displaying mode
     */
    public void setPageDisplay(Constants.PageDisplay pageDisplay) {
        settings.setPageDisplay(pageDisplay);
    }

    public boolean isMagazine() {
        return getDocumentType() == Constants.DocumentType.AVEDocumentTypeMag;
    }

    public boolean isPdf() {
        return getDocumentType() == Constants.DocumentType.AVEDocumentTypePdf;
    }

    public boolean isReflowable() {
        return getDocumentType() == Constants.DocumentType.AVEDocumentTypeReflow;
    }

    /**
     * @return whether the pages keep a fixed layout (the document is not reflowable).
     */
    public boolean isFixedLayout() {
        return !isReflowable();
    }

    public boolean isCanZoom() {
        return settings.isCanZoom();
    }

    public void setCanZoom(boolean canZoom) {
        settings.setCanZoom(canZoom);
    }

    public void setReadingOrderEnabled(boolean readingOrderEnabled) {
        settings.setReadingOrderEnabled(readingOrderEnabled);
    }

    public void setAutoScroll(boolean reflowAutoScroll) {
        settings.setAutoScroll(reflowAutoScroll);
    }

    public void setZoomMax(float renditionSpreadZoomMax) {
        settings.setZoomMax(renditionSpreadZoomMax);
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * @param currentArticle the current visible article
     */
    public void setCurrentArticle(Article currentArticle) {
        this.currentArticle = currentArticle;
    }

    public void setSnapActivated(boolean snapActivated) {
        settings.setSnapActivated(snapActivated);
    }

    public void setReadInverse(boolean inverse) {
        settings.setReadInverse(inverse);
    }

    /**
     * @return true when the pages are read from right to left
     */
    public boolean isRightToLeft() {
        return settings.isReadInverse();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * @return true when the pages can be swiped
     */
    public boolean isNavigationModeEnabled() {
        return swipeEnabled;
    }

    public void setCustomLayout(boolean customLayout) {
        this.customLayout = customLayout;
    }

    /**
     * @return true when the layout is custom, which restricts the swipe inside the articles
     */
    public boolean isSwipeRestricted() {
        return customLayout;
    }

    public void setSaveLastPageRead(boolean saveLastPageRead) {
        this.saveLastPageRead = saveLastPageRead;
    }

    /**
     * @return true when an article opens again at the page last read in it
     */
    public boolean isPagePositionRestored() {
        return saveLastPageRead;
    }

    public void setArticleSessionPersistence(boolean articleSessionPersistence) {
        this.articleSessionPersistence = articleSessionPersistence;
    }

    public void setGuidedMode(boolean guidedMode) {
        settings.setGuidedMode(guidedMode);
    }

    /**
     * Sets the description of the document.
     *
     * @param documentDescription The description of the document.
     */
    public void setDocumentDescription(DocumentDescription documentDescription) {
        this.documentDescription = documentDescription;
    }

    /**
     * @return the book id of the document's description, or null when it has none.
     */
    public String getDocumentId() {
        return documentDescription != null ? documentDescription.getBookId() : null;
    }

    public void setDocumentType(Constants.DocumentType documentType) {
        settings.setDocumentType(documentType);
        // Setting the type also resets the page display to smart fill for magazines and to the
        // default for other types. A display set earlier is overwritten, so setPageDisplay must
        // come after this call.
        settings.setPageDisplay(documentType == Constants.DocumentType.AVEDocumentTypeMag ? Constants.PageDisplay.PageDisplaySmartFill : Constants.PageDisplay.PageDisplayDefault);
    }

    public Constants.DocumentType getDocumentType() {
        return settings.getDocumentType();
    }

    public int getTotalPages() {
        // The sum is cached once it is non-zero, so articles added afterwards are not counted. A
        // document whose total is 0 is recounted on every call.
        if (totalPages == 0) {
            for (Article art : articles) {
                totalPages += art.getPageCount();
            }
        }
        return totalPages;
    }

    public List<String> getPageIds() {
        // Page ids are concatenated in article order.
        List<String> res = new ArrayList<String>();
        for (Article article : articles) {
            res.addAll(article.getPageIds());
        }
        return res;
    }

    /**
     * Return index of the article with the id given an absolute identifier
     * (starts from document standard layout, articles might be in an other
     * order in custom layout) Returns -1 if not found
     *
     * @param id The article id.
     */
    public int getArticleIndex(String id) {
        // The index is the position in the standard article order, and the first matching id wins.
        int idx = 0;
        for (Article article : articles) {
            if (article.getId().equals(id)) {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    public Page findPageById(Context context, String pageId) {
        Page retCurrentPage = null;
        // Every article is searched, and the last article that has the page id wins.
        for (Article currentArticle : articles) {
            Page currentPage = currentArticle.getPageById(context, pageId);
            if (currentPage != null) {
                retCurrentPage = currentPage;
            }
        }
        return retCurrentPage;
    }

    /**
     * @return the index of the first article, where the publication starts
     */
    public int getFirstArticleIndex() {
        return 0;
    }

    /**
     * Return the index of the summarized article Returns 0 if not found (to
     * change)
     *
     * @return Return the index of the summarized article
     */
    public int getSummarizedArticleIndex() {
        // When several articles are summarized the last one wins. When none is, 0 is returned, the
        // same value as for the first article.
        int result = 0;
        int artCount = 0;
        for (Article currentArticle : articles) {
            if (currentArticle.getSummarized()) {
                result = artCount;
            }
            artCount++;
        }
        return result;
    }

    /**
     * Call to get an anchor by name.
     *
     * @param name the name of the anchor
     */
    public Anchor getAnchor(String name) {
        return anchors.get(name);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void setMenuBar(MenuBarDescription menuBar) {
        this.menuBar = menuBar;
    }

    public MenuBarDescription getMenuBar() {
        return menuBar;
    }

    /**
     * Returns all available layout
     *
     * @return The table of layout indexed by their ID
     */
    public Hashtable<String, LayoutDescription> getLayoutDescriptions() {
        return layoutDescriptions;
    }

    /**
     * Retrieves a layout by its ID
     *
     * @param id ID of the layout to be retrieved
     * @return The layout identified by the given ID, or null
     */
    public LayoutDescription getLayoutDescription(String id) {
        return layoutDescriptions.get(id);
    }

    /**
     * Register a new layout for this document
     *
     * @param layoutDescription New layout to be added
     */
    public void addLayoutDescription(LayoutDescription layoutDescription) {
        layoutDescriptions.put(layoutDescription.getId(), layoutDescription);
    }

    /**
     * @return a layout built on the default layout description, which is created if missing
     */
    public Layout2 getDefaultLayout() {
        // The "defaultLayout" description is registered on first use with type "any", so it also
        // takes part in later orientation lookups. Each call builds a new Layout2 around it.
        LayoutDescription layoutDesc = layoutDescriptions.get("defaultLayout");
        if (layoutDesc == null) {
            layoutDesc = new LayoutDescription("defaultLayout");
            layoutDesc.setType(LayoutDescription.any);
            layoutDescriptions.put(layoutDesc.getId(), layoutDesc);
        }

        return new Layout2(layoutDesc);
    }

    /**
     * Retrieves a layout considering the current display conditions (mainly the
     * orientation)
     *
     * @return the most appropriate layout according to the current display
     * conditions
     */
    public LayoutDescription getLayoutDescription(Context ctx) {
        int currentOrientation = ctx.getResources().getConfiguration().orientation;

        LayoutDescription res;

        // The fallback order is the current orientation, then "any", then the first key Hashtable
        // enumerates. That last order is not defined by Hashtable. Null is returned only when no
        // layout descriptions exist.
        res = this.findLayoutDescriptionByType(currentOrientation == Configuration.ORIENTATION_PORTRAIT ? LayoutDescription.portrait : LayoutDescription.landscape);
        if (res == null) {
            res = this.findLayoutDescriptionByType(LayoutDescription.any);
        }
        if (res == null && !layoutDescriptions.isEmpty()) {
            // Nothing found so return first layout
            Enumeration<String> e = layoutDescriptions.keys();
            String key = e.nextElement();
            res = layoutDescriptions.get(key);
        }
        return res;
    }

    private LayoutDescription findLayoutDescriptionByType(int type) {
        LayoutDescription res = null;
        Enumeration<String> e = layoutDescriptions.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            // The last match in enumeration order wins. Null is returned when no description has
            // the type.
            res = (layoutDescriptions.get(key).getType() == type) ? layoutDescriptions.get(key) : res;
        }
        return res;
    }

    /**
     * Check if one of the layout descriptions is for landscape or any orientation
     *
     * @return true if can go in landscape mode
     */
    public boolean hasLandscapeLayout() {
        boolean res = false;
        Enumeration<String> e = layoutDescriptions.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            // One landscape or "any" description is enough; an empty table gives false.
            res = (layoutDescriptions.get(key).getType() != LayoutDescription.landscape && layoutDescriptions.get(key).getType() != LayoutDescription.any) ? res : true;
        }
        return res;
    }

    /**
     * Check if one of the layout descriptions is for portrait or any orientation
     *
     * @return true if can go in portrait mode
     */
    public boolean hasPortraitLayout() {
        boolean res = false;
        Enumeration<String> e = layoutDescriptions.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            // One portrait or "any" description is enough; an empty table gives false.
            res = (layoutDescriptions.get(key).getType() != LayoutDescription.portrait && layoutDescriptions.get(key).getType() != LayoutDescription.any) ? res : true;
        }
        return res;
    }

    public LayoutElementDescription findLayoutElementById(String id) {
        LayoutElementDescription res = null;
        // A null id yields null. When several elements share the id, the last one found wins.
        if (id != null) {
            for ( Article p : this.articles) {
                for (Layout2 lay : p.getLayouts()) {
                    for (Page spreadPage : lay.getPages()) {
                        for (LayoutElementDescription element : spreadPage.getLayoutElements()) {
                            if (element.getIdentifier() != null && element.getIdentifier().equals(id)) {
                                res = element;
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Return all LayoutElementDescription objects in the document for the given id
     *
     * @param id of the elements to look for
     */
    public List<LayoutElementDescription> getLayoutElementsById(String id) {
        List<LayoutElementDescription> res = new ArrayList<LayoutElementDescription>();
        // A null id yields an empty list; matches keep article, layout and page order.
        if (id != null) {
            for (Article p : this.articles) {
                for (Layout2 layout : p.getLayouts()) {
                    for (Page spreadPage : layout.getPages()) {
                        for (LayoutElementDescription element : spreadPage.getLayoutElements()) {
                            if (id.equals(element.getIdentifier())) {
                                res.add(element);
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setPagingMode(int customPagingMode) {
        settings.setPagingMode(customPagingMode);
    }

    public int getPagingMode() {
        return settings.getPagingMode();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public ReaderSettings getSettings() {
        return settings;
    }

    public void setStatsEvents(List<StatsEvent> statsEvents) {
        this.statsEvents = statsEvents;
    }

    public List<StatsEvent> getStatsEvents() {
        return statsEvents;
    }

    /**
     * Resolves the path of the given file source against the document folder.
     *
     * @return the path for the file source, an http URL as is, or null
     */
    public String getPathForFileSource(FileSource fileSource) {
        // A null file source, or one whose relative path is null or empty, only logs a warning and
        // yields null.
        if (fileSource != null && !TextUtils.isEmpty(fileSource.getRelativePath())) {
            if (fileSource.getType() == Constants.FileSourceType.File) {
                return documentPath + File.separator + fileSource.getRelativePath();
            } else if (fileSource.getType() == Constants.FileSourceType.MediaList) {
                // Try given media relativePath as media id
                Media media = getMediaById().get(fileSource.getRelativePath());
                if (media != null) {
                    String relativePath = media.getDefaultLocaleValue();

                    // prefix paths that are not http URLs
                    if (!relativePath.startsWith("http://") && !relativePath.startsWith("https://")) {
                        relativePath = documentPath + File.separator + relativePath;
                    }
                    // Return the given relativePath
                    return relativePath;
                }
                return null;
            } else {
                if (fileSource.getType() == Constants.FileSourceType.URL && (fileSource.getRelativePath().startsWith("http://") || fileSource.getRelativePath().startsWith("https://"))) {
                    return fileSource.getRelativePath();
                }

                return documentPath + File.separator + fileSource.getRelativePath();
            }
        } else {
            Log.w("AVEDocument", "getPathForFileSource : fileSource is null or contains null or empty relative path .");
        }

        return null;
    }

    /**
     * Adds an article to the document.
     *
     * @param article The article to add.
     */
    public void addArticle(Article article) {
        this.articles.add(article);
    }

    /**
     * @return the id for the next element.
     */
    public synchronized String nextId() {
        // Ids start at "1" and grow by one per call for the life of this instance.
        return Integer.toString(this.idCounter.incrementAndGet());
    }

    /**
     * Returns the article specified by its index
     *
     * @param index Article index
     * @return The corresponding article
     */
    public Article getArticle(int index) {
        // Any index outside 0 to size - 1, including any index on an empty list, yields null
        // rather than throwing.
        return index >= 0 && index <= articles.size() - 1 ? articles.get(index) : null;
    }

    /**
     * Return the page of the article
     * @param ctx the context to be used.
     * @param articleIndex the index of the article
     * @param pageIndex the index of the page to be retrieved
     * @return the page, or null if the article does not exist
     */
    public Page getArticlePage(Context ctx, int articleIndex, int pageIndex) {
        Article art = this.getArticle(articleIndex);
        return art != null ? art.getPageAtIndex(ctx, pageIndex) : null;
    }

    public Map<String, Spread> getSpreads() {
        return spreads;
    }

    public Map<String, Constants.Rect> getRects() {
        return rects;
    }

    public Map<String, String> getAliases() {
        return aliases;
    }

    /**
     * @param id a spread id or one of its aliases
     * @return the spread id the alias stands for, or id itself when it is no alias
     */
    public String resolveSpreadId(String id) {
        String spreadId = aliases.get(id);
        return spreadId != null ? spreadId : id;
    }

    /**
     * Adds the given page to the list of pages registered under the given key
     */
    public void addPage(String key, Page page) {
        // A null or empty key is ignored, so such pages are never registered.
        if (!TextUtils.isEmpty(key)) {

            List<Page> p = pagesByKey.get(key);
            if (p == null) {
                p = new ArrayList<Page>();
                pagesByKey.put(key, p);
            }
            p.add(page);
        }
    }

    /**
     * Gets all pages associated with the given key
     */
    public List<Page> getPagesFor(String key) {
        // An unknown key yields null, not an empty list.
        return pagesByKey.get(key);
    }

    public ReflowSettings getReflowSettings() {
        return reflowSettings;
    }

    public void setReflowSettings(ReflowSettings reflowSettings) {
        this.reflowSettings = reflowSettings;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Defines the base URL for this document
     *
     * @param baseUrl New URL to set
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Registers the reader information for the given name
     */
    public void addReaderInfo(String name, Constants.ReaderType readerType, TocContent tocContent) {
        // The map is recreated here because setReaderInfos may have set it to null.
        if (readerInfos == null) {
            readerInfos = new HashMap<String, ReaderInfo>();
        }
        readerInfos.put(name, new ReaderInfo(name, readerType, tocContent));
    }

    /**
     * @return the pdf toc (or null if it does not have one)
     */
    public TocContent getPdfToc() {
        // The first PDF entry found in HashMap iteration order is used, and that order is not
        // defined.
        for (Iterator<ReaderInfo> iterator = readerInfos.values().iterator(); iterator.hasNext(); ) {
            ReaderInfo readerInfo = iterator.next();
            if (readerInfo.getReaderType() == Constants.ReaderType.ReaderTypePdf) {
                return readerInfo.getTocContent();
            }
        }
        return null;
    }

    /**
     * @return the TOC of the given reader name (or null if it does not have one)
     */
    public TocContent getToc(String tocNameId) {
        // A null map or an unknown name yields null.
        if (readerInfos != null) {
            ReaderInfo tocReader = readerInfos.get(tocNameId);
            if (tocReader != null) {
                return tocReader.getTocContent();
            }
        }
        return null;
    }

    /**
     * @return the table of contents of the first reader that has one (or null if none has)
     */
    public TocContent getTableOfContents() {
        if (readerInfos != null) {
            for (ReaderInfo readerInfo : readerInfos.values()) {
                if (readerInfo.getTocContent() != null) {
                    return readerInfo.getTocContent();
                }
            }
        }
        return null;
    }

    public Map<String, ReaderInfo> getReaderInfos() {
        return readerInfos;
    }

    public ReaderInfo getReaderInfo(String name) {
        return readerInfos.get(name);
    }

    /**
     * Set the reader information
     */
    public void setReaderInfos(Map<String, ReaderInfo> readerInfos) {
        this.readerInfos = readerInfos;
    }

    /**
     * @return the string search db path
     */
    public String getSearchDbPath() {
        // Without a configured name, the database defaults to search.db in the document folder.
        // The cache at getSearchCachePath uses the separate hidden name .search.db.
        return searchDbName != null ? getDocumentPath() + "/" + searchDbName : getDocumentPath() + "/search.db";
    }

    /**
     * @return whether the issue's files are read through a cipher (its search index then comes
     * with the issue)
     */
    public boolean isEncrypted() {
        return InputStreamFactory.getInstance().isZaveCrypted();
    }

    /**
     * @return the key the issue's files are read with, null when they are plain
     */
    public String getIssueKey() {
        return InputStreamFactory.getInstance().getKey();
    }

    /**
     * Set the search database name
     */
    public void setSearchDbName(String searchDbName) {
        this.searchDbName = searchDbName;
    }

    /**
     * @return the string search cache path
     */
    public String getSearchCachePath() {
        return getDocumentPath() + "/" + ".search.db";
    }

    /**
     * @return true if this document is search indexed
     */
    public boolean isSearchIndexed() {
        return searchIndexed;
    }

    /**
     * Set the search indexed to true or false depending on the context
     */
    public void setSearchIndexed(boolean searchIndexed) {
        this.searchIndexed = searchIndexed;
    }

    /**
     * Return the website folder path
     */
    public String getWebReflowPath() {
        return getDocumentPath() + "/" + "webReflow";
    }

    public boolean hasReflowData() {
        return hasSearchData() || webReflowReady;
    }

    public boolean hasSearchData() {
        // Cache
        if (searchDataCache == null) {
            // The file check runs once and its result is kept. Search files created or removed
            // later are not seen by this instance.
            searchDataCache = hasSearchDbFile() || hasSearchCacheFile();
        }
        return searchDataCache;
    }

    public void setWebReflowReady(boolean webReflowReady) {
        this.webReflowReady = webReflowReady;
    }

    /**
     * @return true if the search database file exists
     */
    public boolean hasSearchDbFile() {
        return new File(getSearchDbPath()).exists();
    }

    public boolean hasSearchCacheFile() {
        return new File(getSearchCachePath()).exists();
    }

    public Map<String, List<Page>> getPagesByKey() {
        return pagesByKey;
    }

    /**
     * @return true while the document's chapters are still pending
     */
    public boolean isPending() {
        return pendingFlag != null && pendingFlag;
    }

    public ResourceStatus getResourceStatus() {
        return resourceStatus;
    }

    /**
     *
     * @return the gallery section
     */
    public GallerySection getGallerySection() {
        return gallerySection;
    }

    /**
     * Defines the gallery section for this document
     *
     * @param gallerySection New gallery section to set
     */
    public void setGallerySection(GallerySection gallerySection) {
        this.gallerySection = gallerySection;
    }

    /**
     * Defines the content info file (the table of contents of the reader) of this document
     *
     * @param contentInfoPath its path in the document folder
     */
    public void setToc(String contentInfoPath) {
        this.contentInfoPath = contentInfoPath;
    }

    /**
     * @return the path of the content info file in the document folder, or null
     */
    public String getContentInfoPath() {
        return contentInfoPath;
    }

    public Map<String, Point> getPoints() {
        return points;
    }

    public void setPageCaptionSummary(Constants.PageCaptionSummary pageCaptionSummary) {
        settings.setPageCaptionSummary(pageCaptionSummary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path and the articles are written, in this order, which the Parcel constructor
        // reads back.
        dest.writeString(documentPath);
        dest.writeList(articles);
    }

    public static final Parcelable.Creator<AVEDocument> CREATOR = new Parcelable.Creator<AVEDocument>() {

        @Override
        public AVEDocument createFromParcel(Parcel arg0) {
            return new AVEDocument(arg0);
        }

        @Override
        public AVEDocument[] newArray(int arg0) {
            return new AVEDocument[arg0];
        }

    };

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public IntegerListStore getIntegerListStore() {
        return integerListStore;
    }

    public void setIntegerListStore(IntegerListStore integerListStores) {
        this.integerListStore = integerListStores;
    }

    /**
     * @return the layout slot or null
     * @hide
     */
    public LayoutSlot getLayoutSlot() {
        return layoutSlot;
    }

    /**
     * @param layoutSlot the layout slot or null
     * @hide
     */
    public void setLayoutSlot(LayoutSlot layoutSlot) {
        this.layoutSlot = layoutSlot;
    }

    public PlacementHolder getPlacementHolder() {
        return placementHolder;
    }

    public void setPlacementHolder(PlacementHolder placementHolder) {
        this.placementHolder = placementHolder;
    }

    /**
     * @param dataPath the datas directory
     */
    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    /**
     * Resolves the given location with the IntegerListStore if one is defined
     *
     * @param location the location to resolve
     * @return the resolved location, or the given location if it can't be resolved
     * @hide
     */
    public Location2 resolveLocation(Location2 location) {
        Location2 res = location;

        if (location != null) {
            if (integerListStore != null) {
                // When a store is set, it alone decides the result. Without one, only type 0 is
                // rewritten, into a type -1 location carrying the same location text and text.
                // Every other type, and null, is returned unchanged.
                res = integerListStore.normalizeLocation(location);
            } else if (location.getType() == 0) {
                // a no location becomes an internal no location (type -1)
                res = Location2.fromType(-1);
                res.setLocationText(location.getLocationText());
                res.setText(location.getText());
            }
        }

        return res;
    }

    /**
     * Returns if the given page is complete or not
     *
     * @param page The page to check
     * @return if the given page is completed or not
     */
    private boolean isPageComplete(Page page) {
        // With overlays, only PDF overlays are checked and each needs a document name; the preview
        // is not consulted. Without overlays, the page needs a preview.
        List<LayoutElementDescription> overlays = page.getOverlays();

        // If page has overlays
        if (overlays.size() > 0) {

            // Loop on each overlays and check if it is a pdf layout element
            for (int i = 0, count = overlays.size(); i < count; i++) {
                LayoutElementDescription overlay = overlays.get(i);

                // If overlay is a pdf layout element
                if (overlay instanceof PdfLayoutElement) {

                    // Check if this pdf layout element has a document or not
                    if (TextUtils.isEmpty(((PdfLayoutElement) overlay).getDocumentName())) {
                        return false;
                    }
                }
            }
        } else {
            // Page has no overlays
            // Returns false if this page has no preview
            if (TextUtils.isEmpty(page.getPreview())) {
                return false;
            }

        }

        return true;
    }

    /**
     * Check if the document is complete or not
     *
     * @param context Used to retrieve the current layout
     * @return True if the document is complete or False if not
     */
    public boolean isDocumentComplete(Context context) {
        // Completion is checked against the layout for the current orientation only. Spreads with
        // no pages are checked as a page themselves, and a document with no articles counts as
        // complete.
        LayoutDescription ld = getLayoutDescription(context);

        int articlesCount = articles.size();

        // Loop on all articles
        for (int i = 0; i < articlesCount; i++) {
            Article article = articles.get(i);
            Layout2 layout = article.findLayout(ld);
            List<Page> pages = layout.getPages();

            int pagesCount = pages.size();

            // Loop on all pages
            for (int k = 0; k < pagesCount; k++) {
                Page page = pages.get(k);

                // Checks if page is a spread
                if (page instanceof Spread) {
                    List<Page> spreadPages = ((Spread) page).getPages();

                    // If this spread has pages, loop on each pages and check
                    // for completion
                    if (spreadPages.size() > 0) {
                        for (int j = 0, count = spreadPages.size(); j < count; j++) {
                            Page p = spreadPages.get(j);

                            if (!isPageComplete(p)) {
                                return false;
                            }

                        }
                    } else {
                        // This spread has no pages, so check for completion on
                        // this spread
                        if (!isPageComplete(page)) {
                            return false;
                        }
                    }
                } else {
                    // This page is not a spread, so perform the completion
                    // verification
                    if (!isPageComplete(page)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     *
     * @param ctx
     * @param positionLocation
     * @return the absolute pageable index of a position location
     * @hide
     */
    public int getAbsolutePageIndex(@NonNull Context ctx, @NonNull PagePositionLocation positionLocation) {
        int totalPages = 0;
        // Each earlier section counts as the number of pages in the spread of its first page, or 1
        // for a plain page or an empty spread. Example: first pages that are a 2-page spread and a
        // single page, with page 1 in section 2, give 2 + 1 + 1 = 4.
        for (int sec = 0, sectionCount = positionLocation.getNumSection(); sec < sectionCount; sec++) {
            Page page = this.articles.get(sec).getFirstPage(ctx);
            if (page instanceof Spread) {
                int spreadSize = ((Spread) page).getPages().size();
                if (spreadSize == 0) {
                    spreadSize = 1;
                }
                totalPages += spreadSize;
            } else {
                totalPages++;
            }
        }
        return totalPages + positionLocation.getNumPage();
    }

    /**
     *
     * @param positionLocation
     * @return index of position location, counted with the page count of each article
     */
    public int getAbsolutePageIndex(@NonNull PagePositionLocation positionLocation) {
        int totalPages = 0;
        // This overload counts each earlier article by its own page count rather than by its first
        // spread. The two overloads can therefore disagree for the same location.
        for (int sec = 0, sectionCount = positionLocation.getNumSection(); sec < sectionCount; sec++) {
            int pageCount = this.articles.get(sec).getPageCount();
            totalPages += pageCount;
        }
        return totalPages + positionLocation.getNumPage();
    }

    /**
     *
     * @param ctx Context
     * @param positionLocation the location in the document, section count from 0
     * @return the progress form 0 to 1
     */
    public float getProgress(@NonNull Context ctx, @NonNull PagePositionLocation positionLocation) {
        // Progress is (absolute index + 1) / total pages, so index 4 of 10 pages gives 0.5. PDF
        // documents count sections by first spread, other types by article page count. With a
        // total of 0 the float division yields infinity.
        if (getDocumentType() == Constants.DocumentType.AVEDocumentTypePdf) {
            return ((float) (getAbsolutePageIndex(ctx, positionLocation) + 1)) / getTotalPages();
        } else {
            return ((float) (getAbsolutePageIndex(positionLocation) + 1)) / getTotalPages();
        }
    }

    /**
     * Get the page and its spread from an internal page location
     *
     * @param context a Context to read article
     * @param location the location
     * @return a Pair with the Page as left value and the Spread as right value or null if the location is not resolved
     */
    @Nullable
    private Pair<Page, Spread> getPageForInternalLocation(Context context, NoLocation location) {
        // -1 is the type of an internal no location
        if (ReaderConfig.experimentalFeatures && location.getType() != -1) {
            // With experimental features on, only internal (type -1) locations are accepted here.
            // A location that has not been converted fails loudly instead of resolving to a wrong
            // page.
            throw new RuntimeException("getPageForInternalPagePositionLocation got a non converted location");
        }
        if (location != null) {
            // Section picks the article and spread picks the page inside it. On a spread with sub
            // pages, the page number then picks the sub page and the spread is returned with it. A
            // spread with no sub pages is returned as both members, and a plain page comes with a
            // null spread.
            Article article = this.getArticle(location.getNumSection());
            Page page = article == null ? null : article.getPageAtIndex(context, location.getNumSpread());
            if (page != null) {
                // we want a page
                if (page instanceof Spread) {
                    // if we have it's a spread, we return a page of the spread
                    Spread spread = (Spread) page;
                    if (spread.getPages().size() > 0) {
                        Page pageInSpread = spread.getPages().get(location.getNumPage());
                        return new Pair<>(pageInSpread, spread);
                    } else {
                        // the spread has no sub pages, return the spread itself
                        return new Pair<>((Page) spread, spread);
                    }
                } else {
                    // the internal page is a page, we return it
                    return new Pair<>(page, null);
                }
            }
        }
        return null;
    }

    /**
     * pick a page of the spread.
     *
     * @param spread the spread and its pages
     * @param rect the overlay rect
     * @return the spread page most overlapped by the rect, with the spread
     */
    @Nullable
    private Pair<Page, Spread> pickSpreadPage(Spread spread, Constants.Rect rect) {
        // the overlay is on a spread, we choose the spread page the rect overlaps most
        Constants.Rect leftPage = new Constants.Rect(0d, 0d, 0.5d, 1d);
        // These are the left and right page areas of a two-page spread in coordinates relative to
        // the spread. The overlay rect is compared against both to choose the page it covers more.
        Constants.Rect rightPage = new Constants.Rect(0.5d, 0d, 1d, 1d);

        final double leftOverlapIndice = leftPage.overlapPercent(rect);
        final double rightOverlapIndice = rightPage.overlapPercent(rect);

        // Ties go to the left page, so a rect centred exactly on the fold, or one overlapping
        // neither side, picks index 0.
        final int spreadPageIndex = leftOverlapIndice >= rightOverlapIndice ? 0 : 1; // if equal, left page by default
        Page foundPage = spread.getPages().get(spreadPageIndex);
        return new Pair<>(foundPage, spread);
    }

    /**
     * @param page
     * @param rect
     */
    @Nullable
    private Pair<Page, Spread> resolvePage(Page page, Constants.Rect rect) {
        // A one-page spread, or a missing or empty rect, resolves to the first spread page with no
        // spread attached. Only a multi-page spread with a real rect goes through pickSpreadPage,
        // which also returns the spread.
        if (page instanceof Spread) {
            Spread spread = (Spread) page;
            if (spread.getPages().isEmpty()) {
                return new Pair<>((Page) spread, null);
            }
            if (spread.getPages().size() == 1) {
                return new Pair<>(spread.getPages().get(0), null);
            }
            if (rect == null || rect.isEmpty()) {
                return new Pair<>(spread.getPages().get(0), null);
            }

            return pickSpreadPage(spread, rect);
        } else {
            // the internal page is a page, we return it
            return new Pair<>(page, null);
        }
    }

    /**
     * Find the page an the overlay Rect
     *
     * @param ctx      the context used to retrieve data
     * @param location the location to get the page from
     * @return a Pair with the page as left value and its spread, if any, as right value
     */
    @Nullable
    private Pair<Page, Spread> resolvePageLocation(Context ctx, Location2 location) {
        // Types handled here: -1 is an internal no-location, 0 is a no-location, 1 an anchor, 2 a
        // scene, 3 an element. Any other type resolves to null.
        if (location != null) {
            switch (location.getType()) {
                case -1: // internal no location, after resolv only type that can be found
                    return getPageForInternalLocation(ctx, (NoLocation) location);
                case 0: // no location
                    // A type 0 location is first run through resolveLocation, so it reaches
                    // getPageForInternalLocation in its internal form.
                    NoLocation noLocation = (NoLocation) resolveLocation(location);
                    return getPageForInternalLocation(ctx, noLocation);
                case 1: // anchor location
                    AnchorLocation anchorLocation = (AnchorLocation) location;
                    Anchor anchor = anchors.get(anchorLocation.getAnchorName());
                    if (anchor == null || getArticle(anchor.getArtIndex()) == null) {
                        return null;
                    }
                    // The anchor's article index and page index select the page, and its content
                    // rect picks the side of a spread.
                    Page page = getArticle(anchor.getArtIndex()).getPageAtIndex(ctx, anchor.getPageIndex());
                    return resolvePage(page, anchor.getContentRect());
                case 2: // scene location
                    SceneLocation sceneLocation = (SceneLocation) location;
                    //the rect
                    Spread spreadPage = spreads.get(sceneLocation.getSceneId());
                    if (spreadPage == null) {
                        return null;
                    }
                    // The scene id is the key into both spreads and rects, so a scene's spread and
                    // its rect must be registered under the same id.
                    Constants.Rect rect = rects.get(sceneLocation.getSceneId());
                    return resolvePage(spreadPage, rect);
                case 3: // element location
                    ElementLocation elementLocation = (ElementLocation) location;
                    LayoutElementDescription foundElement = this.findLayoutElementById(elementLocation.getElementId());
                    if (foundElement == null) {
                        return null;
                    }
                    return resolvePage(foundElement.getPage(), foundElement.getAbsoluteFrame());
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * @param ctx
     * @param location
     * @return found virtual position of the page, null if not found
     */
    @Nullable
    public PagePositionLocation getPositionForLocation(Context ctx, NoLocation location) {

        Page page = getPageForLocation(ctx, location);
        // transform the page to a position
        return page != null ? page.getPositionLocation() : null;
    }

    @Nullable
    public Page getPageForLocation(Context ctx, Location2 location) {
        Pair<Page, Spread> pageLocation = resolvePageLocation(ctx, location);
        return pageLocation == null ? null : pageLocation.first;
    }

    @Nullable
    public File getFileForLocation(Context ctx, Location2 location) {
        Pair<Page, Spread> pageLocation = resolvePageLocation(ctx, location);

        if (pageLocation != null) {
            Page page = pageLocation.first;
            Spread spread = pageLocation.second;


            if (spread != null && !TextUtils.isEmpty(spread.getThumbnail()) && spread.getThumbnail().contains(";")) {

                // A spread thumbnail holding ";" packs one path per spread page, and the entry at
                // the page's position in the spread is used. For "l.jpg;r.jpg" and the right page
                // this gives r.jpg. The spread side of the pair is set only for internal locations
                // on a spread and for rect-picked pages of spreads with two or more pages. Every
                // other case falls through to the page's own thumbnail, then its preview.
                int index = spread.getPages().indexOf(page);
                String[] split = spread.getThumbnail().split(";");

                return new File(split[index]);
            } else {

                if (!TextUtils.isEmpty(page.getThumbnail())) {
                    return new File(page.getThumbnail());
                } else if (! TextUtils.isEmpty(page.getPreview())) {
                    return new File(page.getPreview());
                }
            }
        }

        return null;
    }


}
