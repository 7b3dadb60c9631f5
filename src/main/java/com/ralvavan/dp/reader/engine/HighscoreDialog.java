/*
 * Shows a dialog that lists the saved scores for one score key and lets the user add the current
 * score under a name. The constructor loads and sorts the stored entries, wraps them in an adapter
 * and builds the views, and show() then attaches the adapter and opens the dialog. The footer row
 * holds the name field and the score. Submitting, by an editor action or by the Save button,
 * removes that footer, disables Save, stores the entry in the repository and in the local list,
 * and re-sorts the list.
 */
package com.ralvavan.dp.reader.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.ScoreEntry;
import com.ralvavan.dp.reader.score.ScoreRepository;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import es.rba.historianationalgeographic.android.R;

import java.util.Collections;
import java.util.List;

/**
 * Dialog to create to display the top scores for the current article.
 */
public class HighscoreDialog {

    private Context context;

    private InputMethodManager inputMethodManager;

    /**
     * Null until show() runs; submitScore reads its neutral button, so submission depends on the
     * dialog having been shown.
     */
    private AlertDialog dialog;

    private ListView contentList;

    private LinearLayout footerLayout;

    private EditText nameInput;

    /**
     * Called when the dialog is cancelled or the close button is pressed; saving a score does not
     * call it.
     */
    private DialogCloseListener closeListener;

    /**
     * Backing list of the adapter, kept sorted by the natural order of ScoreEntry; it is re-sorted
     * after every local change.
     */
    private List<ScoreEntry> scores;

    private AFGenAdapter<ScoreEntry> adapter;

    /**
     * The score offered for saving, fixed at construction and shown in the footer.
     */
    private long score = 0;

    private String scoreKey;

    private TextView scoreText;

    /**
     * Vertical wrapper around the list; it is the view handed to the dialog builder.
     */
    private LinearLayout listView;

    /**
     * Simple Listener to listen the close event of the dialog
     */
    public interface DialogCloseListener {

        void onClosed();
    }

    /**
     * Constructor
     *
     * @param context       The activity for the dialog
     * @param scoreKey      The id to store the score for the current article.
     * @param closeListener The listener that is called after close.
     * @param currentScore  The current score user score.
     */
    public HighscoreDialog(Context context, String scoreKey, DialogCloseListener closeListener, long currentScore) {
        this.context = context;
        this.scoreKey = scoreKey;
        this.closeListener = closeListener;
        this.score = currentScore;

        // Kept to hide the soft keyboard once a score is submitted.
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.scores = ScoreRepository.getInstance().getScores(this.scoreKey);
        // Collections.sort relies on ScoreEntry's own ordering; refresh() applies the same
        // ordering again after an entry is added.
        Collections.sort(scores);
        this.adapter = new AFGenAdapter<>(this.context, scores, HighscoreItem.class);

        // Views are built here, before show(), so the footer is already attached when show() sets
        // the adapter; older ListView versions accept footers only before setAdapter.
        buildViews();
    }

    private void buildViews() {
        contentList = new ListView(context);
        // Weight 1 lets the list take the free height inside the vertical wrapper.
        contentList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.addView(contentList);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        footerLayout = new LinearLayout(context);
        nameInput = new EditText(context);
        LinearLayout.LayoutParams nameInputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // The right margin is 25 raw pixels, while the score text's margin is converted from dp.
        nameInputLayoutParams.setMargins(0, 0, 25, 0);
        nameInput.setLayoutParams(nameInputLayoutParams);
        nameInput.setSingleLine();
        nameInput.setHint(R.string.afdpreaderengine_name_request);
        // Asks for a single text line suited to person names, with the first letter of each
        // sentence capitalized.
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not just done, submits the score, once per key press.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitScore();
                }

                // Returning true consumes every editor action, so the keyboard's default handling
                // never runs.
                return true;
            }
        });

        scoreText = new TextView(context);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(0, 0, DensityUtils.dpToPx(10), 0);
        scoreText.setLayoutParams(textLayoutParams);
        scoreText.setGravity(Gravity.RIGHT);
        scoreText.setTextSize(18);

        footerLayout.addView(nameInput);
        footerLayout.addView(scoreText);
        // The score text is set once here; later changes to the score field are not reflected.
        scoreText.setText(String.valueOf(score));
        // The name field and the score sit in a list footer, so they scroll with the entries and
        // can be removed as one view on submit.
        contentList.addFooterView(footerLayout);

        // Focus is requested so the keyboard can open on the name field once the window clears its
        // focus flags in show().
        nameInput.requestFocus();
    }

    /**
     * Method to add a score to the list.
     *
     * @param name  The user name.
     * @param score The user score
     */
    public void addScore(String name, long score) {
        // Only the in-memory list changes; refresh() must follow for the list to re-sort and
        // redraw.
        scores.add(new ScoreEntry(name, score));
    }

    public void refresh() {
        Collections.sort(scores);
        // Tells the list view that the sorted list changed so it rebinds its rows.
        adapter.notifyDataSetChanged();
    }

    public void show() {
        // init
        contentList.setAdapter(adapter);
        // The Save button gets a null listener here and its real listener after show(), because a
        // builder button listener would dismiss the dialog on click.
        dialog = new AlertDialog.Builder(context)
                .setView(listView)
                .setTitle(R.string.afdpreaderengine_scores)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        closeListener.onClosed();
                    }
                })
                .setNegativeButton(R.string.afdpreaderengine_dialog_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        closeListener.onClosed();
                    }
                })
                .setNeutralButton("Save", null)
                .create();

        // getButton returns the buttons only after the dialog has been shown, so this call must
        // come before the listener is attached.
        dialog.show();
        // let the dialog show the soft keyboard
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // A View listener set directly on the button replaces the dialog's own dismiss handling,
        // so the dialog stays open to show the updated list.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitScore();
            }
        });

        // Scrolls so the last entry is visible, next to the footer with the input.
        scrollToLast();
    }

    private void scrollToLast() {
        contentList.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the selection until the list has been laid out. Adapter positions
                // exclude the footer, so count minus one is the last score row; with five entries
                // it selects position 4.
                contentList.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Runs for both the editor action and the Save button. Removing the footer and disabling Save
     * are what keep the user from entering a second name.
     */
    private void submitScore() {
        contentList.removeFooterView(footerLayout);
        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setEnabled(false);
        }

        // Persists the entry under the score key, with the name text as typed, empty text
        // included.
        ScoreRepository.getInstance().addScore(scoreKey, new ScoreEntry(nameInput.getText().toString(), score));

        // The same entry is also added to the displayed list so it appears without reloading from
        // the repository.
        addScore(nameInput.getText().toString(), score);

        refresh();

        // Uses the name field's window token to close the keyboard, since the field has just been
        // removed from the list.
        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }
}
