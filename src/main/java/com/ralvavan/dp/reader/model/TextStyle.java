/*
 * Holds one named text style and renders it as inline CSS for HTML text. setFont also builds an
 * @font-face rule when a font file path is given. setTextColor keeps two forms of the colour, a
 * CSS string and an ARGB int. The CSS methods multiply pixel sizes by scaleFactor, but the getters
 * return the stored values unscaled.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.text.TextUtils;

public class TextStyle {



    private String name;
    // Text
    private String textFont;
    private String fontPath;
    /**
     * Stays empty until setFont receives a non-empty font path.
     */
    private String fontFaceCss = "";
    private float textSize;
    private String textColor = "#000000";
    private int textColorArgb = Color.BLACK;
    private String textAlignment = "left";
    private String textCase;
    private String textDecoration;

    // Text Spacing
    private float letterSpacing = 0.0f;
    private float lineSpacing = 0.0f;

    // Scale applied to the CSS sizes
    private double scaleFactor = 1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTextFont() {
        return textFont;
    }

    /**
     * textFont is assigned before buildFontFace runs because the rule reads it as the family name.
     * A null or empty path leaves fontPath and fontFaceCss as they were after any earlier call.
     */
    public void setFont(String textFont, String fontPath) {
        this.textFont = textFont;
        if (!TextUtils.isEmpty(fontPath)) {
            this.fontPath = fontPath;
            // Prepare css font-face
            buildFontFace(fontPath);
        }
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public String getTextCase() {
        return textCase;
    }

    public void setTextCase(String textCase) {
        this.textCase = textCase;
    }

    public String getTextDecoration() {
        return textDecoration;
    }

    public void setTextDecoration(String textDecoration) {
        this.textDecoration = textDecoration;
    }

    @Override
    public String toString() {
        return "TextStyle [name=" + name + ", textFont=" + textFont + ", textAlignment=" + textAlignment + ", textSize=" + textSize + ", lineSpacing=" + lineSpacing + "]";
    }

    /**
     * The ARGB value starts as the current one and is updated by Color.parseColor for any
     * non-empty string, so the string must be accepted by parseColor. A nine-character "#" string
     * is then read as RRGGBBAA. For example, "#FF000080" gives r=255, g=0, b=0, a=128, the CSS
     * string "rgba(255, 0, 0, 0.5019608)" and Color.argb(128, 255, 0, 0). A null or empty string
     * is stored as given, while the ARGB value is kept.
     */
    public void setTextColor(String textColor) {
        int textColorArgb = this.textColorArgb;
        if (!TextUtils.isEmpty(textColor)) {
            textColorArgb = Color.parseColor(textColor);
        }
        if (textColor != null && textColor.length() == 9 && textColor.charAt(0) == '#') {
            String[] colors = splitIntoChunks(textColor.substring(1), 2);

            int r = Integer.decode("#" + colors[0]);
            int g = Integer.decode("#" + colors[1]);
            int b = Integer.decode("#" + colors[2]);
            int a = Integer.decode("#" + colors[3]);

            textColor = "rgba(" + r + ", " + g + ", " + b + ", " + (Integer.decode("#" + colors[3]) / 255f) + ")";

            textColorArgb = Color.argb(a, r, g, b);
        }
        this.textColor = textColor;
        this.textColorArgb = textColorArgb;
    }

    /**
     * Cuts s into pieces of n characters, with the last piece holding whatever remains. For
     * example, "ABCDEFG" with n=2 gives "AB", "CD", "EF" and "G". Here it only receives the eight
     * hex digits, which gives four two-character pieces.
     */
    private String[] splitIntoChunks(String s, final int n) {
        final int length = (int) Math.ceil(s.length() / (double) n);
        final String[] parts = new String[length];
        int pos = 0;
        for (int i = 0; i < parts.length - 1; i++, pos += n) {
            parts[i] = s.substring(pos, pos + n);
        }
        parts[parts.length - 1] = s.substring(pos);

        return parts;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getTextColorArgb() {
        return textColorArgb;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public String getFontPath() {
        return fontPath;
    }

    /**
     * Builds a complete style="..." attribute. Sizes are multiplied by scaleFactor, and
     * line-height is textSize + 5 + lineSpacing. For example, textSize 12, lineSpacing 3 and
     * scaleFactor 2 give font-size:24.0px and line-height:40.0px.
     */
    public String toCssStyle(String strIndent) {
        java.lang.String textStyle = "style=\"" + strIndent + " ";
        textStyle += "font-family:'" + textFont + "', 'Arial', 'verdana'; ";
        textStyle += "font-size:" + textSize * scaleFactor + "px; ";
        textStyle += "color:" + textColor + "; ";
        textStyle += "letter-spacing:" + letterSpacing * scaleFactor + "px; ";
        textStyle += "line-height:" + (textSize + 5 + lineSpacing) * scaleFactor + "px; ";
        textStyle += "\"";

        return textStyle;
    }

    /**
     * Gives the same declarations as toCssStyle plus text-align, but without the style="..."
     * wrapper, so the text can go inside existing style text.
     */
    public String toCssTextStyle(String strIndent) {
        java.lang.String textStyle = strIndent + " ";
        textStyle += "font-family:'" + textFont + "', 'Arial', 'verdana'; ";
        textStyle += "font-size:" + textSize * scaleFactor + "px; ";
        textStyle += "color:" + textColor + "; ";
        textStyle += "text-align:" + textAlignment + "; ";
        textStyle += "letter-spacing:" + letterSpacing * scaleFactor + "px; ";
        textStyle += "line-height:" + (textSize + 5 + lineSpacing) * scaleFactor + "px; ";

        return textStyle;
    }

    private void buildFontFace(String fontPath) {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);

        sb.append(" @font-face {")
                .append(" font-family: \"").append(textFont).append("\";")
                .append(" src: url(\"file://").append(fontPath).append("\"); } ");

        fontFaceCss = sb.toString();
    }

    public String getFontFaceCss() {
        return fontFaceCss;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
