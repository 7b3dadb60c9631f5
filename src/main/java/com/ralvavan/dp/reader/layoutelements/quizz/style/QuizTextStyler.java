/*
 * Static helpers that copy a TextStyle onto a TextView: font file, size in sp, extra line spacing,
 * color and gravity. applyStyle also sets layout params and gravity depending on whether the text
 * is free text or a choice. With no style it falls back to black, left-aligned 14sp text.
 * applyScaledStyle changes only size, font and spacing, and leaves color and gravity as they were.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.style;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.TextStyle;

/**
 * QuizTextStyler.java
 *
 * Utils for apply TextStyle
 *
 */
public class QuizTextStyler {

    public enum TextContext {
        FREETEXT, CHOICE
    }

    /**
     * Alignment names are compared against the style's textAlignment string; anything other than
     * "right" or "center" leaves left gravity.
     */
    public enum TextAlignment {
        RIGHT("right"), CENTER("center"), LEFT("left");

        private final String _alignmentType;

        TextAlignment(String alignmentType) {
            _alignmentType = alignmentType;
        }

        public String getAlignmentName() {
            return _alignmentType;
        }
    }

    public static void applyStyle(TextView textView, TextStyle style, TextContext context) {

        textView.setHintTextColor(Color.parseColor("#B2B2B2"));
        // Every context except CHOICE gets MATCH_PARENT FrameLayout params with zero margins,
        // replacing any earlier layout params.
        if(!context.equals(TextContext.CHOICE)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            textView.setLayoutParams(params);
        }

        if(context.equals(TextContext.FREETEXT)){
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (style != null) {
            String fontPath = style.getFontPath();
            float textSize = style.getTextSize();
            int colorArgb = style.getTextColorArgb();
            float lineSpacing = style.getLineSpacing();
            String textAlignment = style.getTextAlignment();
            if (!TextUtils.isEmpty(fontPath)) {
                textView.setTypeface(Typeface.createFromFile(fontPath));
                textView.setIncludeFontPadding(true);
            }

            // A size of zero or less falls back to 14sp.
            if (textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            if (lineSpacing > 0) {
                // Spacing is added as extra pixels with multiplier 1. Because this goes through
                // setLineSpacing, an EllipsizingTextView also updates its stored copies.
                textView.setLineSpacing(lineSpacing, 1);
            }

            // CHOICE text is centred on both axes. Other contexts take right, center or left from
            // the style string, and vertical centring is added for any context other than
            // FREETEXT.
            int gravity = Gravity.LEFT;
            if (context.equals(TextContext.CHOICE)) {
                gravity = Gravity.CENTER;
            } else {
                if (!TextUtils.isEmpty(textAlignment)) {
                    if (textAlignment.equals(TextAlignment.RIGHT.getAlignmentName()))
                        gravity = Gravity.RIGHT;
                    else if (textAlignment.equals(TextAlignment.CENTER.getAlignmentName())) {
                        gravity = Gravity.CENTER_HORIZONTAL;
                    }
                }

                if (!context.equals(TextContext.FREETEXT)) {
                    gravity |= Gravity.CENTER_VERTICAL;
                }
            }
            textView.setGravity(gravity);
            // The style's color is applied exactly as given, with no fallback.
            textView.setTextColor(colorArgb);
        } else {
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.LEFT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (context.equals(TextContext.CHOICE)) {
                textView.setGravity(Gravity.CENTER);
            }
        }
    }

    public static void applyScaledStyle(TextView textView, TextStyle style) {
        if (style != null) {
            String fontPath = style.getFontPath();
            // Scaled by 1.5 and then capped at 14sp. Example: 8 becomes 12, while 12 becomes 18
            // and is capped to 14; zero or negative sizes fall back to 14.
            float textSize = style.getTextSize() * 1.5f;
            // Manage max size 14
            if(textSize > 14){
                textSize = 14;
            }
            float lineSpacing = style.getLineSpacing();

            if (!TextUtils.isEmpty(fontPath)) {
                textView.setTypeface(Typeface.createFromFile(fontPath));
                textView.setIncludeFontPadding(true);
            }

            if (textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            if (lineSpacing > 0) {
                textView.setLineSpacing(lineSpacing, 1);
            }
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }
}
