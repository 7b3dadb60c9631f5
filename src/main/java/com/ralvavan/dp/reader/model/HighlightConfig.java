/*
 * Holds one highlight style and fills it in at construction with half alpha, blue as the normal
 * colour and no selected colour.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;

public class HighlightConfig {
    private HighlightStyle highlight;

    public HighlightConfig() {
        highlight = new HighlightStyle();
        // Defaults
        highlight.setAlpha(0.5f);
        highlight.setNormalColor(Color.BLUE);
        highlight.setSelectedColor(null);
    }

    /**
     * @return the highlight
     */
    public HighlightStyle getHighlight() {
        // Returns the held object itself, so changes made through it change this config.
        return highlight;
    }

    /**
     * @param highlight the highlight to set
     */
    public void setHighlight(HighlightStyle highlight) {
        this.highlight = highlight;
    }
}
