/*
 * TextView that shortens its own text to the current maximum line count, inserting "..." at the
 * start, end or middle according to its ellipsize setting. A text change from outside records the
 * full text and marks it for reprocessing. onDraw then does the shortening, measuring candidates
 * with a StaticLayout built from the view's width, padding, paint and stored line spacing. The
 * settingText flag stops the shortened text that ellipsize writes back from replacing the stored
 * full text. Listeners in the list are told only when the truncated state flips.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple version of the ellipsizing TextView.
 * <p/>
 * The Layout used for measuring takes into account:
 * - lineSpacingMultiplier (float)
 * - lineSpacingExtra (float)
 * <p/>
 * when styling the TextView
 */
public class EllipsizingTextView extends AppCompatTextView {
    private boolean ellipsized;
    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizingTextView.EllipsizeListener>();
    private boolean needsEllipsize = true;
    private String originalText;
    /**
     * Copies of the spacing values are kept because buildLayout needs them to measure the same way
     * the view draws, and setLineSpacing keeps them in step.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private boolean settingText;

    public interface EllipsizeListener {
        void onEllipsizedChanged(boolean isEllipsized);
    }

    public EllipsizingTextView(Context context) {
        super(context);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Skips updates caused by ellipsize's own setText, so originalText keeps the untruncated
        // text.
        if (!settingText) {
            originalText = text.toString();
            needsEllipsize = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Truncation runs at draw time, when getWidth reflects the laid-out size.
        if (needsEllipsize)
            ellipsize();

        super.onDraw(canvas);
    }

    /**
     * Reads TextView's private max-mode and maximum fields by reflection. It returns the maximum
     * only when the mode is line-based; any other mode, or a reflection failure, yields -1, which
     * turns truncation off.
     */
    @Override
    public int getMaxLines() {
        int maxLines = -1;
        try {
            Field mMaxMode = TextView.class.getDeclaredField("mMaxMode");
            mMaxMode.setAccessible(true);
            int mMaxModeValue = mMaxMode.getInt(this);
            Field mMaximum = TextView.class.getDeclaredField("mMaximum");
            mMaximum.setAccessible(true);
            int mMaximumValue = mMaximum.getInt(this);
            Field LINES = TextView.class.getDeclaredField("LINES");
            LINES.setAccessible(true);
            int mLINESValue = LINES.getInt(this);
            if (mMaxModeValue == mLINESValue) {
                maxLines = mMaximumValue;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return maxLines;
    }

    private void ellipsize() {
        final int maxLines = getMaxLines();
        String text = originalText;
        boolean changed = false;
        if (maxLines != -1) {
            final Layout layout = buildLayout(text);
            final int lineCount = layout.getLineCount();
            if (lineCount > maxLines) {
                changed = true;
                if (this.getEllipsize() == TextUtils.TruncateAt.START) {
                    text = originalText.substring(layout.getLineStart(lineCount - maxLines - 1)).trim();
                    while (buildLayout("..." + text).getLineCount() > maxLines) {
                        final int indexOf = text.indexOf(' ');
                        if (indexOf == -1) {
                            text = text.substring(1);
                        } else {
                            text = text.substring(indexOf + 1);
                        }
                    }
                    text = "..." + text;
                } else if (this.getEllipsize() == TextUtils.TruncateAt.END) {
                    // Keeps text up to the end of line maxLines - 1, then trims trailing words (or
                    // single characters) until the text plus "..." fits.
                    text = originalText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                    while (buildLayout(text + "...").getLineCount() > maxLines) {
                        final int lastSpace = text.lastIndexOf(' ');
                        if (lastSpace == -1)
                            text = text.substring(0, text.length() - 1);
                        else
                            text = text.substring(0, lastSpace);
                    }
                    text = text + "...";
                } else if (this.getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
                    // end is the character offset after line maxLines/2, and start is set so the
                    // tail is about as long as the head. Example: 100 characters with end 30 gives
                    // start 71. The loop then alternates, first dropping a word from the front of
                    // the tail, then one from the end of the head, until the joined text fits.
                    final int halfEllipsis = maxLines / 2;
                    final int end = layout.getLineEnd(halfEllipsis);
                    final int start = layout.getLineEnd(lineCount - 1) - end + 1;
                    String firstHalf = originalText.substring(0, end).trim();
                    String secondHalf = originalText.substring(start).trim();
                    boolean shouldRemoveFirst = false;
                    while (buildLayout(firstHalf + "..." + secondHalf).getLineCount() > maxLines) {
                        if (shouldRemoveFirst) {
                            final int lastSpace = firstHalf.lastIndexOf(' ');
                            if (lastSpace == -1)
                                firstHalf = firstHalf.substring(0, firstHalf.length() - 1);
                            else
                                firstHalf = firstHalf.substring(0, lastSpace);
                            shouldRemoveFirst = false;
                        } else {
                            final int indexOf = secondHalf.indexOf(' ');
                            if (indexOf == -1)
                                secondHalf = secondHalf.substring(1);
                            else
                                secondHalf = secondHalf.substring(indexOf + 1);
                            shouldRemoveFirst = true;
                        }
                    }
                    text = firstHalf + "..." + secondHalf;
                }
            }
        }
        // Writes back only when the result differs, with settingText set so onTextChanged leaves
        // originalText alone; the finally clears the flag even if setText throws.
        if (!text.equals(this.getText())) {
            settingText = true;
            try {
                this.setText(text);
            } finally {
                settingText = false;
            }
        }
        // Cleared so later draws reuse the result until the text changes again.
        needsEllipsize = false;
        if (changed != ellipsized) {
            ellipsized = changed;

            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizedChanged(changed);
            }
        }
    }

    private Layout buildLayout(String text) {
        // The width is clamped to zero so an unmeasured view never passes a negative width to
        // StaticLayout; the final false leaves out font padding.
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        return new StaticLayout(text, getPaint(), availableWidth < 0 ? 0 : availableWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }
}
