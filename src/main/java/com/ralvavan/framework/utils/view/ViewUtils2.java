package com.ralvavan.framework.utils.view;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Colours and text sizes of the app's check boxes.
 */
public class ViewUtils2
{
    /**
     * Tints the box of a check box: the colour, and the touch colour while it is pressed.
     */
    public static void tintCheckBox(CompoundButton checkBox, @ColorInt int color, @ColorInt int touchColor)
    {
        ColorStateListBuilder builder = new ColorStateListBuilder();
        builder.addState(touchColor, ColorStateListBuilder.STATE_PRESSED);
        builder.addState(color);
        ColorStateList colors = builder.build();
        CompoundButtonCompat.setButtonTintList(checkBox, colors);
    }

    /**
     * Tints the box of a check box; the same as {@link #tintCheckBox}.
     */
    public static void setCheckBoxColors(CompoundButton checkBox, @ColorInt int color, @ColorInt int touchColor)
    {
        tintCheckBox(checkBox, color, touchColor);
    }

    /**
     * Sizes the text: the first line (the title) in the large size, the following lines in the
     * small size; sizes in sp.
     */
    public static void applyTextSize(TextView view, int largeTextSize, int smallTextSize)
    {
        CharSequence text = view.getText();
        if (text == null)
        {
            return;
        }
        SpannableString sized = new SpannableString(text);
        int newline = text.toString().indexOf('\n');
        int titleEnd = newline != -1 ? newline : text.length();
        sized.setSpan(new AbsoluteSizeSpan(largeTextSize, true), 0, titleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (titleEnd < text.length())
        {
            sized.setSpan(new AbsoluteSizeSpan(smallTextSize, true), titleEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(sized);
    }
}
