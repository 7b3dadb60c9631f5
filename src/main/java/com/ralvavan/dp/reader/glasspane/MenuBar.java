/*
 * Builds and caches a translucent bar pinned to the top of the reader glasspane. The bar holds a
 * bookmark list, and its menu actions are routed to the reader, the document, its annotation
 * manager and the event bus. createView does all the wiring once: it creates the adapter, then the
 * ReaderMenuLayout with its callback, then registers an annotation listener and a container-scroll
 * listener that keep the list and the menu position current. Bookmarks are fetched off the UI
 * thread and posted back through menuView, so the adapter depends on menuView existing before any
 * reload completes. Later createView calls return the cached view unchanged.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ViewStateListener;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.NoLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.util.PageLabelUtils;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;

import java.util.ArrayList;
import java.util.List;

/**
 * @deprecated
 */
@Deprecated
public class MenuBar extends Glasspane.PaneBar {

    /**
     * Built once in createView; getView2 returns it. It is also the Handler the adapter posts
     * reload results through.
     */
    ReaderMenuLayout menuView;
    /**
     * Created before menuView so the callback and the annotation listener can reach it as soon as
     * they exist.
     */
    AnnotationListAdapter annotationAdapter;

    public MenuBar(Glasspane glasspane) {
        super(glasspane, 1, 0);
    }

    /**
     * The context, issue, document and reader are captured by the listeners and the callback on
     * the first call only. Calls made after the view exists ignore their arguments and return the
     * same menuView.
     */
    @NonNull
    @Override
    public View createView(@NonNull final Context context, String issue, @NonNull final AVEDocument document, List<PageMetadata> pagesMetaData, @NonNull final ReaderView reader) {
        // Guards against registering the annotation and scroll listeners a second time when the
        // glasspane asks for the view again.
        if (menuView == null) {
            final AnnotationManager annotationsManager = document.getAnnotationManager();
            annotationAdapter = new AnnotationListAdapter(context, annotationsManager, issue, document);
            menuView = new ReaderMenuLayout(context, createCallback(context, issue, document, reader, annotationsManager));
            menuView.setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, StackLayout.StackLayoutParams.StackSide.TOP));
            // ARGB value with alpha 0x80 (128 of 255), so the bar is roughly half-opaque black
            // over the page.
            menuView.setBackgroundColor(0x80000000);
            // Returning true consumes every touch on the bar, so taps on its translucent
            // background do not reach the reader view underneath.
            menuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Catch touch in view
                    return true;
                }
            });

            // Refills the list when the manager finishes loading, because reloadAnnotations does
            // nothing until isLoaded is true.
            annotationsManager.addListener(new AnnotationManager.AnnotationListener() {
                @Override
                public void onLoaded() {
                    annotationAdapter.reloadAnnotations();
                }

                @Override
                public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType) {
                    // Only bookmark changes refresh the list, since the adapter holds bookmarks
                    // alone. Note edits are ignored here.
                    if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                        annotationAdapter.reloadAnnotations();
                    }
                }
            });
            // On each horizontal scroll, the scrolled article's stored position is updated first,
            // then the menu is moved to the same page index and offset.
            reader.getGlobalListener().addContainerScrollListener(new ReaderGlobalListener.ContainerScrollListener() {
                @Override
                public void onContainerScroll(LayoutContainer container, int pageIndex, int scrollX) {
                    document.getArticle(pageIndex).updatePosition(context, scrollX);

                    menuView.setPosition(pageIndex, scrollX);
                }
            });

            // Initial fill, run after menuView is assigned because the reload posts its result
            // through menuView. If the manager is not loaded yet, this does nothing and onLoaded
            // fills the list later.
            annotationAdapter.reloadAnnotations();
        }
        return menuView;
    }

    @NonNull
    @Override
    public View getView2() {
        return menuView;
    }

    /**
     * Refreshes whenever visibility flips either way. The null check covers calls made before
     * createView has run.
     */
    @Override
    public void onVisibilityChanged2(boolean visible) {
        if (menuView != null) {
            menuView.refresh();
        }
    }

    /**
     * Refreshes only when the bar becomes hidden, so the next showing starts from current state.
     */
    @Override
    public void onStateChanged(boolean visible, boolean fullscreen, Object parameter) {
        if (!visible) {
            menuView.refresh();
        }
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
    }

    /**
     * Every action closes over the same document, reader and manager that createView received.
     */
    private MenuBarCallback createCallback(final Context context, final String issue, final AVEDocument document, final ReaderView reader, final AnnotationManager annotationsManager) {
        return new MenuBarCallback() {
            @Override
            public void openSearch() {
                // Hands an item event to ReaderEventListener handlers through the shared event
                // bus, passing no payload.
                EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
                    @Override
                    public void handle(ReaderEventListener eventListener) {
                        eventListener.onItemEvent(3, null);
                    }
                });
            }

            @Override
            public AnnotationListAdapter getAnnotationAdapter() {
                return annotationAdapter;
            }

            @Override
            public void openClipping() {
                if (null != reader) {
                    // The glasspane is hidden before the clipping activity starts. If the reader
                    // is null, nothing happens, not even the hide.
                    getGlasspane().setVisibilityWithAnimation(false);
                    ClippingToolActivity.launch(context, reader, null);
                }
            }

            @Override
            public void showNotes() {
                // Dispatches onPause2 to ViewStateListener handlers on the bus. No notes view is
                // opened directly here.
                EventBus.getInstance().dispatch(new EventHandler1<ViewStateListener>(ViewStateListener.class) {
                    @Override
                    public void handle(ViewStateListener stateListener) {
                        stateListener.onPause2();
                    }
                });
            }

            @Override
            public boolean isBookmarked() {
                // Checks the current page's full location array, so a spread showing two pages
                // counts as bookmarked if the manager finds a bookmark for those locations.
                return annotationsManager.hasBookmark(reader.getCurrentPage().getLocationArray());
            }

            @Override
            public void toggleBookmark() {
                // Delegates the add-or-remove decision to PageLabelUtils. The context must
                // implement AVEReaderContext, or the cast throws ClassCastException.
                PageLabelUtils.addAnnotationForLocations(annotationsManager, reader.getCurrentPage().getLocations(),
                        (AVEReaderContext)context, reader);
            }

            @Override
            public void navigateTo(Location2 pagePosition) {
                // The reader resolves the target first, then the glasspane animates away so the
                // chosen page is visible.
                reader.resolveLocationIndices(pagePosition);
                getGlasspane().setVisibilityWithAnimation(false);
            }

            @Override
            public int getColor(int pageIndex) {
                // The pageIndex is taken as an article index in the document.
                return document.getArticle(pageIndex).getColor();
            }
        };
    }

    /**
     * The actions ReaderMenuLayout can trigger. createCallback builds an implementation bound to
     * one document, reader and annotation manager.
     */
    public interface MenuBarCallback {
        void toggleBookmark();
        boolean isBookmarked();
        int getColor(int pageIndex);
        void navigateTo(Location2 pagePosition);
        void openClipping();
        void showNotes();
        AnnotationListAdapter getAnnotationAdapter();
        void openSearch();
    }


    /**
     * An inner class, because getView and reloadAnnotations use the enclosing bar's menuView.
     */
    public class AnnotationListAdapter extends BaseAdapter {

        /**
         * Filled in place (clear, then addAll) on the UI thread, so the adapter always reads the
         * same list instance.
         */
        List<IAnnotation> annotations = new ArrayList<>();
        AnnotationManager annotationsManager;
        Context context;
        String documentKey;
        AVEDocument document;

        public AnnotationListAdapter(Context context, AnnotationManager annotationsManager, String documentKey, AVEDocument document) {
            this.context = context;
            this.annotationsManager = annotationsManager;
            this.documentKey = documentKey;
            this.document = document;
        }

        /**
         * Resolves the location to its page in the document. A null or empty title falls back to
         * the page name.
         */
        public String getPageTitle(Location2 pagePosition) {
            Page page = document.getPageForLocation(context, pagePosition);
            String pageTitle = page.getTitle();
            if (TextUtils.isEmpty(pageTitle)) {
                pageTitle = page.getName();
            }

            return pageTitle;
        }

        /**
         * Does nothing until the manager reports it is loaded; the onLoaded listener calls this
         * again at that point. The bookmarks are fetched on a new thread, and the list is refilled
         * and the change announced on the UI thread through menuView.post.
         */
        private void reloadAnnotations() {
            if (annotationsManager != null) {
                if (annotationsManager.isLoaded()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<IAnnotation> bookmarks = new ArrayList<IAnnotation>(annotationsManager.getBookmarks(new Location2[0]));
                            menuView.post(new Runnable() {
                                @Override
                                public void run() {
                                    annotations.clear();
                                    annotations.addAll(bookmarks);
                                    notifyDataSetChanged();
                                    menuView.refresh();
                                }
                            });
                        }
                    }).start();
                }
            }
        }

        /**
         * True is kept valid by getItemId deriving each id from the bookmark's location instead of
         * its position, so ids survive reordering.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            IAnnotation annotation = annotations.get(position);
            NoLocation noLocation = (NoLocation)document.resolveLocation(annotation.getLocation());
            // Packs both suffixes into one number. For example, textSuffix 3 and imageSuffix 7
            // give 3 * 1000 + 7 = 3007. Like getView, this assumes the resolved location is a
            // NoLocation.
            return noLocation.getTextSuffix() * 1000 + noLocation.getImageSuffix();
        }

        @Override
        public Object getItem(int position) {
            return annotations.get(position);
        }

        @Override
        public int getCount() {
            return annotations.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // ArticleRowView is an inner class of ReaderMenuLayout, so it needs the menuView
                // instance to be created. A recycled convertView is reused and only rebound.
                view = menuView.new ArticleRowView(context);
            }
            IAnnotation annotation = annotations.get(position);
            // The cast expects every bookmark to resolve to a NoLocation; any other Location2 type
            // throws ClassCastException.
            NoLocation noLocation = (NoLocation)document.resolveLocation(annotation.getLocation());
            int textSuffix = noLocation.getTextSuffix();
            int imageSuffix = noLocation.getImageSuffix();
            String title = getPageTitle(noLocation);
            ((ReaderMenuLayout.ArticleRowView) view).bind(title, textSuffix, imageSuffix);
            return view;
        }

        /**
         * Positions must arrive in descending order. Removing the highest index first keeps the
         * lower indices valid: with [5, 2], removing index 5 leaves index 2 pointing at the same
         * item. The adapter is not notified here.
         */
        public void deleteAnnotations(int[] reverseSortedPositions) {
            for (int pos : reverseSortedPositions) {
                // Delete
                IAnnotation annotation = annotations.get(pos);
                if (annotation != null) {
                    annotationsManager.removeAnnotation(annotation);
                    // The int argument selects List.remove(int index), not remove(Object).
                    annotations.remove(pos);
                }
            }
        }

        /**
         * Linear scan that resolves each bookmark's location. It returns the first index whose
         * text and image suffixes both match, or -1 when none do, including on an empty list.
         */
        public int findAnnotationPosition(int textSuffix, int imageSuffix) {
            for (int i = 0; i < annotations.size(); i++) {
                IAnnotation annotation = annotations.get(i);
                NoLocation noLocation = (NoLocation)document.resolveLocation(annotation.getLocation());
                if (noLocation.getTextSuffix() == textSuffix && noLocation.getImageSuffix() == imageSuffix) {
                    return i;
                }
            }

            return -1;
        }
    }
}
