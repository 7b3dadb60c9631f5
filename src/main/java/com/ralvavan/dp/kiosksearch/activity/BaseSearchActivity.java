/*
 * Drives a search screen where typing, voice input or picking a recent entry goes to a presenter,
 * which answers through onResults with recent-search items shown in an animated list. onCreate
 * wires the toolbar, edit text, overlay and recycler, then uses saved state to decide whether to
 * reveal the search UI. Revealing it waits for the toolbar's next layout, animates the toolbar in,
 * and only then asks the presenter to loadAll. Results fill the adapter and slide the list in, and
 * when that slide ends a synthetic touch is dispatched to the edit text. A submitted query is
 * saved to history before the subclass's performSearch runs, and hiding the list fades it and the
 * overlay while optionally chaining further animations, as getConfiguredWindow does to close the
 * screen.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.kioskkit.model.recent.RecentSearchItem;
import com.ralvavan.dp.kiosksearch.presenter.SearchPresenter;
import com.ralvavan.dp.kiosksearch.presenter.SearchPresenterImpl;
import com.ralvavan.dp.kiosksearch.presenter.SearchResultsCallback;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.widgets.recycler.BaseItemAnimator;
import com.ralvavan.storekit.activity.StoreKitSessionActivity;
import com.ralvavan.utils.Internet;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base class for the search activity.
 */
public abstract class BaseSearchActivity extends StoreKitSessionActivity implements SearchResultsCallback {

    /**
     * Request code matched in onActivityResult to pick out the speech recognizer's answer; results
     * carrying any other request code fall through the switch there untouched.
     */
    private static final int VOICE_RECOGNITION_CODE = 100;
    
    protected SearchToolbarView toolbar;
    protected AppCompatEditText searchEditText;
    protected RecyclerView recentRecycler;
    protected View recentOverlay;
    /**
     * Built in onCreate with this activity as its SearchResultsCallback, so results of search and
     * loadAll come back through onResults.
     */
    protected SearchPresenter presenter;
    protected RecentSearchAdapter recentAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass hook that runs before any view lookup or presenter creation.
        checkAppInitialized();
        toolbar = (SearchToolbarView) findViewById(R.id.topbar);
        searchEditText = (AppCompatEditText) findViewById(R.id.search_edittext);
        recentOverlay = findViewById(R.id.search_recent_overlay);

        presenter = new SearchPresenterImpl(this);
        recentRecycler = (RecyclerView) findViewById(R.id.search_recent_recycler);
        recentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // INVISIBLE rather than GONE keeps the recycler in layout so it has a measured height when
        // showRecentList slides it in; isRecentListVisible treats anything but VISIBLE as hidden.
        recentRecycler.setVisibility(View.INVISIBLE);
        recentAdapter = new RecentSearchAdapter();
        recentAdapter.setListener(new RecentSearchAdapter.RecentSearchListener() {
            @Override
            public void onRecentSelected(String query) {
                // The query is submitted first and then written into the field; setText fires the
                // TextWatcher, which re-runs presenter.search only if the field has focus. The
                // cursor goes to the end, or 0 for an empty query.
                onQuerySubmitted(query);
                searchEditText.setText(query);
                searchEditText.setSelection(TextUtils.isEmpty(query) ? 0 : query.length());
            }
        });
        recentRecycler.setAdapter(recentAdapter);
        recentRecycler.setItemAnimator(new BaseItemAnimator() {
            @Override
            protected void onPrepareAdd(View holder) {
                // A new row starts one row height above its slot and fully transparent;
                // onAnimateAdd brings it to translation 0 and alpha 1 over the platform short
                // animation time, and onClearAdd puts those resting values back when the add is
                // cleared.
                holder.setTranslationY(-holder.getHeight());
                holder.setAlpha(0f);
            }

            @Override
            protected ViewPropertyAnimatorCompat onAnimateAdd(View holder, ViewPropertyAnimatorCompat animation) {
                return animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setInterpolator(new DecelerateInterpolator())
                        .translationY(0)
                        .alpha(1f);
            }

            @Override
            protected void onClearAdd(View holder) {
                holder.setTranslationY(0);
                holder.setAlpha(1f);
            }
        });

        int primary = getResources().getColor(R.color.app_solid_primary_color);
        int darker = getResources().getColor(android.R.color.darker_gray);

        // The color picked here also colors the clear/mic icon, the back arrow and the query text
        // of every recent row, so all of them match.
        int finalColor = ColorTools.darkerOf(primary, darker);
        searchEditText.setSupportBackgroundTintList(ColorStateList.valueOf(finalColor));

        //clear or voice search button
        final AppCompatImageView clearOrSpeak = (AppCompatImageView) findViewById(R.id.clear_or_speak);
        clearOrSpeak.setImageResource(R.drawable.ic_mic_black_24px);
        clearOrSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One button serves two roles: with empty text it starts voice search, otherwise
                // it clears the text and re-runs presenter.search with the now empty string so the
                // list refreshes. afterTextChanged swaps its icon to match.
                if (searchEditText.getText().length() == 0) {
                    startVoiceSearch();
                } else {
                    searchEditText.setText("");
                    presenter.search(searchEditText.getText().toString());
                }
            }
        });
        clearOrSpeak.setColorFilter(finalColor);

        AppCompatImageView back = (AppCompatImageView) findViewById(R.id.back);
        back.setColorFilter(finalColor);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recentOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimmed overlay outside the list goes through
                // registerExpiredSessionReceiver, which in this class only dismisses the recent
                // list; being protected, a subclass can change that.
                registerExpiredSessionReceiver();
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handledSendKeyEvent = false;
                // Only the IME search action with non-empty text is consumed; empty text or any
                // other action returns false so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().length() > 0) {
                        String query = v.getText().toString();
                        onQuerySubmitted(query);
                        hideKeyboard();
                        handledSendKeyEvent = true;
                    }
                }
                return handledSendKeyEvent;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searching only while the field has focus keeps setText calls made when focus is
                // elsewhere (for example after hideKeyboard cleared it) from starting a search.
                if (getCurrentFocus() == searchEditText) {
                    presenter.search(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    clearOrSpeak.setImageResource(R.drawable.ic_close_black_24px);
                } else {
                    clearOrSpeak.setImageResource(R.drawable.ic_mic_black_24px);
                }
            }
        });
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            //this is a hack to force the display of the list once the keyboard has been shown and the user is finally touching the edittext
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The marker is the metaState that simulateTouch stamps on its synthetic
                        // events. A real tap re-runs presenter.search with the current text; the
                        // synthetic tap, sent right after the list has shown results, skips it so
                        // those results aren't requested again.
                        if (event.getMetaState() != 85469) { //check if it not a simulated touch
                            presenter.search(searchEditText.getText().toString());
                        }

                        String query = searchEditText.getText().toString();
                        // In both cases the cursor moves to the end of the text. Returning false
                        // lets the edit text still handle the touch itself, taking focus and
                        // showing the keyboard.
                        searchEditText.setSelection(TextUtils.isEmpty(query) ? 0 : query.length());
                        break;
                }
                return false;
            }
        });

        // Restores the flag written by onSaveInstanceState, defaulting to true when the key is
        // absent; a fresh launch always starts with the recent UI shown.
        if (savedInstanceState != null) {
            setRecentVisible(savedInstanceState.getBoolean("isRecentVisible", true));
        } else {
            setRecentVisible(true);
        }

        // The same 6 dp elevation on toolbar, list parent and overlay keeps them stacked on one
        // level above the content.
        ViewCompat.setElevation(toolbar, DensityUtils.dpToPx(6));
        ViewCompat.setElevation(findViewById(R.id.search_recent_parent), DensityUtils.dpToPx(6));
        ViewCompat.setElevation(recentOverlay, DensityUtils.dpToPx(6));
    }

    protected void registerExpiredSessionReceiver() {
        dismissRecentList();
    }

    /**
     * When shown, the overlay fades in and the toolbar is hidden until its next layout pass, after
     * which showSearchUI animates it in; the listener removes itself so this runs once. When not
     * shown, the list is dismissed and the soft input mode keeps the keyboard hidden.
     */
    protected void setRecentVisible(boolean recentVisible) {
        if (recentVisible) {
            setOverlayVisible(true);
            toolbar.setVisibility(View.INVISIBLE);
            toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    showSearchUI();
                }
            });
        } else {
            dismissRecentList();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    protected boolean isRecentListVisible() {
        return recentRecycler.getVisibility() == View.VISIBLE;
    }

    /**
     * Subclass runs the actual search; reached through onQuerySubmitted after the query is stored
     * in history.
     */
    abstract void performSearch(String query);

    protected void onQuerySubmitted(String query) {
        presenter.saveHistory(query);
        performSearch(query);
    }

    /**
     * setItems copies the list, the whole adapter is refreshed, and showRecentList slides the list
     * in if it isn't visible yet.
     */
    @Override
    public void onResults(List<RecentSearchItem> items) {
        recentAdapter.setItems(items);
        recentAdapter.notifyDataSetChanged();
        showRecentList();
    }

    abstract void checkAppInitialized();

    /**
     * Focuses the field and dispatches a down then an up event carrying the marker metaState; the
     * onTouch listener reacts to the up by moving the cursor to the end without searching.
     */
    protected void simulateTouch() {
        searchEditText.requestFocus();

        // Events land at the horizontal centre and y 0; a measured width of 600 px gives x 300.
        int position = searchEditText.getMeasuredWidth() / 2;
        final MotionEvent fakeDownEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, (float) position, 0, 85469);

        searchEditText.dispatchTouchEvent(fakeDownEvent);

        final MotionEvent fakeUpEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, (float) position, 0, 85469);

        searchEditText.dispatchTouchEvent(fakeUpEvent);
    }

    protected void hideKeyboard() {
        // Focus is cleared first so later text changes don't trigger presenter.search through the
        // TextWatcher.
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showSearchUI() {
        // loadAll waits for the end of the toolbar's show animation, so results arrive and the
        // list slides in only once the toolbar is in place.
        toolbar.show(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                presenter.loadAll();
            }
        });
        setOverlayVisible(true);
    }

    public void showRecentList() {
        // Waiting for the recycler's next layout guarantees a measured height. Only a list not
        // already visible is animated: for a height of 800 it is placed at y -400 and moved down
        // by 400, ending at y 0 in its parent.
        recentRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);

                if (!isRecentListVisible()) {
                    final float translationY = recentRecycler.getMeasuredHeight() / 2;
                    recentRecycler.setVisibility(View.VISIBLE);
                    recentRecycler.setY(-translationY);
                    recentRecycler.animate()
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .translationYBy(translationY)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    simulateTouch();
                                }
                            })
                            .start();
                }
            }
        });
        setOverlayVisible(true);
    }

    /**
     * Chains three steps: the recent list fades out (or the next step runs at once when it is
     * already hidden), then the toolbar hides, then the activity finishes with no transition
     * animation.
     */
    public void getConfiguredWindow() {
        hideRecentList(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                toolbar.hide(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
    }

    public void dismissRecentList() {
        hideRecentList(null);
    }

    /**
     * Always hides the keyboard. A visible list fades the overlay and its own alpha to 0, then
     * becomes INVISIBLE with alpha reset to 1 so the next showRecentList starts opaque; the
     * caller's listener gets each callback forwarded. A list already hidden only calls
     * onAnimationEnd, with a null animation, so listeners must accept null.
     */
    public void hideRecentList(final Animator.AnimatorListener listener) {
        hideKeyboard();

        if (recentRecycler.getVisibility() == View.VISIBLE) { //Hide smoothly
            setOverlayVisible(false);
            recentRecycler.animate()
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (listener != null) {
                                listener.onAnimationStart(animation);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            recentRecycler.setVisibility(View.INVISIBLE);
                            recentRecycler.setAlpha(1.0f);

                            if (listener != null) {
                                listener.onAnimationEnd(animation);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            if (listener != null) {
                                listener.onAnimationRepeat(animation);
                            }
                        }
                    })
                    .start();
        } else if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    protected void setOverlayVisible(final boolean visible) {
        // Showing is skipped when the overlay already has nonzero alpha; hiding always animates.
        // The overlay is made VISIBLE as the animation starts and GONE only after a fade-out ends.
        if (visible && isOverlayVisible()) {
            return;
        }

        ViewPropertyAnimator animator = recentOverlay.animate()
                .alpha(visible ? 1.0f : 0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        recentOverlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!visible) {
                            recentOverlay.setVisibility(View.GONE);
                        }
                    }
                })
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

        if (visible) {
            animator.setInterpolator(new DecelerateInterpolator());
        } else {
            animator.setInterpolator(new AccelerateInterpolator());
        }

        animator.start();
    }

    private boolean isOverlayVisible() {
        // Any nonzero alpha counts as visible, including a fade still in progress.
        return recentOverlay.getAlpha() != 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity restores the same list state through setRecentVisible
        // in onCreate.
        outState.putBoolean("isRecentVisible", recentRecycler.getVisibility() == View.VISIBLE);
    }

    /**
     * Holds a private copy of the recent items and reports a click on a row through its listener
     * with the query text shown in that row.
     */
    static class RecentSearchAdapter extends RecyclerView.Adapter {
        private List<RecentSearchItem> items;
        private RecentSearchListener listener;

        public RecentSearchAdapter() {
            items = new ArrayList<>();
        }

        interface RecentSearchListener {
            void onRecentSelected(String selected);
        }

        static class RecentViewHolder extends RecyclerView.ViewHolder {
            public RecentViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((RecentViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRecentViewHolder(parent, viewType);
        }

        public RecentViewHolder createRecentViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            RecentViewHolder viewHolder = new RecentViewHolder(from.inflate(R.layout.search_recent_item, parent, false));
            return viewHolder;
        }

        public void bindViewHolder(RecentViewHolder holder, int position) {
            // A timestamp from 0 up to just under one minute ago shows the "now" string; older
            // entries, and future ones that give a negative difference, use the platform relative
            // span at minute resolution. For example 30 seconds ago gives "now" and 5 minutes ago
            // gives a relative phrase.
            final long timestamp = items.get(position).getTimestamp();

            String timeString;
            long now = System.currentTimeMillis();

            if (now - timestamp >= 0 && now - timestamp < DateUtils.MINUTE_IN_MILLIS) {
                timeString = holder.itemView.getResources().getString(R.string.last_read_now);
            } else {
                timeString = DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS).toString();
            }
            ((TextView) holder.itemView.findViewById(R.id.recent_timestamp)).setText(timeString);
            final TextView queryView = (TextView) holder.itemView.findViewById(R.id.recent_query);

            // The same color choice as in onCreate, worked out again on each bind from the row's
            // own context.
            int primary = holder.itemView.getContext().getResources().getColor(R.color.app_solid_primary_color);
            int darker = holder.itemView.getContext().getResources().getColor(android.R.color.darker_gray);

            int finalColor = ColorTools.darkerOf(primary, darker);

            queryView.setText(String.valueOf(items.get(position).getQuery()));
            queryView.setTextColor(finalColor);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives the text currently in the row's view, read at
                        // click time rather than from the item list.
                        listener.onRecentSelected(queryView.getText().toString());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<RecentSearchItem> items) {
            // Copying means later changes to the caller's list don't reach the adapter until
            // setItems is called again.
            this.items = new ArrayList<>(items);
        }

        public void setListener(RecentSearchListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Returns true only when the recognizer activity was started. Without a connection it shows a
     * toast and returns false. The language tag joins language and country, so language "es" with
     * country "ES" gives "es-ES" and an empty country gives just "es".
     */
    private boolean startVoiceSearch() {
        if (!Internet.checkInternetConnection(this)) {
            Toast.makeText(this, getString(R.string.issue_detail_no_internet_toast), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // The country part is added only when the default locale has one, which avoids a
            // trailing hyphen.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().getLanguage() + (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : "-" + Locale.getDefault().getCountry()));
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));

            try {
                startActivityForResult(intent, VOICE_RECOGNITION_CODE);
                return true;
            } catch (ActivityNotFoundException exception) {
                // Devices with no activity for the speech intent end up here and get a failure
                // toast instead of a crash.
                Toast.makeText(getApplicationContext(), getString(R.string.notif_failed_txt),
                        Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the voice request is handled. An OK result with data puts the first recognized
        // phrase in the field and submits it; a cancel or missing data shows the failure toast.
        switch (requestCode) {
            case VOICE_RECOGNITION_CODE:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    ArrayList<String> searchTerms = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    searchEditText.setText(searchTerms.get(0));
                    onQuerySubmitted(searchTerms.get(0));
                } else {
                    Toast.makeText(this, getString(R.string.notif_failed_txt),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
