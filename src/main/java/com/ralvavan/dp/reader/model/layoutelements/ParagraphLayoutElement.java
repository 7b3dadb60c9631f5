/*
 * Holds paragraph layout values (first-line indent, line spacing, space after, alignment and an
 * optional line style) and derives a break type from them through getBreakType.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class ParagraphLayoutElement extends LayoutElementDescription {
    private int firstLineIndent = 0;
    private int lineSpacing = 0;
    private int spaceAfter = 0;
    /**
     * Alignment defaults to "left", and the numeric values default to 0.
     */
    private String align = "left";
    String lineStyle = null;

    public int getFirstLineIndent() {
        return firstLineIndent;
    }

    public void setFirstLineIndent(int firstLineIndent) {
        this.firstLineIndent = firstLineIndent;
    }

    @Override
    public Object clone() {
        ParagraphLayoutElement descr = (ParagraphLayoutElement) super.clone();
        descr.name = name;

        return descr;
    }

    public void setLineSpacing(int value) {
        lineSpacing = value;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setSpaceAfter(int value) {
        spaceAfter = value;
    }

    public int getSpaceAfter() {
        return spaceAfter;
    }

    public void setAlign(String value) {
        align = value;
    }

    public String getAlign() {
        return align;
    }

    public int getBreakType() {
        int br = 0;
        // Returns 2 when indent, spacing and space after are all 0 and a line style is set, 1 when
        // indent is 0 and spacing differs from space after, and 0 otherwise. Example: indent 0,
        // spacing 3 and space after 5 give 1. With indent 0 and a spacing equal to a non-zero
        // space after, it returns 0 but first sets firstLineIndent to the spacing, so spacing 4
        // and space after 4 leave indent 4.
        if (firstLineIndent == 0 && (lineSpacing == 0 || lineSpacing != spaceAfter)) {
            if (lineSpacing == 0 && spaceAfter == 0 || lineSpacing == spaceAfter) {
                if (lineStyle != null) {
                    br = 2;
                }
            } else {
                br = 1;
            }
        } else if (firstLineIndent == 0) {
            // no indent set: take the line spacing as indent
            firstLineIndent = lineSpacing;
        }

        return br;
    }

    public void setLineStyle(String cachedLineStyleValue) {

        lineStyle = cachedLineStyleValue;
    }
}
