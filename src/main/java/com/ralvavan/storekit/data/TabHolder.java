/*
 * Pairs a tab's string values with a selected flag and a tab-selection listener. Identity rests on
 * the values array alone: equals and hashCode compare its contents, so the selection and the
 * listener never count.
 */
package com.ralvavan.storekit.data;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;

import java.util.Arrays;

public class TabHolder {
    /**
     * The array is kept as passed in, so a later change to it alters equality and the key.
     */
    private String[] values;

    private boolean selected;
    private TabLayout.OnTabSelectedListener listener;

    public TabHolder(@NonNull String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public TabLayout.OnTabSelectedListener getListener() {
        return listener;
    }

    public void setListener(TabLayout.OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The key is the content hash of the values, so holders with equal arrays share a key, and
     * setValues with different contents changes it.
     */
    public String getKey() {
        return String.valueOf(hashCode());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TabHolder that = (TabHolder) o;

        return Arrays.equals(values, that.values);

    }

    @Override
    public int hashCode() {
        // A null array hashes to 0, consistent with Arrays.equals treating two null arrays as
        // equal.
        return values != null ? Arrays.hashCode(values) : 0;
    }
}
