/*
 * A horizontal or vertical linear layout that hands out its close, email and annotate buttons
 * through getters, so callers can attach their own behaviour.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.widget.Button;
import android.widget.LinearLayout;

public class DebugToolbarView extends LinearLayout {

    Button closeButton;
    Button emailButton;
    Button annotateButton;

    public Button getCloseButton() {
        return closeButton;
    }

    public Button getEmailButton() {
        return emailButton;
    }

    public Button getAnnotateButton() {
        return annotateButton;
    }

    protected DebugToolbarView() {
        super(null);
    }
}
