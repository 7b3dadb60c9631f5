/*
 * Hosts the reader's thumbnail browser strip. It builds a DocumentThumbnailsBrowserView once and
 * hands it an anonymous DocumentThumbnailsBrowserImplementation that answers counts, titles,
 * thumbnails and bookmarks from the AVEDocument and turns taps into reader navigation. Scroll
 * callbacks record the current article and page so the strip can highlight them. Loaded
 * annotations and bookmark changes from the AnnotationManager refresh it. With a browser item in
 * the menu bar the strip opens and closes with the glasspane; without one it starts open and
 * reopens when undimmed. Theme changes recolor the strip and, from API 21, one system bar.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.locations.NoLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.LocationConverter;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;

import es.rba.historianationalgeographic.android.R;

import java.io.File;
import java.util.List;

public class DocumentThumbnailsBrowserBar extends Glasspane.PaneBar {

    /**
     * Queries and navigation the browser view relies on. Pages are addressed by article index and
     * page index within the article, plus a child index for composite pages.
     */
    public static interface DocumentThumbnailsBrowserImplementation {

        public void goToPage(int articleIndex, int pageIndex);

        public void goToLocation(int articleIndex, int pageIndex, int spreadIndex);

        public int getSectionCount();

        public int getSectionPageCount(int i);

        public int getTotalPageCount();

        public String getSectionTitle(int i);

        public int getChildPageCount(int articleIndex, int pageIndex);

        public boolean hasBookmark(int articleIndex, int pageIndex, int pageChildIndex);

        public boolean isShortDocument();

        public int[] locate(int pageNumber);

        public boolean isCompositePage(int articleIndex, int pageIndex);

        public UserInterfaceService.Theme getTheme();

        public String getPageTitle(int articleIndex, int pageIndex);

        public File getThumbnailDirectory();
        
        public Page getPage(int articleIndex, int pageIndex);

        public boolean isBrowseBarEnabled();
    }

    DocumentThumbnailsBrowserView browserView;
    AnnotationManager annotationManager;
    String documentId;

    /**
     * Last article and page reported by onScrollChanged. onFullscreenChanged replays them so the
     * strip reselects that item.
     */
    private int currentPage;
    private int currentSubPage;

    /**
     * Refreshes the whole strip when annotations finish loading and on any bookmark change. Other
     * annotation types are ignored.
     */
    AnnotationManager.AnnotationListener _annotationListener = new AnnotationManager.AnnotationListener() {

        @Override
        public void onLoaded() {
            browserView.refresh();
        }

        @Override
        public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType) {
            if (annotation.getType().equals(AnnotationTypeEnum.BOOKMARK)) {
                browserView.refresh();
            }
        }

    };

    private DocumentThumbnailsBrowserImplementation createImplementation(final Context context, String description, final AVEDocument avEDocument, final ReaderView readerView) {
        return new DocumentThumbnailsBrowserImplementation() {

            // Cache for getThumbnailDirectory. The flag, not a null check, marks the lookup as
            // done, so a null result is cached too.
            boolean directoryResolved = false;
            File thumbnailDirectory = null;

            @Override
            public void goToPage(int articleIndex, int pageIndex) {
                // Reports the new location to the service with id 9 before moving the reader, then
                // hides the reader UI. The cast requires context to be an AVEReaderContext.
                UserInterfaceService service = (UserInterfaceService) ((AVEReaderContext) context).getService(9);
                if (service != null) {
                    service.notifyLocationChanged(LocationConverter.toLocation(new NoLocation(documentId, articleIndex, pageIndex, 0)));
                }
                readerView.goToArticle(articleIndex, pageIndex);
                getGlasspane().setReaderUIVisibility(false);
            }

            @Override
            public void goToLocation(int articleIndex, int pageIndex, int spreadIndex) {
                UserInterfaceService service = (UserInterfaceService) ((AVEReaderContext) context).getService(9);
                if (service != null) {
                    service.notifyLocationChanged(LocationConverter.toLocation(new NoLocation(documentId, articleIndex, pageIndex, spreadIndex)));
                }
                readerView.goToPageInSpreadInArticle(articleIndex, pageIndex, spreadIndex, null, true);
                getGlasspane().setReaderUIVisibility(false);
            }

            @Override
            public int getSectionCount() {
                return avEDocument.getArticles().size();
            }

            @Override
            public int getSectionPageCount(int sectionIndex) {
                return avEDocument.getArticle(sectionIndex).getLayoutPageCount();
            }

            @Override
            public int getTotalPageCount() {

                int total = 0;
                for (int i = 0; i < avEDocument.getArticles().size(); i++) {
                    // Each article adds getLayoutPageCount() - 1; articles of 3 and 4 pages give a
                    // total of 5.
                    total += avEDocument.getArticle(i).getLayoutPageCount() - 1;
                }

                return total;
            }

            @Override
            public String getSectionTitle(int sectionIndex) {
                Article article = avEDocument.getArticle(sectionIndex);
                return article != null ? article.getTitle() : null;
            }

            @Override
            public int getChildPageCount(int articleIndex, int pageIndex) {
                // The cast holds only for pages where isCompositePage returns true, so callers
                // must check that first.
                return ((Spread) avEDocument.getArticlePage(context, articleIndex, pageIndex)).getPages().size();
            }

            @Override
            public boolean hasBookmark(int articleIndex, int pageIndex, int spreadIndex) {
                // A spread index of -1 is treated as child 0 before the location is resolved.
                PagePositionLocation spPageLocation = avEDocument.getPositionForLocation(context, new NoLocation(documentId, articleIndex, pageIndex, spreadIndex == -1 ? 0 : spreadIndex));
                return annotationManager.hasBookmark(spPageLocation);
            }

            @Override
            public boolean isShortDocument() {
                // True only for a magazine-type document with at most two articles.
                return avEDocument.getDocumentType() == Constants.DocumentType.AVEDocumentTypeMag && avEDocument.getArticles().size() <= 2;
            }

            @Override
            public int[] locate(int pageNumber) {
                // Maps a flat page number to {articleIndex, pageIndex}, with each article spanning
                // getLayoutPageCount() numbers. For articles of 3 and 4 pages, number 4 gives
                // offset 2 at i = 1, so {1, 4 - 2 - 1} = {1, 1}. A number past the last article
                // leaves i equal to the article count.
                int[] location = new int[2];

                int i = 0, offset = 0;
                for (i = 0; i < avEDocument.getArticles().size(); i++) {

                    int pageCount = avEDocument.getArticle(i).getLayoutPageCount() - 1;
                    // Boundary case for articles of 3 and 4 pages: number 2 gives 2 > 0 + 0 + 2,
                    // false, so {0, 2}, the first article's last slot. Number 3 passes, moves to i
                    // = 1 and gives {1, 0}.
                    if (pageNumber > offset + i + pageCount) {
                        offset += pageCount;
                    }
                    else {
                        break;
                    }
                }

                location[0] = i;
                location[1] = pageNumber - offset - i;

                return location;
            }

            @Override
            public boolean isCompositePage(int articleIndex, int pageIndex) {
                return avEDocument.getArticlePage(context, articleIndex, pageIndex) instanceof Spread;
            }

            @Override
            public UserInterfaceService.Theme getTheme() {
                return getGlasspane().getReaderTheme();
            }

            /**
             * The browser shows this as the page's image: the page's thumbnail file, or its
             * preview when it has no thumbnail.
             */
            @Override
            public String getPageTitle(int articleIndex, int pageIndex) {

                final Page pageAtPosition = avEDocument.getArticlePage(context, articleIndex, pageIndex);

                String pageTitle = null;
                if (pageAtPosition != null) {
                    pageTitle = pageAtPosition.getThumbnail();
                    if (TextUtils.isEmpty(pageTitle)) {
                        pageTitle = pageAtPosition.getPreview();
                    }
                }

                return pageTitle;
            }

            @Override
            public Page getPage(int articleIndex, int pageIndex) {
                return avEDocument.getArticlePage(context, articleIndex, pageIndex);
            }

            @Override
            public File getThumbnailDirectory() {

                if (!directoryResolved) {
                    // Uses the image path of menu bar item 11 and falls back to its selected image
                    // path when the first is empty. With no item, or both paths empty, the
                    // directory stays null.
                    MenuBarItemDescription menuBarItem = getGlasspane().getMenuBarDescription().findItem(11);
                    if (menuBarItem != null) {
                        String dataValue = menuBarItem.getImagePath();
                        if (!TextUtils.isEmpty(dataValue)) {
                            thumbnailDirectory = new File(dataValue);
                        }
                        else {
                            String targetValue = menuBarItem.getSelectedImagePath();
                            if (!TextUtils.isEmpty(targetValue)) {
                                thumbnailDirectory = new File(targetValue);
                            }
                        }
                    }
                    // Set even when nothing was found, so the lookup runs once per implementation
                    // instance.
                    directoryResolved = true;
                }

                return thumbnailDirectory;
            }

            @Override
            public boolean isBrowseBarEnabled() {
                // False without a glasspane or when the browse bar description is hidden. A
                // missing description counts as enabled.
                return getGlasspane() != null && (getGlasspane().getBrowseBarDescription() == null || getGlasspane().getBrowseBarDescription().isVisible());
            }

        };
    }

    public DocumentThumbnailsBrowserBar(Glasspane glasspane) {
        super(glasspane, 2, 0);
    }

    /**
     * Set in createView when the document's menu bar has a browser item. It decides whether the
     * strip follows the shown state or stays open.
     */
    boolean hasMenuBarItem = false;

    @NonNull
    @Override
    public View createView(@NonNull Context context, String description, @NonNull AVEDocument avEDocument, List<PageMetadata> metadatas, @NonNull ReaderView readerView) {

        // Builds the view only once. Later calls return the existing view and ignore their
        // arguments.
        if (browserView == null) {
            annotationManager = avEDocument.getAnnotationManager();
            if (context instanceof ReaderActivity) {
                // documentId stays null unless the context is a ReaderActivity, and the NoLocation
                // objects built later carry that value.
                documentId = (((ReaderActivity) context).getReaderView().getReaderId());
            }

            BrowseBarDescription browseBarDescription = getGlasspane().getBrowseBarDescription();

            // Position 1 makes the browser horizontal and docks it at the top. Any other position,
            // or no description, docks it at the bottom.
            boolean isHorizontalBrowser = (browseBarDescription != null && browseBarDescription.getPosition() == 1);
            StackLayout.StackLayoutParams.StackSide s = isHorizontalBrowser ? StackLayout.StackLayoutParams.StackSide.TOP : StackLayout.StackLayoutParams.StackSide.BOTTOM;

            // Let's add the thumbnail list
            browserView = createBrowserView(context);

            browserView.init(createImplementation(context, description, avEDocument, readerView), isHorizontalBrowser, avEDocument.isRightToLeft() ? LayoutDirectionCompat.Directions.RTL
                    : LayoutDirectionCompat.Directions.LTR);
            browserView.setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, s));

            if (browseBarDescription != null && browseBarDescription instanceof StackBarDescription) {

                // A scroll deceleration of zero gives a duration of 800; any other value gives
                // 500.
                int duration = ((StackBarDescription) browseBarDescription).getScrollDeceleration() == 0 ? 800 : 500;
                browserView.setSpacing(((StackBarDescription) browseBarDescription).getSpacing(), ((StackBarDescription) browseBarDescription).getPageGap(), duration);
            }

            getGlasspane().getReaderTheme();

            final MenuBarDescription menuBar = avEDocument.getMenuBar();
            if (menuBar != null) {
                for (MenuBarItemDescription item : menuBar.getItems()) {
                    if (item.getType() == MenuBarItemDescription.ITEM_TYPE_BROWSER) {
                        hasMenuBarItem = true;
                    }
                }
            }
            // Without a browser item the strip opens at once. With one it stays closed until
            // onStateChanged opens it.
            browserView.setOpened(!hasMenuBarItem, false);

            // Registered only alongside the first view build, so refreshes are never doubled.
            annotationManager.addListener(_annotationListener);
        }

        return browserView;
    }

    public DocumentThumbnailsBrowserView createBrowserView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the glasspane only for layout params; it is not attached.
        return (DocumentThumbnailsBrowserView) inflater.inflate(R.layout.documentthumbnailsbrowser_with_fadingedge, getGlasspane(), false);
    }

    @NonNull
    @Override
    public View getView2(){
        return browserView;
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        super.onFullscreenChanged(fullscreen);
        if (browserView != null)
            browserView.refreshLayout(fullscreen);
        // After the layout refresh, entering fullscreen reselects the last scrolled position. The
        // last argument tells whether the glasspane is visible.
        if (fullscreen && browserView != null)
            browserView.selectItem(currentPage, currentSubPage, getGlasspane().getVisibility() == View.VISIBLE);
    }

    @Override
    public void onVisibilityChanged2(boolean shown) {
        // On every visibility change, after the base handling, Fresco's in-memory image caches are
        // cleared, so thumbnails are decoded again the next time they show.
        super.onVisibilityChanged2(shown);

        /**
         * CLEAR FREECO IMAGE CACHE BETWEEN TWO OPEN BROWSEBAR CALLS
         */
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void onScrollChanged(int articleIndex, int pageIndex, int pageChildIndex) {
        
        // Stored even while the glasspane is hidden, so a later fullscreen change can restore the
        // selection.
        currentPage = articleIndex;
        currentSubPage = pageIndex;

        if (browserView != null && getGlasspane().getVisibility() == View.VISIBLE) {
            browserView.selectItem(articleIndex, pageIndex, getGlasspane().getVisibility() == View.VISIBLE);
        }

    }

    @Override
    public void onStateChanged(boolean shown, boolean shownHasChanged, Object state) {
        super.onStateChanged(shown, shownHasChanged, state);

        // Only a strip tied to a menu bar item follows the shown state.
        if (hasMenuBarItem) {
            browserView.setOpened(shown, shownHasChanged);
        }
    }

    @Override
    public boolean isShown() {
        return browserView.isShown();
    }

    @Override
    public void setDimmed(boolean dimmed) {
        // Dimming always closes the strip. Undimming reopens it only when no menu bar item
        // controls it.
        if (dimmed) {
            browserView.setOpened(false, true);
        } else if (!hasMenuBarItem) {
            browserView.setOpened(true, true);
        }
    }

    /**
     * Apply the theme to the component.
     *
     * @param theme theming to apply.
     */
    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
        browserView.onThemeChanged(theme);

        // Window bar colors need API 21. With a browse bar description, position 1 recolors the
        // status bar and any other position the navigation bar, using the theme's secondary color.
        if (Build.VERSION.SDK_INT >= 21) {
            Context context = getGlasspane().getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;

                BrowseBarDescription description = getGlasspane().getBrowseBarDescription();
                if (description != null) {
                    if (description.getPosition() == 1) {
                        activity.getWindow().setStatusBarColor(theme.getSecondaryColor());
                    } else {
                        activity.getWindow().setNavigationBarColor(theme.getSecondaryColor());
                    }
                }
            }
        }
    }
}
