/*
 * A right-side sliding panel with two tabs, bookmarks and annotations, plus a search field and a
 * switch that shows or hides the quick action. The constructor stores the callback and calls
 * initViews, which inflates the layout and wires the tabs, the switch, the annotation list and
 * then the bookmark grid. Every user action is passed to annotationBarImpl. Both tabs'
 * pull-to-refresh listeners share refreshTask, so only one background clear runs at a time, and
 * when it finishes all four refresh spinners stop. applyColors recolors the views that initViews
 * set up.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.android.view.SlidingTabLayout;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.glasspane.annotationview.annotation.AnnotationListView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingPanel;

public class AnnotationPanelView extends SlidingPanel {

    /**
     * Receives every user action from the panel; setAnnotationImpl can replace it after
     * construction.
     */
    protected AnnotationBar.AnnotationBarImplementation annotationBarImpl;
    protected Switch quickActionSwitch;
    protected GridView bookmarksGrid;
    protected EditText searchField;
    protected SwipeRefreshLayout bookmarksRefresh;
    protected SwipeRefreshLayout bookmarksEmptyRefresh;
    protected SwipeRefreshLayout annotationsRefresh;
    protected SwipeRefreshLayout annotationsEmptyRefresh;
    protected AnnotationListView annotationList;
    /**
     * Shared by both tabs' refresh listeners: it is non-null while a clear is running, so a second
     * pull in the meantime starts nothing; onPostExecute sets it back to null on the UI thread.
     */
    protected AsyncTask<Object, Object, Object> refreshTask;

    public AnnotationPanelView(Context context, AnnotationBar.AnnotationBarImplementation annotationBarImpl) {
        super(context);
        this.annotationBarImpl = annotationBarImpl;
        initViews(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * setupAnnotationList runs before setupBookmarkList, so all four refresh fields are assigned
     * before either refresh task can finish and stop their spinners.
     */
    protected void initViews(Context context) {
        // Inflated against this view with attachToRoot false so the root's layout params resolve,
        // and setContentView does the attaching.
        contentView = LayoutInflater.from(context).inflate(R.layout.afdpreader_layout_list_annotations_bookmarks, this, false);
        setContentView(contentView);
        setSlidingSide(Gravity.RIGHT);
        setupTabs();
        setupQuickActionSwitch();
        setupAnnotationList();
        setupBookmarkList();
    }

    /**
     * Kept as a field because applyColors installs a tab colorizer on it later.
     */
    protected SlidingTabLayout tabLayout;

    /**
     * The pager adapter creates no pages: instantiateItem returns views already in the inflated
     * layout, looked up by id, so both tab pages must exist in that layout.
     */
    private void setupTabs() {
        tabLayout = (SlidingTabLayout) contentView.findViewById(R.id.sliding_tabs);
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        // On instancie notre nouveau PagerAdapter
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Two fixed pages: 0 is bookmarks and 1 is annotations; getPageTitle and
                // instantiateItem must keep this same order.
                return 2;
            }

            public CharSequence getPageTitle(int position) {
                // Any position other than 0 or 1 leaves the title null.
                String title = null;

                switch (position) {
                    case 0:
                        title = getResources().getString(R.string.bookmarks);
                        break;
                    case 1:
                        title = getResources().getString(R.string.annotations);
                        break;
                }

                return title;
            }

            @Override public Object instantiateItem(ViewGroup container, int position) {
                int tabId = 0;
                switch (position) {
                    case 0:
                        tabId = R.id.bookmarksTab;
                        break;
                    case 1:
                        tabId = R.id.notesTab;
                        break;
                }

                // Uses the panel's own findViewById rather than adding anything to container, so
                // the pager only switches between existing children.
                return findViewById(tabId);
            }

            @Override public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a page matches only
                // when the view is that same instance.
                return object instanceof View && view == object;
            }
        });

        tabLayout.setViewPager(viewPager);
    }

    private void setupQuickActionSwitch() {
        quickActionSwitch = (Switch) contentView.findViewById(R.id.button_display_quick_action_button);

        quickActionSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Forwards the new state right away; the listener also fires when
                // setAnnotationImpl calls setChecked with a value different from the current one.
                annotationBarImpl.setQuickActionVisible(isChecked);
            }
        });
    }

    private void setupBookmarkList() {
        bookmarksGrid = (GridView) contentView.findViewById(R.id.list_bookmarks);
        bookmarksRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container_bookmark);
        bookmarksEmptyRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.empty_bookmarks_layout);

        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores the pull while a clear from either tab is still running; that spinner
                // keeps going until the running task ends.
                if (refreshTask == null) {
                    refreshTask = new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... urls) {
                            try {
                                // Runs off the UI thread; exceptions are printed and swallowed so
                                // onPostExecute still runs and the spinners stop.
                                annotationBarImpl.clearAnnotations();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object ignore) {
                            super.onPostExecute(ignore);
                            // All four spinners are stopped because the shared task may have been
                            // started from either tab or from either tab's empty view.
                            bookmarksRefresh.setRefreshing(false);
                            bookmarksEmptyRefresh.setRefreshing(false);
                            annotationsRefresh.setRefreshing(false);
                            annotationsEmptyRefresh.setRefreshing(false);
                            refreshTask = null;
                        }
                    };
                    refreshTask.execute();
                }
            }
        };

        // The grid container and its empty-state container share one listener, so a pull works
        // whether or not the grid has items.
        bookmarksRefresh.setOnRefreshListener(refreshListener);
        bookmarksEmptyRefresh.setOnRefreshListener(refreshListener);

        // Layout animation

        AnimationSet set = new AnimationSet(true);

        // Each grid item fades in over 50 ms while sliding down over 100 ms from one full item
        // height above (-1.0 relative to itself) into place.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        // The 0.5 delay is a fraction of the animation's duration and staggers the start of each
        // following item.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        bookmarksGrid.setLayoutAnimation(controller);

        bookmarksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View videw, int pos, long id) {
                // Items in the grid's adapter must be AnnotationItem or this cast throws; items
                // without an annotation are ignored below.
                AnnotationItem item = (AnnotationItem) adapterView.getAdapter().getItem(pos);

                IAnnotation annotation = item.getAnnotation();
                if (annotation != null) {
                    annotationBarImpl.goToAnnotation(annotation);
                }
            }
        });

        // The search field is set up here with the bookmarks, and each edit passes the whole
        // current text to showMessage, including an empty string when the field is cleared.
        searchField = (EditText) contentView.findViewById(R.id.search);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                annotationBarImpl.showMessage(s.toString());
            }
            public void afterTextChanged(Editable s) {}
        });

        // The grid hides itself and shows bookmarksEmptyRefresh when its adapter has no items,
        // which keeps pull-to-refresh working when the grid is empty.
        bookmarksGrid.setEmptyView(bookmarksEmptyRefresh);
    }

    private void setupAnnotationList() {
        annotationList = (AnnotationListView) contentView.findViewById(R.id.list_notes_annotations);

        annotationsRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container_annotations);
        annotationsEmptyRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.empty_annotations_layout);
        // Same empty-view pattern as the bookmark grid, so the annotations tab can also be
        // refreshed while it is empty.
        annotationList.setEmptyView(annotationsEmptyRefresh);

        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshTask == null) {
                    refreshTask = new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... urls) {
                            try {
                                annotationBarImpl.clearAnnotations();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object ignore) {
                            super.onPostExecute(ignore);
                            // Same shutdown as in the bookmark listener, plus a call to
                            // initSwipeUndo on the annotation list after the clear.
                            annotationsRefresh.setRefreshing(false);
                            annotationsEmptyRefresh.setRefreshing(false);
                            bookmarksRefresh.setRefreshing(false);
                            bookmarksEmptyRefresh.setRefreshing(false);

                            annotationList.initSwipeUndo();

                            refreshTask = null;
                        }
                    };
                    refreshTask.execute();
                }
            }
        };

        annotationsRefresh.setOnRefreshListener(refreshListener);
        annotationsEmptyRefresh.setOnRefreshListener(refreshListener);
    }

    /**
     * Swaps the callback and then syncs the switch to it; if the checked state changes, the switch
     * listener pushes that same value back to the new implementation.
     */
    public void setAnnotationImpl(AnnotationBar.AnnotationBarImpl impl) {
        annotationBarImpl = impl;
        quickActionSwitch.setChecked(annotationBarImpl.hasQuickAction());
    }

    /**
     * The same spinner and background colors go to all four refresh containers, so both tabs and
     * both empty states look alike.
     */
    public void applyColors(@ColorInt final int progressColor, @ColorInt final int backgroundColor, @ColorInt final int textColor) {
        bookmarksRefresh.setColorSchemeColors(progressColor);
        bookmarksRefresh.setProgressBackgroundColorSchemeColor(backgroundColor);
        annotationsRefresh.setColorSchemeColors(progressColor);
        annotationsRefresh.setProgressBackgroundColorSchemeColor(backgroundColor);
        annotationsEmptyRefresh.setColorSchemeColors(progressColor);
        annotationsEmptyRefresh.setProgressBackgroundColorSchemeColor(backgroundColor);
        bookmarksEmptyRefresh.setColorSchemeColors(progressColor);
        bookmarksEmptyRefresh.setProgressBackgroundColorSchemeColor(backgroundColor);


        int highlightedTextSearchColor = textColor;
        // Fully opaque text gets a translucent copy from ColorTools.withAlpha for the hint and
        // unselected states; text that already has alpha is used as it is.
        if (Color.alpha(textColor) == 255) {
            highlightedTextSearchColor = ColorTools.withAlpha(textColor, (byte) 144);
        }

        searchField.setTextColor(textColor);
        searchField.setHintTextColor(highlightedTextSearchColor);
        searchField.setHighlightColor(backgroundColor);

        // A ColorStateList takes the first row that matches. For example, a focused, unchecked
        // field fails rows one to three and gets backgroundColor from row four; an unfocused field
        // gets the hint color.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked, -android.R.attr.state_focused},
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_focused},
                new int[]{android.R.attr.state_focused},
        };
        int[] colors = new int[]{
                highlightedTextSearchColor,
                backgroundColor,
                highlightedTextSearchColor,
                backgroundColor,
        };

        // The background is wrapped with DrawableCompat so the tint list also applies on older
        // platform versions, then set back as the background.
        Drawable wrappedDrawable = DrawableCompat.wrap(searchField.getBackground());
        DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(states, colors));
        ViewUtils.setBackgroundCompat(searchField, wrappedDrawable);

        quickActionSwitch.setTextColor(textColor);


        // The colorizer keeps the final parameters: the indicator uses the accent color, and the
        // divider and bottom border use the text color at alpha 32 and 38 out of 255.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return backgroundColor;
            }

            @Override
            public int getDividerColor(int position) {
                return ColorUtils.setAlphaComponent(textColor, 32);
            }

            @Override
            public int getTextColor() {
                return textColor;
            }

            @Override
            public int getBottomBorderColor() {
                return ColorUtils.setAlphaComponent(textColor, 38);
            }
        });

        // Switch.getThumbDrawable and getTrackDrawable exist only from API 16, so on older devices
        // the switch keeps its default thumb and track.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            wrappedDrawable = DrawableCompat.wrap(quickActionSwitch.getThumbDrawable());
            DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(states, colors));
            quickActionSwitch.setThumbDrawable(wrappedDrawable);

            wrappedDrawable = DrawableCompat.wrap(quickActionSwitch.getTrackDrawable());
            DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(states, colors));
            quickActionSwitch.setTrackDrawable(wrappedDrawable);
        }
    }

    public AnnotationBar.AnnotationBarImplementation getAnnotationBarImplementation() {
        return annotationBarImpl;
    }
}
