/*
 * Shows a list of Locales as a language dropdown, with state-dependent text and background colors.
 * setLocales must run before the adapter is displayed, since it stores the list and also sets the
 * inflater and the colors that getView uses. Each row shows the language name in the current
 * configuration's language, with the first letter capitalized, and highlights it when selected,
 * activated, checked or pressed.
 */
package com.ralvavan.storekit.adapter.dropdown;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.utils.StringUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.List;
import java.util.Locale;

/**
 * Adapter implementation for languages dropdown.
 */
public class LanguageAdapter extends ArrayAdapter {

    List<Locale> locales;
    LayoutInflater inflater;

    public int textColor;
    public int unselectedColor;
    public int selectedColor;

    /**
     * Default of 80 is only stored here; no method of this adapter reads it.
     */
    public int minHeight = 80;

    @Override
    public Object getItem(int position) {
        // Items come from the locale list rather than the ArrayAdapter's own storage, which stays
        // empty because of the 0 resource passed to super.
        return getLocale(position);
    }

    public LanguageAdapter(Context context) {
        super(context, 0);
    }

    public void setLocales(List<Locale> locales) {
        this.locales = locales;
        // The inflater and colors are set with the list, so getView depends on this call having
        // run first.
        inflater = LayoutInflater.from(getContext());
        textColor = StoreKitApplication.getInstance().getKioskTheme().getTextColor();
        selectedColor = StoreKitApplication.getInstance().getKioskTheme().getSelectedColor();
        // Gray is used for text when no highlight state applies.
        unselectedColor = Color.GRAY;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A recycled row view is reused; otherwise a new row is inflated without attaching it to
        // the parent.
        if (convertView != null) {
            v = convertView;
        } else {
            v = inflater.inflate(R.layout.sk_sm_dropdown_language_item, parent, false);
        }
        if (v != null) {
            // Fresh backgrounds and color lists are built on every bind, so theme colors from the
            // last setLocales call are applied.
            ViewUtils.setBackgroundCompat(v, createBackground(Color.TRANSPARENT, selectedColor));
            TextView textView = (TextView) v.findViewById(R.id.languageNametextView);
            textView.setTextColor(createTextColors(unselectedColor, textColor));
            // Uses the display language in the current configuration locale, e.g. a French Locale
            // under an English configuration gives "French".
            textView.setText(StringUtils.capitalizeFirstLetter(locales.get(position).getDisplayLanguage(getContext().getResources().getConfiguration().locale)));
        }
        return v;
    }

    public ColorStateList createTextColors(int defaultTextColor, int selectedTextColor) {
        // A ColorStateList uses the first state set that matches, so the empty set, which matches
        // every state, must stay last as the default.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] textColors = new int[]{
                selectedTextColor,
                selectedTextColor,
                selectedTextColor,
                selectedTextColor,
                defaultTextColor
        };
        return new ColorStateList(states, textColors);
    }

    public Drawable createBackground(int defaultBackground, int selectedBackground) {
        // The drawable likewise uses the first matching state, so the transparent default added
        // with an empty state set must be added last.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedBackground));
        background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(selectedBackground));
        background.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(selectedBackground));
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selectedBackground));
        background.addState(new int[]{}, new ColorDrawable(defaultBackground));
        return background;
    }

    @Override
    public int getCount() {
        // Count comes from the locale list, so it is read only after setLocales has stored one.
        return locales.size();
    }

    public Locale getLocale(int position) {
        return locales.get(position);
    }
}
