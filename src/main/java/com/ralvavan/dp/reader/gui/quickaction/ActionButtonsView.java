/*
 * Shows a page's quick actions (show notes, create note, toggle bookmark) with a notes counter,
 * and turns clicks on them into NoteActionListener callbacks. A controller pushes page state in
 * through setNumberOfNotes and setBookmarked, which recompute the resting opacity. flash then
 * fades the whole strip in to that opacity and lets it fade out again. Child views are looked up
 * in onFinishInflate, so the setters and applyTheme rely on inflation having finished. Touches on
 * the strip itself that no child consumes also trigger a flash.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.ButtonUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActionButtonsView extends LinearLayout implements QuickActionView
{

    protected ImageView showNotesButton;
    protected ImageView createNoteButton;
    protected CheckBox bookmarkButton;
    protected TextView notesCounter;
    protected View notesContainer;

    /**
     * Resting opacity that flash fades to: 1 when the page has notes or a bookmark, 0.5 otherwise,
     * as set by updateAlpha. Button clicks raise it to 1 only for the length of one flash call.
     */
    public float alpha = 1f;
    /**
     * Copy-on-write, so a listener can add or remove listeners while a notify loop runs; each loop
     * walks a snapshot taken when it starts.
     */
    protected CopyOnWriteArrayList<NoteActionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Last count passed to setNumberOfNotes; updateAlpha reads it to decide on dimming.
     */
    protected int numberOfNotes;

    protected UserInterfaceService.Theme theme;

    public ActionButtonsView(Context context)
    {
        super(context);
    }

    public ActionButtonsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public ActionButtonsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Each child must exist in the inflated layout under these ids, since the click listeners
        // below are set on them directly.
        createNoteButton = (ImageView) findViewById(R.id.button_create_note);
        showNotesButton = (ImageView) findViewById(R.id.button_show_notes);
        notesContainer = findViewById(R.id.button_show_notes_container);

        bookmarkButton = (CheckBox) findViewById(R.id.button_bookmark);
        bookmarkButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Flash at full opacity, then restore the resting alpha
                float oldAlpha = alpha;
                // Restoring right after flash works because animate().alpha(alpha) has already
                // captured the value 1; the next flash, for example from a touch, goes back to the
                // resting 0.5 or 1.
                alpha = 1f;
                flash();
                alpha = oldAlpha;
                notifyBookmarkToggled();
            }
        });

        notesCounter = (TextView) findViewById(R.id.notes_counter);

        showNotesButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same temporary full-opacity flash as the bookmark click, then show-notes
                // listeners are told.
                float oldAlpha = alpha;
                alpha = 1f;
                flash();
                alpha = oldAlpha;
                notifyShowNotes();
            }
        });

        createNoteButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same temporary full-opacity flash, then create-note listeners are told.
                float oldAlpha = alpha;
                alpha = 1f;
                flash();
                alpha = oldAlpha;
                notifyCreateNote();
            }
        });
    }

    /**
     * Each notify method calls one callback on every registered listener, in the order they were
     * added.
     */
    void notifyCreateNote()
    {
        for (NoteActionListener listener : listeners)
        {
            listener.onCreateNote();
        }
    }

    void notifyShowNotes()
    {
        for (NoteActionListener listener : listeners)
        {
            listener.onShowNotes();
        }
    }

    /**
     * Raised only from onConfigurationChanged.
     */
    void notifyRefresh()
    {
        for (NoteActionListener listener : listeners)
        {
            listener.onRefresh();
        }
    }

    void notifyBookmarkToggled()
    {
        for (NoteActionListener listener : listeners)
        {
            listener.onBookmarkToggled();
        }
    }

    // Dimmed when the page has neither notes nor a bookmark
    private void updateAlpha()
    {
        // Only the stored value changes here; the visible opacity follows on the next flash.
        // Example: 0 notes and an unchecked bookmark give 0.5, while 3 notes give 1 whatever the
        // bookmark.
        alpha = 1f;
        if (numberOfNotes == 0 && !bookmarkButton.isChecked())
        {
            alpha = 0.5f;
        }
    }

    /**
     * Zero hides the counter container and leaves its old text in place; any other value, negative
     * included, shows the container with the number as text. The resting opacity is then
     * recomputed.
     */
    @Override
    public void setNumberOfNotes(int numberOfNotes)
    {
        this.numberOfNotes = numberOfNotes;
        if (numberOfNotes == 0)
        {
            notesContainer.setVisibility(View.GONE);
        }
        else
        {
            notesContainer.setVisibility(View.VISIBLE);
            notesCounter.setText(Integer.toString(numberOfNotes));
        }
        updateAlpha();
    }

    /**
     * setChecked does not fire the checkbox's click listener, so syncing state from outside never
     * raises onBookmarkToggled; the resting opacity is then recomputed.
     */
    @Override
    public void setBookmarked(boolean value)
    {
        bookmarkButton.setChecked(value);
        updateAlpha();
    }

    /**
     * Null and already registered listeners (compared by equals) are ignored, so each listener
     * hears an event at most once.
     */
    @Override
    public void addListener(NoteActionListener listener)
    {
        if (listener != null && !listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(NoteActionListener listener)
    {
        if (listener != null)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Any touch that reaches the strip itself re-flashes it before the normal touch handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        flash();
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Cancelling first drops a pending fade-out, so repeated calls keep the strip visible. The
     * first phase animates to the current alpha over 800 ms. When it ends, a second phase waits
     * 1500 ms and fades to 0 over 1000 ms, so the strip is gone about 2.5 s after the fade-in
     * completes.
     */
    @Override
    public void flash()
    {

        animate().cancel();

        // Fade in, then fade out again after a delay
        animate()
                .alpha(alpha)
                .setStartDelay(0)
                .setDuration(800)
                .setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        // animate() returns the view's single animator, so these calls set up the
                        // follow-up fade-out. Clearing the listener before that fade-out starts
                        // means its end does not schedule yet another one.
                        animate()
                                .alpha(0)
                                .setStartDelay(1500)
                                .setDuration(1000);
                        animate()
                                .setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator)
                    {

                    }
                });
    }

    /**
     * Configuration changes such as rotation are passed on as onRefresh to every listener.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        notifyRefresh();
    }

    @Override
    public void hide()
    {
        setVisibility(View.GONE);
    }

    @Override
    public void show()
    {
        setVisibility(View.VISIBLE);
    }

    /**
     * Tints with SRC_ATOP filters taken from the theme: the background color on each button
     * background, and the text color on the icons and the counter text. The bookmark icon is
     * loaded fresh, tinted, and installed as the checkbox's button drawable.
     */
    @Override
    public void applyTheme(UserInterfaceService.Theme theme)
    {

        Drawable bookmarkIcon = ViewUtils.getDrawableCompat(getContext(), R.drawable.afdpreader_toggle_button_bookmark);

        this.theme = theme;

        PorterDuffColorFilter backColorFilter = new PorterDuffColorFilter(this.theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter iconColorFilter = new PorterDuffColorFilter(this.theme.getTextColor(), PorterDuff.Mode.SRC_ATOP);

        if (createNoteButton != null)
        {
            createNoteButton.getBackground().setColorFilter(backColorFilter);
            showNotesButton.getBackground().setColorFilter(backColorFilter);
            bookmarkButton.getBackground().setColorFilter(backColorFilter);

            notesCounter.setTextColor(this.theme.getTextColor());
            createNoteButton.setColorFilter(iconColorFilter);
            showNotesButton.setColorFilter(iconColorFilter);
            bookmarkIcon.setColorFilter(iconColorFilter);
            bookmarkButton.setButtonDrawable(bookmarkIcon);
        }

        // Touch filters
        PorterDuffColorFilter backTouchColorFilter = new PorterDuffColorFilter(this.theme.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        // Each button gets a touch listener from ButtonUtils, built from the resting background
        // filter and an accent-color filter.
        showNotesButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(backColorFilter, backTouchColorFilter));
        createNoteButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(backColorFilter, backTouchColorFilter));
        bookmarkButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(backColorFilter, backTouchColorFilter));
    }
}
