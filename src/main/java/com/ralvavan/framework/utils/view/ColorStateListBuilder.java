package com.ralvavan.framework.utils.view;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Specific class to build a {@link android.content.res.ColorStateList} using several static fields which equal particular states.
 */
public class ColorStateListBuilder {

    /*
    Static variables to help the developer to build his states array
     */
    public final static int[] STATE_ENABLED = {android.R.attr.state_enabled};
    /**
     * A negative attribute id means the state must be absent for the entry to match.
     */
    public final static int[] STATE_NOT_ENABLED = {-android.R.attr.state_enabled};

    public final static int[] STATE_FOCUSED = {android.R.attr.state_focused};
    public final static int[] STATE_NOT_FOCUSED = {-android.R.attr.state_focused};

    public final static int[] STATE_ACTIVATED = {android.R.attr.state_activated};
    public final static int[] STATE_NOT_ACTIVATED = {-android.R.attr.state_activated};

    public final static int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public final static int[] STATE_NOT_PRESSED = {-android.R.attr.state_pressed};

    public final static int[] STATE_CHECKED = {android.R.attr.state_checked};
    public final static int[] STATE_NOT_CHECKED = {-android.R.attr.state_checked};

    public final static int[] STATE_SELECTED = {android.R.attr.state_selected};
    public final static int[] STATE_NOT_SELECTED = {-android.R.attr.state_selected};


    /**
     * Entries keep insertion order. ColorStateList picks the first entry whose states match, so
     * add specific entries before general ones.
     */
    List<StateColorEntry> stateEntries = new ArrayList<>();

    /**
     * Add a new state to color to our builder
     *
     * @param stateColor the color that equal to this state. Use color Int maybe this method doesn't support color res Int
     * @param states the states which refer to particular properties (see the static fields of ths class)
     */
    public void addState(@ColorInt final int stateColor, final int[]... states) {
        int totalLength = 0;
        for (int [] state : states) {
            totalLength += state.length;
        }
        final int[] wholeStates = new int[totalLength]; // the whole states to this specific color
        //Merge all states to a one array
        int index = 0;
        for (int [] state : states) {
            System.arraycopy(state, 0, wholeStates, index, state.length);
            index += state.length;
        }
        // The anonymous subclass's initializer copies the final locals into the entry's fields.
        stateEntries.add(new StateColorEntry() {{
            this.color = stateColor;
            this.states = wholeStates;
        }});
    }

    /**
     * Construct a colorState list which contains all the added states calling {@link #addState(int, int[]...)}
     * @return the {@link ColorStateList} containing all the states from {@link #addState(int, int[]...)}
     */
    public @NonNull ColorStateList build() {
        // Both arrays share indices, so stateList[i] is paired with colorList[i].
        final int[][] stateList = new int[stateEntries.size()][]; // all the states which build our state list
        final int[] colorList = new int[stateEntries.size()]; // the colors for every state

        // browse the entries and encode them to the stateList and colorList
        for (int i = 0; i < stateList.length; i++) {
            final StateColorEntry stateColorEntry = stateEntries.get(i);
            stateList[i] = stateColorEntry.states;
            colorList[i] = stateColorEntry.color;
        }

        return new ColorStateList(stateList, colorList);
    }

    /**
     * Inner class for define a state - color entry
     */
    static class StateColorEntry {
        int color;
        int[] states;
    }
}
