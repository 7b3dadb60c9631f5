/*
 * A sliding pane that holds a search field and a result list, passes typed queries to a
 * SearchBar.SearchCallbacks object and shows indexation progress. Each text change or editor
 * action sends the field text to the callback's setQuery, unless the indexing flag is set; in that
 * case a shared toast is shown instead. updateIndexation receives integer reason codes, flips the
 * indexing flags on the calling thread and posts the fade-in or fade-out of the progress area to
 * the main looper. A click on a non-null result hides the keyboard and passes the result to
 * revealResult. Show and hide changes open or close the keyboard and notify an optional visibility
 * listener.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.widgets.pane.SlidingPane;
import com.ralvavan.utils.widgets.ClearableEditText;

import es.rba.historianationalgeographic.android.R;

public class SearchPane extends SlidingPane {

    /**
     * Keeps the search field only for its window token, so the keyboard can be hidden before the
     * result is revealed.
     */
    private final class ResultClickListener implements AdapterView.OnItemClickListener {

        private final EditText _editText;

        /**
         * Private constructor
         *
         * @param editText the search field whose keyboard is hidden when a result is clicked
         */
        private ResultClickListener(final EditText editText) {
            _editText = editText;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The cast assumes the list adapter holds SearchResult items; any other item type
            // throws ClassCastException here.
            SearchResult result = (SearchResult) adapterView.getAdapter().getItem(position);
            if (result != null) {

                InputMethodManager inputMngr = (InputMethodManager) SearchPane.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMngr.hideSoftInputFromWindow(_editText.getApplicationWindowToken(), 0);

                // Needs _searchCallback to be set, either by a callback constructor or by
                // setSearchImpl.
                _searchCallback.revealResult(result);
            }
        }
    }

    protected LinearLayout contentView;
    protected ListView resultList;

    private LinearLayout progressLayout;
    private TextView indexationText;
    private ProgressBar progressBar;

    private EditText searchEditText;

    /**
     * Read from an integer resource in initViews; text shorter than this clears the query instead
     * of searching.
     */
    private int minTextLength;

    /**
     * True from the first reason 2, 3 or 4 update until a reason 1 update; while true, no query is
     * sent to the callback.
     */
    private boolean indexing = false;

    /**
     * Set once a reason 1 update arrives while indexing; nothing in this class resets it.
     */
    private boolean indexationComplete = false;

    /**
     * Created once in initViews and reused by every blocked query.
     */
    private Toast toast;

    protected SearchBar.SearchCallbacks _searchCallback;
    private VisibilityListener _visibilityListener;

    public interface VisibilityListener {
        void onVisibilityChanged(final boolean visibility);
    }

    public SearchPane(Context context) {
        super(context);
        initViews();
    }

    /**
     * Registers this pane with the callback through setPanel before the views exist, so callback
     * must not be null.
     */
    public SearchPane(Context context, SearchBar.SearchCallbacks callback) {
        super(context);
        _searchCallback = callback;
        _searchCallback.setPanel(this);
        initViews();
    }

    /**
     * Chains to the two-argument constructor, so the listener is still null while initViews runs;
     * it is only read later, in onStateChanged.
     */
    public SearchPane(Context context, SearchBar.SearchCallbacks callback, VisibilityListener visibilityListener) {
        this(context, callback);
        _visibilityListener = visibilityListener;
    }

    /**
     * Called from each constructor. The listeners wired here call _searchCallback, which the
     * one-argument constructor leaves null until setSearchImpl assigns it.
     */
    protected void initViews() {
        toast = Toast.makeText(getContext(),
                               getResources().getString(R.string.afdpreader_search_view_cannot_search_during_indexation),
                               Toast.LENGTH_SHORT);

        minTextLength = getContext().getResources().getInteger(R.integer.min_text_length_auto_search);

        contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_search_view, null);
        searchEditText = (ClearableEditText) contentView.findViewById(R.id.search_clearable_edittext);
        progressLayout = (LinearLayout) contentView.findViewById(R.id.search_progress_layout);
        indexationText = (TextView) contentView.findViewById(R.id.search_indexation_text);
        progressBar = (ProgressBar) contentView.findViewById(R.id.search_progress_bar);
        resultList = (ListView) contentView.findViewById(R.id.search_listview);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For example, if minTextLength were 3, typing "ab" sends an empty query that
                // clears the results, and "abc" sends "abc".
                if (s.length() < minTextLength) {

                    if (!indexing) {
                        _searchCallback.setQuery("");
                    } else {
                        // The same toast is shown again: one already on screen is kept, so fast
                        // typing during indexing does not queue repeated toasts.
                        toast.show();
                    }

                    return;
                }

                if (!indexing) {
                    _searchCallback.setQuery(s.toString());
                } else {
                    toast.show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Nothing to do here
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!indexing) {
                    _searchCallback.setQuery(v.getText().toString());
                } else {
                    toast.show();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the query is sent.
                return false;
            }
        });

        resultList.setOnItemClickListener(new ResultClickListener(searchEditText));

        // Focus is requested before the view is attached, so the field is focused once the pane
        // shows.
        searchEditText.requestFocus();
        setContentView(contentView);

    }

    /**
     * Replaces the callback, but unlike the constructor it does not call setPanel on the new one.
     */
    public void setSearchImpl(SearchBar.SearchBarImpl searchImpl) {
        _searchCallback = searchImpl;
    }

    @Override
    public void onStateChanged(boolean shown, boolean animated, boolean fromUIThread) {
        // The superclass handles the pane state first; the keyboard and the listener react
        // afterwards.
        super.onStateChanged(shown, animated, fromUIThread);

        if (!shown) {
            // Close keyboard
            InputMethodManager inputMngr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMngr.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
        } else if (TextUtils.isEmpty(searchEditText.getText())) {
            // Open keyboard
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        if (_visibilityListener != null)
            _visibilityListener.onVisibilityChanged(shown);
    }

    /**
     * Reason 1 ends indexing, reason 2 or 3 starts it, and reason 4 starts it if needed and
     * reports progress. The flags change on the calling thread, but view changes are posted to the
     * main looper. For example, the sequence 2, 4, 4, 1 fades the area in once, updates the bar
     * twice, then fades it out.
     */
    public void updateIndexation(int reason, Bundle userInfo) {
        // A reason 1 update that arrives while not indexing is ignored, so indexationComplete
        // stays false.
        if (reason == 1 && indexing) {
            // Indexation finished: fade out the progress area
            indexing = false;
            indexationComplete = true;
            {
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // If the progress area never became visible, there is nothing to fade out.
                        if (progressLayout.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        indexationText.setText(getResources().getString(R.string.afdpreader_search_view_indexation_complete));
                        final Animation animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_out);
                        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // GONE is set only when the fade ends, so the area keeps its space
                                // while it fades and then collapses.
                                progressLayout.setVisibility(View.GONE);
                                progressLayout.requestLayout();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        progressLayout.startAnimation(animationFadeOut);
                    }
                });

            }
        } else if (reason == 2 || reason == 3) {
            // This guard makes repeated start notifications fade the area in only once.
            if (!indexing) {
                indexing = true;
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(true);
                        Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in);
                        progressLayout.startAnimation(animationFadeIn);
                    }
                });
            }
        } else if (reason == 4) {
            // Indexation in progress: show the progress value from the bundle
            if (!indexing) {
                indexing = true;
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(true);
                        Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in);
                        progressLayout.startAnimation(animationFadeIn);
                    }
                });
            }
            // Stays -1 when no bundle is given; a bundle without the key yields 0, the
            // Bundle.getInt default.
            int nbPg = -1;
            if (userInfo != null) {
                nbPg = userInfo.getInt("AndroidRalvavan.IndexationInProgress");
            }
            // Unlike the visibility change, the progress value is set directly on the calling
            // thread rather than posted.
            if (progressBar != null) {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(nbPg);
            }
        }
    }

    /**
     * Reports whether an indexation has finished, as recorded by updateIndexation.
     */
    public boolean getStopSearchTimer() {
        return indexationComplete;
    }

    /**
     * Set colors for search panel.
     *
     * @param background not used
     * @param window tint of the field background when checked or focused
     * @param color text color of the search field
     */
    public void applyColors(@ColorInt final int background, @ColorInt final int window, @ColorInt final int color) {

        // if the color is fully opaque, use a translucent variant for the hint
        int hint = color;
        // An opaque text color gets alpha 0x90 (144 of 255) through ColorTools.withAlpha for the
        // hint; a color that is already translucent is used as given.
        if (Color.alpha(hint) == 255)
            hint = ColorTools.withAlpha(color, (byte) 0x90);

        searchEditText.setTextColor(color);
        searchEditText.setHintTextColor(hint);
        searchEditText.setHighlightColor(color);

        // ColorStateList uses the first state set that matches: checked gives window, focused
        // gives window, and not checked gives hint. Because a view is always either checked or
        // not, the fourth entry is never reached.
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{android.R.attr.state_focused}, new int[]{-android.R.attr.state_checked},
                                     new int[]{-android.R.attr.state_focused}};

        int[] colors = new int[]{window, window, hint, hint};

        android.content.res.ColorStateList colorStateList = new android.content.res.ColorStateList(states, colors);
        // The existing background is wrapped with DrawableCompat so that the tint list works on
        // older platforms, then set back on the field.
        Drawable unwrappedDrawable = searchEditText.getBackground();
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);

        ViewUtils.setBackgroundCompat(searchEditText, wrappedDrawable);
    }
}
