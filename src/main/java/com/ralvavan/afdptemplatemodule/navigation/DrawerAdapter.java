/*
 * Supplies rows for a navigation drawer list: each item string selects a drawable named
 * "ic_actionbar_" plus the item in lower case, and the parallel labels list gives the shown text.
 * The index of the first item with no such drawable is computed on construction and again on every
 * notifyDataSetChanged. getView shows a divider on that row and hides the icon on any row lacking
 * one.
 */
package com.ralvavan.afdptemplatemodule.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.framework.utils.drawing.ColorTools;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrawerAdapter extends ArrayAdapter<String> {

    // Position of the first item without an icon; a divider is shown there.
    int noIconIndex = -1;
    /**
     * Indexed by position alongside the adapter's items, so it needs at least as many entries as
     * there are items; the constructor replaces this empty list with the one passed in.
     */
    public List<String> labels = new ArrayList<String>();

    public DrawerAdapter(Context context, int resource, List<String> items, List<String> labels) {
        super(context, resource, items);
        this.labels = labels;

        noIconIndex = -1;

        // getIdentifier returns 0 when no drawable has the name, and the scan stops at the first
        // miss. Example: for items Kiosk, Settings, About where only ic_actionbar_about is absent,
        // noIconIndex becomes 2. If every item has an icon it stays -1, and no row shows the
        // divider.
        for (int i = 0; i < getCount(); ++i) {
            String viewName = ("ic_actionbar_" + getItem(i)).toLowerCase(Locale.getDefault());
            if (getContext().getResources().getIdentifier(viewName, "drawable",
                    getContext().getPackageName()) == 0) {
                noIconIndex = i;
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each branch below sets visibility explicitly; a reused view would
        // otherwise keep the divider or icon state of its previous row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, parent,
                    false);
        }
        TextView titleTextView = (TextView) convertView
                .findViewById(R.id.ic_drawer_text);

        if (position == noIconIndex) {
            convertView.findViewById(R.id.ic_drawer_divider)
                    .setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.ic_drawer_divider).setVisibility(
                    View.GONE);
        }

        String currentItem = getItem(position);

        titleTextView.setText(labels.get(position));

        // Looked up by the same naming rule as the divider scan, so rows after noIconIndex can
        // still have icons of their own.
        String viewName = ("ic_actionbar_" + currentItem).toLowerCase(Locale.getDefault());
        int currentImageId = getContext().getResources().getIdentifier(viewName,
                "drawable", getContext().getPackageName());

        int checkedColor = getContext().getResources().getColor(
                R.color.drawer_menu_item_selected_color);
        int activatedColor = getContext().getResources().getColor(
                R.color.drawer_menu_item_selected_color);
        int disabledColor = getContext().getResources().getColor(
                R.color.drawer_menu_item_selected_color);

        if (currentImageId != 0) {

            ((ImageView) convertView.findViewById(R.id.ic_drawer_image))
                    .setImageDrawable(DrawerAdapter.createIconSelector(
                            getContext(), currentImageId, Color.BLACK, checkedColor,
                            Color.DKGRAY, disabledColor, activatedColor));
            ((ImageView) convertView.findViewById(R.id.ic_drawer_image))
                    .setVisibility(View.VISIBLE);
        } else {
            ((ImageView) convertView.findViewById(R.id.ic_drawer_image))
                    .setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputed before the superclass notifies observers, so rows redrawn in response already
        // see the new divider position.
        noIconIndex = -1;

        for (int i = 0; i < getCount(); ++i) {
            String viewName = ("ic_actionbar_" + getItem(i)).toLowerCase(Locale.getDefault());
            if (getContext().getResources().getIdentifier(viewName, "drawable",
                    getContext().getPackageName()) == 0) {
                noIconIndex = i;
                break;
            }
        }

        super.notifyDataSetChanged();
    }

    public static Drawable createIconSelector(Context c, int checkIcon,
                                              int defaultColor, int checkedColor, int pressedColor,
                                              int disabledColor, int activatedColor) {
        Drawable on = ColorTools.tintDrawable(c, checkedColor, checkIcon);

        Drawable off = ColorTools.tintDrawable(c, defaultColor, checkIcon);

        Drawable disable = ColorTools.tintDrawable(c, disabledColor, checkIcon);
        Drawable press = ColorTools.tintDrawable(c, pressedColor, checkIcon);
        Drawable activate = ColorTools.tintDrawable(c, activatedColor, checkIcon);

        // A StateListDrawable uses the first entry whose states match, so checked wins over
        // activated, which wins over pressed. The empty state set matches anything and must stay
        // last as the fallback.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, on);
        selector.addState(new int[]{android.R.attr.state_activated}, activate);
        selector.addState(new int[]{android.R.attr.state_pressed}, press);
        selector.addState(new int[]{}, off);
        return selector;
    }
}
