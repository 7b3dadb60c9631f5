/*
 * Builds and drives the reader's menu toolbar inside the glasspane. createView builds a container
 * holding an app-compat toolbar, a thin chapter-progress strip and an optional shadow, caches it,
 * and keeps weak references to the document, pages, reader view and context. Menu items come from
 * the glasspane's menu bar description, optionally replaced by a subclass override, and each item
 * id is an index that onMenuItemSelected uses to find the item again and hand its action to the
 * reader activity. Scroll callbacks set the subtitle to the current article's title, the chapter
 * source's listener fills the progress strip, and theme changes recolour the bar, its icons and
 * the system bars.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderDebugFlags;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.PagePositionsListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ChapterSource;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.events.EventBus;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.graphics.drawable.RotatedDrawable;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;

import es.rba.historianationalgeographic.android.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class ToolbarBar extends Glasspane.ToolbarController {
    /**
     * Weak references do not keep the document, page list or reader view alive, so get() can
     * return null once they are collected; onScrollChanged and setVisibility check for that, while
     * the menu code dereferences documentRef directly.
     */
    protected WeakReference<AVEDocument> documentRef;
    protected WeakReference<List<PageMetadata>> pagesRef;
    protected WeakReference<ReaderView> readerSessionRef;

    /**
     * Holds the context passed to createView; the menu callbacks cast it to ReaderActivity.
     */
    private WeakReference<Context> contextRef;

    /**
     * Cached by the first createView call; every later callback reads the toolbar and progress bar
     * through it.
     */
    private ToolbarContainer toolbarView = null;

    public ToolbarBar(@NonNull Glasspane glasspane) {
        super(glasspane);
    }

    /**
     * Uses the scroll position as an index into the document's articles and shows that article's
     * title as the toolbar subtitle. A position outside 0 to size minus 1, or a missing document
     * or article list, leaves the subtitle unchanged. An empty title clears the subtitle instead
     * of showing blank text.
     */
    @Override
    public void onScrollChanged(int position, int offset, int scrollState) {
        super.onScrollChanged(position, offset, scrollState);

        if (documentRef != null) {
            AVEDocument document = documentRef.get();

            if (document != null && document.getArticles() != null && position >= 0 && position < document.getArticles().size()) {
                Article article = document.getArticles().get(position);
                if (article != null) {
                    String newTitle = article.getTitle();

                    toolbarView.toolbar.setSubtitle(TextUtils.isEmpty(newTitle) ? null : newTitle);
                }
            }
        }

    }

    @Override
    public @NonNull View createView(@NonNull final Context context, @Nullable String title, @NonNull final AVEDocument document, List<PageMetadata> pages, @NonNull final ReaderView readerView) {
        // A second call returns the same view without touching the stored references or
        // registering the progress listener again.
        if (toolbarView != null) {
            return toolbarView;
        }

        // Position 1 means the bar is at the top
        MenuBarDescription menuBarDescription = getGlasspane().getMenuBarDescription();
        // A missing description counts as a top bar, so with no menu bar description the toolbar
        // is stacked at the top.
        boolean isTop = menuBarDescription == null || menuBarDescription.getPosition() == 1;
        boolean noBrowseBar = getGlasspane().getBrowseBarDescription() == null || !getGlasspane().getBrowseBarDescription().isVisible();

        documentRef = new WeakReference<>(document);
        // A null page list keeps whatever pagesRef already held.
        if (pages != null) {
            pagesRef = new WeakReference<>(pages);
        }

        contextRef = new WeakReference<Context>(context);
        readerSessionRef = new WeakReference<>(readerView);

        // The context must be a ReaderActivity here, an AVEReaderContext below and an
        // AppCompatActivity inside the toolbar's constructor, or a cast or exception fails.
        toolbarView = new ToolbarContainer(context, ((ReaderActivity) context).getDocumentTitle(), document.getMenuBar(), noBrowseBar);

        progressService = (ChapterSource) ((AVEReaderContext) context).getService(8);
        // With no chapter list the strip is hidden and no listener is registered, so onProgress
        // never fires for this bar.
        if (progressService.getChapters() == null) {
            toolbarView.progressBar.setVisibility(View.GONE);
        } else {
            progressService.addProgressListener(progressListener);
        }

        StackLayout.StackLayoutParams.StackSide side = (isTop ? StackLayout.StackLayoutParams.StackSide.TOP : StackLayout.StackLayoutParams.StackSide.BOTTOM);
        StackLayout.StackLayoutParams params = new StackLayout.StackLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, side);

        // The 5 dp margin is applied only to a top bar with no visible browse bar, the same case
        // in which ToolbarContainer adds its shadow.
        int margin = DensityUtils.dpToPx(5);
        if (isTop && noBrowseBar) {
            params.margin = margin;
        }

        toolbarView.setLayoutParams(params);

        return toolbarView;
    } // !createView

    @Override
    public @NonNull View getView2() {
        return toolbarView;
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        super.onFullscreenChanged(isFullscreen);
    }

    /**
     * Returns false when the reader has no current page; otherwise it asks the document's
     * annotation manager whether that page's position location carries a bookmark.
     */
    private boolean isCurrentPageBookmarked(ReaderActivity readerActivity){
        ReaderView readerView = readerActivity.getReaderView();
        AnnotationManager annotationManager = readerView.getAveDocument().getAnnotationManager();
        return (readerView.getCurrentPage() != null && annotationManager.hasBookmark(readerView.getCurrentPage().getPositionLocation()));
    }

    /**
     * Replaces the support action bar's up arrow with a tinted copy. Any exception is printed and
     * swallowed, leaving the existing indicator in place.
     */
    public static void tintHomeIndicator(AppCompatActivity activity, int color) {
        try {
            Drawable upArrow = ViewUtils.getDrawableCompat(activity, R.drawable.abc_ic_ab_back_material);
            if (upArrow != null){
                upArrow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                final ActionBar supportActionBar = activity.getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setHomeAsUpIndicator(upArrow);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Depth-first search that visits children from last to first and matches the overflow button
     * by its class name, since that class cannot be referenced directly. The first match is tinted
     * and true is propagated up so the search stops; false means no such button exists in the tree
     * yet.
     */
    private static boolean tintOverflowButton(ViewGroup viewGroup, PorterDuffColorFilter filter) {
        for (int i= viewGroup.getChildCount() - 1; i >= 0; i--) {
            final View child = viewGroup.getChildAt(i);
            if (child.getClass().getName().equals("android.support.v7.widget.ActionMenuPresenter$OverflowMenuButton")) {
                ((AppCompatImageView) child).setColorFilter(filter);
                return true;
            }
            else if (child instanceof ViewGroup) {
                if (tintOverflowButton((ViewGroup)child, filter))
                    return true;
            }
        }
        return false;
    }

    /**
     * The overflow button may not exist until the action menu is laid out, so the search runs on
     * the next global layout pass, and the listener removes itself so each call tints at most
     * once.
     */
    protected void applyOverflowTint(final Activity activity, final PorterDuffColorFilter filter) {
        //Search through all Activity views for 3-dot menu ImageView
        final ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tintOverflowButton((ViewGroup) activity.getWindow().getDecorView(), filter);
                removeLayoutListener(decorView, this);
            }
        });
    }

    /**
     * Before Jelly Bean only removeGlobalOnLayoutListener exists; later versions use the renamed
     * removeOnGlobalLayoutListener.
     */
    private void removeLayoutListener(final View v, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Rebuilds the whole menu on each call. Items that cannot appear in a toolbar are skipped, and
     * the table of contents item appears only when the document's TOC has children. When a
     * subclass supplies an override, only item types found in the override are added, using the
     * override's title, icon and display mode; with no override, every valid default item is
     * added. Example: defaults [TOC, bookmark, close] with an override holding only bookmark
     * yields just the bookmark item.
     */
    @Override
    public boolean onCreateMenu(@NonNull Menu menu) {
        menu.clear();

        MenuBarDescription description = getGlasspane().menuBarDescription;
        ReaderActivity readerActivity = (ReaderActivity)contextRef.get();
        Resources resources = readerActivity.getResources();
        int menuItemTint = getGlasspane().getReaderTheme().getTextColor();

        MenuBarDescription overrideDescription = getOverrideDescription();

        MenuBarItemDescription itemDescription;
        for (int i = 0; i < description.getItems().size(); i++) {
            itemDescription = description.getItems().get(i);

            // Skip item types that are not shown in the toolbar
            boolean isValid;
            switch (itemDescription.getType()) {
                case MenuBarItemDescription.ITEM_TYPE_HIDE:
					 /* fall through */
                case MenuBarItemDescription.ITEM_TYPE_CLOSE:
					 /* fall through */
                case 8:
					 /* fall through */
                case MenuBarItemDescription.ITEM_TYPE_SPACING:
                    isValid = false;
                    break;
                case MenuBarItemDescription.ITEM_TYPE_SHOW_TOC:
                    isValid = (documentRef.get().getTableOfContents() != null && !documentRef.get().getTableOfContents().getChildren().isEmpty());
                    break;
                default:
                    isValid = true;
                    break;
            }

            if (!isValid) {
                continue;
            }

            itemDescription = null;

            if (overrideDescription != null) {
                // Search for an override of the current description item
                itemDescription = overrideDescription.findItem(description.getItems().get(i).getType());
            }

            if (overrideDescription == null || itemDescription != null) {
                if (itemDescription == null) {
                    // No override, use the default item from MenuBarDescription
                    itemDescription = description.getItems().get(i);
                }

                String titleText = itemDescription.getTitle(readerActivity);

                if (ReaderConfig.experimentalFeatures && TextUtils.isEmpty(titleText)) {
                    Log.e(ReaderActivity.class.getSimpleName(), "Menu item description for item of type " + itemDescription.getType() + " don't have a text defined");
                }

                // The item id is the index i in the default description, not in the override, so
                // onMenuItemSelected can fetch getItems().get(id); the priority sets the item's
                // order.
                MenuItem item = menu.add(Menu.NONE, i, itemDescription.getPriority(), titleText);

                applyMenuItemIcon(readerActivity, resources, menuItemTint, itemDescription, item);

                // getDisplayMode is passed straight to setShowAsAction, so it must hold MenuItem
                // show-as-action flags.
                item.setShowAsAction(itemDescription.getDisplayMode());
            }
        }

        // The debug item uses id -1, which onMenuItemSelected recognises before any index lookup;
        // its icon is always tinted with the theme text colour.
        if (ReaderDebugFlags.debugMode) {
            itemDescription = new MenuBarItemDescription();
            itemDescription.setType(MenuBarItemDescription.ITEM_TYPE_DEBUG);
            MenuItem item = menu.add(Menu.NONE, -1, itemDescription.getPriority(), itemDescription.getTitle(readerActivity));
            Drawable drawable = ViewUtils.getDrawableCompat(readerActivity, R.drawable.ic_bug_report_white_24dp);
            DrawableCompat.setTint(drawable, menuItemTint);
            item.setIcon(drawable);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    /**
     * An existing image file takes precedence over the resource id, and -1 as the resource id
     * means no built-in icon. File icons are decoded untinted, while resource icons are tinted
     * with menuItemTint.
     */
    private void applyMenuItemIcon(ReaderActivity readerActivity, Resources resources, int menuItemTint, MenuBarItemDescription itemDescription, MenuItem item) {
        int imageResId = itemDescription.getIconResId();

        File file = null;
        if (!TextUtils.isEmpty(itemDescription.getImagePath())) {
            file = new File(itemDescription.getImagePath());
        }

        if (file != null && file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The file is treated as 160 dpi and scaled to the screen density, so a 24 pixel
                // wide image decodes to 72 pixels wide on a 480 dpi screen.
                options.inDensity = 160;
                options.inTargetDensity = readerActivity.getResources().getDisplayMetrics().densityDpi;
                options.inScaled = true;

                String filePath = itemDescription.getImagePath();
                String filePathUsed = filePath;
                // For the add-bookmark item, the selected image replaces the normal one only when
                // the current page is already bookmarked and a selected path is set.
                if (itemDescription.getType() == MenuBarItemDescription.ITEM_TYPE_ADD_BOOKMARK) {
                    if (!TextUtils.isEmpty(itemDescription.getSelectedImagePath())) {
                        if (isCurrentPageBookmarked(readerActivity)) {
                            filePathUsed = itemDescription.getSelectedImagePath();
                        }
                    }
                }

                // A decode error or any other exception is printed and the item keeps no icon from
                // this method.
                item.setIcon(new BitmapDrawable(resources, BitmapFactory.decodeFile(filePathUsed, options)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (imageResId != -1) {
            Drawable drawable;
            if (itemDescription.getType() == MenuBarItemDescription.ITEM_TYPE_ADD_BOOKMARK) {
                // The bookmark icon is chosen by bookmark state and ignores imageResId, so the
                // filled or outlined icon always reflects the current page.
                drawable = ViewUtils.getDrawableCompat(readerActivity, isCurrentPageBookmarked(readerActivity) ? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_border_white_24dp);
            }
            else if ((itemDescription.getType() == MenuBarItemDescription.ITEM_TYPE_SUMMARY)&& (documentRef.get().isRightToLeft())) {
                // For right-to-left documents the summary icon is turned 180 degrees so it points
                // the other way.
                drawable = new RotatedDrawable(ViewUtils.getDrawableCompat(readerActivity, imageResId), 180.0f);
            } else {
                drawable = ViewUtils.getDrawableCompat(readerActivity, imageResId);
            }

            // Before Lollipop Drawable.setTint is unavailable, so the drawable is wrapped for
            // DrawableCompat tinting.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, menuItemTint);
            } else {
                drawable.setTint(menuItemTint);
            }
            item.setIcon(drawable);
        }
    }

    // Subclasses may return a description whose items replace the default ones
    protected MenuBarDescription getOverrideDescription() {
        return null;
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        ReaderActivity activity = (ReaderActivity) contextRef.get();

        // The up arrow finishes the activity. The debug id -1 maps to a fixed reader action code,
        // and any other id is an index into the default menu description, matching the ids
        // assigned in onCreateMenu.
        if (menuItem.getItemId() == android.R.id.home) {
            activity.finish();
        } else if (menuItem.getItemId() == -1) {
            activity.performMenuAction(toolbarView.toolbar, -1337, null);
        } else {
            MenuBarItemDescription menuBarItemDescription = getGlasspane().menuBarDescription.getItems().get(menuItem.getItemId());
            // The bookmark items (11 to 13) are the reader's bookmark factory's buttons, clicked
            // as the overlay's menu bar clicks them; the others ask the reader for their actions.
            if (menuBarItemDescription != null && menuBarItemDescription.getType() >= 11 && menuBarItemDescription.getType() <= 13) {
                View created = activity.getBookmarkMenuFactory().createMenuItem(menuBarItemDescription.getType());
                if (created != null) {
                    created.performClick();
                }
            } else if (menuBarItemDescription != null) {
                activity.performMenuAction(toolbarView.toolbar, menuBarItemDescription.getType(), menuBarItemDescription.getActions());
            } else {
                // Returning false reports the selection as unhandled.
                Log.e(ToolbarBar.class.getSimpleName(), "Can't get MenuBarItemDescription for id " + menuItem.getItemId());
                return false;
            }
        }
        return true;
    }

    /**
     * Undoes the EventBus registration and the progress listener added in createView.
     */
    @Override
    public void release() {
        super.release();

        EventBus.getInstance().unregister(PagePositionsListener.class, this);
        progressService.removeProgressListener(progressListener);
    }

    /**
     * The bar, title, subtitle and progress strip take the colours of the given theme.
     */
    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
        int textColorToUse = theme.getTextColor();

        toolbarView.toolbar.setBackgroundColor(theme.getPrimaryColor());
        toolbarView.toolbar.setTitleTextColor(textColorToUse);
        toolbarView.toolbar.setSubtitleTextColor(theme.getHintTextColor());

        theme.applyTo(toolbarView.progressBar);
        toolbarView.progressBar.setBarColor(theme.getTextColor());
        // The strip's track is the primary colour with its alpha scaled by 0.5, drawn under the
        // bar colour painted by onDraw.
        toolbarView.progressBar.setBackgroundColor(ColorTools.scaleAlpha(theme.getPrimaryColor(), 0.5f));

        // The up arrow and overflow icon are tinted with the glasspane's current reader theme text
        // colour rather than the theme passed in.
        tintHomeIndicator(((AppCompatActivity)toolbarView.getContext()), getGlasspane().getReaderTheme().getTextColor());
        applyOverflowTint(((AppCompatActivity)toolbarView.getContext()), new PorterDuffColorFilter(getGlasspane().getReaderTheme().getTextColor(), PorterDuff.Mode.SRC_IN));

        // Tint status bar for a top bar, navigation bar otherwise
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Position 1 colours the status bar and any other position colours the navigation bar;
            // with no menu bar description neither is changed, although createView treats that
            // case as a top bar.
            Context context = getGlasspane().getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                MenuBarDescription menuBarDescription = getGlasspane().getMenuBarDescription();
                if (menuBarDescription != null) {
                    if (menuBarDescription.getPosition() == 1) {
                        activity.getWindow().setStatusBarColor(theme.getSecondaryColor());
                    } else {
                        activity.getWindow().setNavigationBarColor(theme.getSecondaryColor());
                    }
                }
            }
        }
    }

    /**
     * Stacks the toolbar, a 6 dp progress strip and, for a top bar without a browse bar, a 5 dp
     * shadow, top to bottom.
     */
    class ToolbarContainer extends LinearLayout {
        Toolbar toolbar;
        ProgressBarView progressBar;

        public ToolbarContainer(final Context context, final String title, final MenuBarDescription menuBarDescription, boolean noBrowseBar) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            addView(toolbar = new Toolbar(context) {
                {
                    // The instance initializer runs inside the Toolbar constructor and makes this
                    // toolbar the activity's support action bar with the up arrow shown, which
                    // needs an AppCompatActivity.
                    if (!(context instanceof AppCompatActivity)) {
                        throw new RuntimeException("Glasspane weren't initialized for a AppCompatActivity, you need some new mechanics to setSupportActionBar somewhere else.");
                    }

                    ((AppCompatActivity)context).setSupportActionBar(this);
                    ((AppCompatActivity)context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    setTitle(title);
                }
            });

            addView(progressBar = new ProgressBarView(context) {
                {
                    int height = DensityUtils.dpToPx(6);
                    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
            });

            // Shadow below a top bar when there is no browse bar
            if (menuBarDescription.getPosition() == 1 && noBrowseBar) {
                // The gradient runs from a start colour chosen by isEnabled at the top down to the
                // end colour at the bottom.
                addView(new ImageView(context) {
                    {
                        setImageDrawable(new GradientDrawable(
                                        GradientDrawable.Orientation.TOP_BOTTOM,
                                        new int[]{
                                                menuBarDescription.isEnabled() ? 0x44000000 : 0xAA000000,
                                                0x00000000
                                        })
                        );

                        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(5)));
                    }
                });
            }
        } // !ToolbarContainer

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        /**
         * When the document's menu bar is not shown, any requested visibility is turned into GONE,
         * so the bar stays hidden; the request is honoured as given when the document is gone.
         */
        @Override
        public void setVisibility(int visibility) {
            AVEDocument document = documentRef.get();
            if (document != null) {
                // Force hidden if toolbar is disabled
				if (!document.getMenuBar().isShown()) {
					super.setVisibility(View.GONE);
					return;
				}
            }

            super.setVisibility(visibility);
        }
    } // !ToolbarContainer

    /**
     * Draws the progress as a filled rectangle from the left edge in the paint colour.
     */
    class ProgressBarView extends View {
        Paint paint;
        float progress;

        public ProgressBarView(Context context) {
            super(context);
            paint = new Paint();
            progress = 0;
        }

        public void setBarColor(@ColorInt int color) {
            paint.setColor(color);
        }

        /**
         * Expected in the range 0 to 1; invalidate schedules a redraw with the new width.
         */
        public void setProgress(@FloatRange(from = 0, to = 1) float progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Width is the view width times progress, so a 1080 pixel view at 0.25 fills 270
            // pixels.
            canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
        }
    } // !ProgressBarView

    /**
     * Set in createView; release removes the listener through it.
     */
    protected ChapterSource progressService;

    protected ChapterSource.ProgressListener progressListener = new ChapterSource.ProgressListener() {

        @Override
        public void onProgress(float progress, @NonNull ChapterSource.ChapterInfo chapter) {
            toolbarView.progressBar.setProgress(progress);

            // The strip is hidden once progress equals exactly 1, and later updates only change
            // its width.
            if (progress == 1) {
                toolbarView.progressBar.setVisibility(View.GONE);
            }
        }
    };

}
