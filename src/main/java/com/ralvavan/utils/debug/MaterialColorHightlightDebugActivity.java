/*
 * Shows a scrolling column of full-width swatches, one per entry of COLORS, each labelled with its
 * name from NAMES and its six-digit hex value. NAMES[i] labels COLORS[i], so both arrays must keep
 * the same order and length.
 */
package com.ralvavan.utils.debug;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Debug screen: the Material palette colours, each as a swatch with its name and value, to check
 * how highlight colours look over the pages.
 */
public class MaterialColorHightlightDebugActivity extends Activity {

    private static final String[] NAMES = {"Red", "Pink", "Purple", "Deep Purple", "Indigo", "Blue", "Light Blue", "Cyan",
            "Teal", "Green", "Light Green", "Lime", "Yellow", "Amber", "Orange", "Deep Orange", "Brown", "Grey", "Blue Grey"};

    private static final int[] COLORS = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // 48 dp in pixels: at density 2.0 this is 96 px per swatch, and the left padding below is
        // a third of it (32 px).
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < COLORS.length; i++) {
            TextView swatch = new TextView(this);
            swatch.setGravity(Gravity.CENTER_VERTICAL);
            swatch.setPadding(height / 3, 0, 0, 0);
            swatch.setBackgroundColor(COLORS[i]);
            swatch.setTextColor(Color.WHITE);
            // Every entry has alpha FF, so toHexString gives eight digits and substring(2) drops
            // the alpha pair: 0xFF123456 gives "ff123456", then "123456", then "#123456" after
            // upper-casing.
            swatch.setText(NAMES[i] + "  #" + Integer.toHexString(COLORS[i]).substring(2).toUpperCase());
            column.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }
}
