package com.ralvavan.framework.utils.view;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;

public class SwitchTintHelper
{
    /**
     * This method tints the SwitchCompat's thumb and track drawables using given color, according to if
     * the SwitchCompat is checked or not
     *
     * @param switchCompat the SwitchCompat to tint
     * @param checkedTrackColor the track color when the SwitchCompat is checked
     * @param checkedThumbColor the thumb color when the SwitchCompat is checked
     */
    public static void tintSwitch(SwitchCompat switchCompat, @ColorInt int checkedTrackColor, @ColorInt int checkedThumbColor)
    {
        final int[][] disableEntry = new int[][] {{-android.R.attr.state_checked}};
        int disableTrack = 0xFF999999;
        int disableThumb = 0xFFdddddd;

        // Index 0 holds the unchecked entry and the last index the checked one. The fixed color
        // indices 0 and 1 hold only while disableEntry has exactly one entry.
        int[][] states = new int[disableEntry.length + 1][];
        int[] trackColors = new int[disableEntry.length + 1];
        int[] thumbColors = new int[disableEntry.length + 1];
        // The inner arrays are copied by reference, not cloned.
        System.arraycopy(disableEntry, 0, states, 0, disableEntry.length);
        states[states.length-1] = new int[]{android.R.attr.state_checked};
        trackColors[0] = disableTrack;
        trackColors[1] = checkedTrackColor;
        thumbColors[0] = disableThumb;
        thumbColors[1] = checkedThumbColor;

        // Tint the thumb drawable
        switchCompat.setThumbDrawable(DrawableCompat.wrap(switchCompat.getThumbDrawable()));
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), new ColorStateList(states, thumbColors));
        // Tint the track drawable
        switchCompat.setTrackDrawable(DrawableCompat.wrap(switchCompat.getTrackDrawable()));
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(), new ColorStateList(states, trackColors));
    }
}
