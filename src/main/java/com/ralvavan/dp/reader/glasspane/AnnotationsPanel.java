/*
 * Builds a right-side sliding panel with two swipeable tabs, a grid of bookmarks and a list of
 * notes, plus a search field and a switch. Every user action is forwarded to the controller held
 * in annotationBar. setupViews inflates the layout and wires all listeners once per construction,
 * and setAnnotationImpl can swap the controller later and syncs the switch to it. The four
 * pull-to-refresh layouts share one reload task stored in refreshTask, so only one reload runs at
 * a time and its end clears every spinner. applyColors recolors the spinners, search field, tabs
 * and switch from a background color and an accent color.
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
import android.widget.ListView;
import android.widget.Switch;

import com.android.view.SlidingTabLayout;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingPanel;

import es.rba.historianationalgeographic.android.R;

@Deprecated
public class AnnotationsPanel extends SlidingPanel {

    protected GridView bookmarksGrid;
    protected ListView notesList;
    protected Switch quickButtonSwitch;
    protected EditText searchField;

    protected SwipeRefreshLayout bookmarkRefresh, bookmarkEmptyRefresh;
    protected SwipeRefreshLayout annotationRefresh, annotationEmptyRefresh;

    /**
     * Non-null only while a reload is running; the refresh listeners test it to refuse a second
     * reload, and onPostExecute sets it back to null.
     */
    protected AsyncTask<Object, Object, Object> refreshTask;

    protected SlidingTabLayout tabs;

    /**
     * Target of every listener wired in setupViews; the one-argument constructor leaves it null,
     * so setAnnotationImpl has to run before the user touches the switch, search field, a row or a
     * refresh gesture.
     */
    protected OldAnnotationBar.AnnotationBarController annotationBar;

    public AnnotationsPanel(Context context) {
        super(context);
        setupViews(context);
    }

    public AnnotationsPanel(Context context, OldAnnotationBar.AnnotationBarController annotationBar) {
        super(context);
        this.annotationBar = annotationBar;
        setupViews(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs once from a constructor: it inflates the panel content, places it on the right edge and
     * looks up every child that applyColors and setAnnotationImpl later use, so those methods
     * assume it has finished.
     */
    protected void setupViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(
                R.layout.afdpreader_old_layout_list_annotations_bookmarks, this, false);
        setContentView(contentView);
        setSlidingSide(Gravity.RIGHT);

        tabs = (SlidingTabLayout) contentView.findViewById(R.id.sliding_tabs);
        ViewPager pager = (ViewPager) contentView.findViewById(R.id.viewpager);
        // Serves the two tab pages from views already present in the inflated layout rather than
        // creating new ones; instantiateItem returns the existing view found by id, and
        // isViewFromObject matches it by identity.
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getResources().getString(R.string.bookmarks);
                    case 1:
                        return getResources().getString(R.string.annotations);
                }
                // Reached only for positions outside 0 and 1, which the pager never asks for
                // because getCount returns 2.
                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int resId = 0;
                switch (position) {
                    case 0:
                        resId = R.id.bookmarksTab;
                        break;
                    case 1:
                        resId = R.id.notesTab;
                        break;
                }
                return findViewById(resId);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return o instanceof View && view == o;
            }
        };
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);

        quickButtonSwitch =
                (Switch) contentView.findViewById(R.id.button_display_quick_action_button);
        quickButtonSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The switch state goes straight to the controller's edit mode; it fires for user
                // taps and also for the setChecked call in setAnnotationImpl when that call
                // changes the state.
                annotationBar.setEditMode(isChecked);
            }
        });

        bookmarksGrid = (GridView) contentView.findViewById(R.id.list_bookmarks);
        notesList = (ListView) contentView.findViewById(R.id.list_notes_annotations);

        // Reloads annotations off the UI thread; a pull while refreshTask is set starts nothing,
        // so that spinner just keeps turning until the running task ends.
        final SwipeRefreshLayout.OnRefreshListener onBookmarkRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshTask == null) {
                    refreshTask = new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... objects) {
                            try {
                                // Runs on a background thread; any exception is printed and
                                // swallowed, so onPostExecute still runs and the spinners stop.
                                annotationBar.reloadAnnotations();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            // onPostExecute runs on the UI thread, so it can stop all four
                            // spinners, including any pulled on the other tab while this reload
                            // ran, and then free refreshTask for the next pull.
                            bookmarkRefresh.setRefreshing(false);
                            bookmarkEmptyRefresh.setRefreshing(false);
                            annotationRefresh.setRefreshing(false);
                            annotationEmptyRefresh.setRefreshing(false);
                            refreshTask = null;
                        }
                    };
                    refreshTask.execute();
                }

            }
        };

        // Same reload as the bookmark listener, differing only in the order the spinners are
        // stopped; both share refreshTask, so a pull on either tab blocks a reload from the other
        // until it ends.
        final SwipeRefreshLayout.OnRefreshListener onAnnotationRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshTask == null) {
                    refreshTask = new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... objects) {
                            try {
                                annotationBar.reloadAnnotations();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            annotationRefresh.setRefreshing(false);
                            annotationEmptyRefresh.setRefreshing(false);
                            bookmarkRefresh.setRefreshing(false);
                            bookmarkEmptyRefresh.setRefreshing(false);
                            refreshTask = null;
                        }
                    };
                    refreshTask.execute();
                }

            }
        };

        // The listeners above read these fields only when a refresh fires, which is after this
        // lookup, so creating the listeners first is fine.
        bookmarkRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container_bookmark);
        annotationRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container_annotations);
        annotationEmptyRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.empty_annotations_layout);
        bookmarkEmptyRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.empty_bookmarks_layout);

        annotationRefresh.setOnRefreshListener(onAnnotationRefreshListener);
        annotationEmptyRefresh.setOnRefreshListener(onAnnotationRefreshListener);
        bookmarkRefresh.setOnRefreshListener(onBookmarkRefreshListener);
        bookmarkEmptyRefresh.setOnRefreshListener(onBookmarkRefreshListener);

        // Bookmark grid items fade in over 50 ms while sliding down from one own-height above
        // their place over 100 ms; the true argument makes both parts share one interpolator.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        // A delay of 0.5 starts each grid item half an animation length after the previous one;
        // with the set's longest part at 100 ms, items start 50 ms apart.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        bookmarksGrid.setLayoutAnimation(controller);

        searchField = (EditText) contentView.findViewById(R.id.search);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence typedText, int start, int before, int count) {
                // Every edit passes the whole current text to the controller, so clearing the
                // field sends the empty string.
                annotationBar.filterAnnotations(typedText.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Using the refresh layouts as empty views keeps pull-to-refresh available while a tab has
        // no items.
        bookmarksGrid.setEmptyView(bookmarkEmptyRefresh);
        notesList.setEmptyView(annotationEmptyRefresh);

        // One listener class serves both the grid and the list, so both adapters must return
        // AnnotationItem objects.
        notesList.setOnItemClickListener(new AnnotationItemClickListener());
        bookmarksGrid.setOnItemClickListener(new AnnotationItemClickListener());
    }

    /**
     * The controller is stored before setChecked because setChecked can fire the switch listener,
     * which then calls setEditMode on the new controller.
     */
    public void setAnnotationImpl(OldAnnotationBar.AnnotationBarImpl impl) {
        this.annotationBar = impl;
        quickButtonSwitch.setChecked(annotationBar.isQuickActionEnabled());
    }

    /**
     * Must run after setupViews; backgroundColor colors the text and the spinner backgrounds,
     * while accentColor colors the spinner arrows, the selection highlight and the checked or
     * focused states.
     */
    public void applyColors(@ColorInt int backgroundColor, @ColorInt int accentColor) {
        bookmarkRefresh.setColorSchemeColors(accentColor);
        bookmarkRefresh.setProgressBackgroundColorSchemeColor(backgroundColor);
        annotationRefresh.setColorSchemeColors(accentColor);
        annotationRefresh.setProgressBackgroundColorSchemeColor(backgroundColor);
        annotationEmptyRefresh.setColorSchemeColors(accentColor);
        annotationEmptyRefresh.setProgressBackgroundColorSchemeColor(backgroundColor);
        bookmarkEmptyRefresh.setColorSchemeColors(accentColor);
        bookmarkEmptyRefresh.setProgressBackgroundColorSchemeColor(backgroundColor);
        // canaryColor is a weaker form of the background used for hints and idle states: only a
        // fully opaque color (alpha 0xFF) goes through ColorTools.withAlpha with 0x90, and a color
        // that already has transparency is used unchanged.
        int canaryColor = backgroundColor;
        if (Color.alpha(canaryColor) == 0xFF) {
            canaryColor = ColorTools.withAlpha(canaryColor, (byte) 0x90);
        }
        searchField.setTextColor(backgroundColor);
        searchField.setHintTextColor(canaryColor);
        searchField.setHighlightColor(accentColor);

        // ColorStateList takes the first row whose conditions all hold, so order matters: an
        // unfocused, unchecked view matches row one and gets canaryColor, a checked one matches
        // row two and gets accentColor, and a focused, unchecked one fails rows one to three and
        // gets accentColor from row four. Rows three and four together cover every state, so no
        // state falls through.
        int[][] states = new int[][]{
                new int[]{
                        -android.R.attr.state_checked, -android.R.attr.state_focused
                },
                new int[]{
                        android.R.attr.state_checked
                },
                new int[]{
                        -android.R.attr.state_focused
                },
                new int[]{
                        android.R.attr.state_focused
                }
        };

        int[] colors = new int[]{
                canaryColor,
                accentColor,
                canaryColor,
                accentColor
        };

        // Wrapping with DrawableCompat lets the tint list apply on platform versions without
        // native drawable tinting; the wrapped drawable is then set back as the field's
        // background.
        Drawable background = DrawableCompat.wrap(searchField.getBackground());
        DrawableCompat.setTintList(background, new ColorStateList(states, colors));
        ViewUtils.setBackgroundCompat(searchField, background);
        quickButtonSwitch.setTextColor(backgroundColor);

        // Each colorizer method returns a fixed value: a(position) gives the accent, a() the
        // background, and b(position) and b() the background with its alpha replaced by 0x20 and
        // 0x26.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int a(int position) {
                return accentColor;
            }

            @Override
            public int a() {
                return backgroundColor;
            }

            @Override
            public int b(int position) {
                return ColorUtils.setAlphaComponent(backgroundColor, 0x20);
            }

            @Override
            public int b() {
                return ColorUtils.setAlphaComponent(backgroundColor, 0x26);
            }
        });

        // Switch has getThumbDrawable and getTrackDrawable only from API 16, so older versions
        // keep the default switch look; thumb and track reuse the same state table as the search
        // field.
        if (Build.VERSION.SDK_INT > 15) {
            Drawable thumbDrawable = DrawableCompat.wrap(quickButtonSwitch.getThumbDrawable());
            DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states, colors));
            quickButtonSwitch.setThumbDrawable(thumbDrawable);
            Drawable trackDrawable = DrawableCompat.wrap(quickButtonSwitch.getTrackDrawable());
            DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, colors));
            quickButtonSwitch.setTrackDrawable(trackDrawable);
        }
    }

    private final class AnnotationItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Each adapter item is an AnnotationItem; rows whose annotation is null are ignored
            // instead of being selected.
            AnnotationItem item = (AnnotationItem) adapterView.getAdapter().getItem(position);
            IAnnotation data = item.getAnnotation();
            if (data != null) {
                annotationBar.selectAnnotation(data);
            }
        }
    }
}
