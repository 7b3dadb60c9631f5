/*
 * Holds a column button and an annotated spinner in a LinearLayout and exposes them through
 * getters, with package-private fields that this package can assign directly.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class ColumnFilterView extends LinearLayout {

    Button columnButton;
    Spinner annotatedSpinner;

    public Button getColumnButton() {
        return columnButton;
    }

    public Spinner getAnnotatedSpinner() {
        return annotatedSpinner;
    }

    /**
     * Protected and passing a null Context to LinearLayout, so only subclasses or classes in this
     * package can create instances.
     */
    protected ColumnFilterView() {
        super(null);
    }
}
