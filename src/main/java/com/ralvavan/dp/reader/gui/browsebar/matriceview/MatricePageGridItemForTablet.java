package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;

/**
 * The cell of the page grid on tablets, where the columns are wider (the grid sets their width).
 */
public class MatricePageGridItemForTablet extends MatricePageGridItem {

    public MatricePageGridItemForTablet(Context context) {
        super(context);
    }
}
