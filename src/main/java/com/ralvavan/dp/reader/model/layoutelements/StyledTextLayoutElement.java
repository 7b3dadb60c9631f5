/*
 * Describes a styled text element whose style behaviour is handed to an Answerable that
 * StyleRegistry builds from a type id. setStyle creates that object and must run before any method
 * that reads or writes it, since they all call textStyle directly. styleName2 mirrors the object's
 * type id and is refreshed by setStyle and putStyleValue. getInteractions packs the type, option
 * values and checked values into a map. The element also keeps a font family, language, color,
 * image and extra texts.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.descriptions.Answerable;
import com.ralvavan.dp.reader.model.layoutelements.descriptions.StyleRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyledTextLayoutElement extends LayoutElementDescription {

    private String fontFamily;
    private String styleName2;
    private String language;

    private int color;
    private TextStyle image;
    /**
     * Extra texts keep their insertion order.
     */
    private List<String> extraTexts = new ArrayList<String>();

    /**
     * Null until setStyle is called.
     */
    private Answerable textStyle;

    public void putStyleValue(String key, String value) {

        textStyle.setProperty(key, value);
        // Read back after the property is set, so getTypeId stays in step with textStyle's own
        // type id.
        styleName2 = textStyle.getTypeId();
    }

    public void putStyleValueWithFlag(String key, String value, boolean flag) {

        textStyle.addOption(key, value, flag);
    }

    public boolean hasStyleKey(String key) {

        return textStyle.isChecked(key);
    }

    public List<String> getStyleNames() {

        return textStyle.getCheckedValues();
    }

    public List<String> getExtraTexts() {

        return extraTexts;
    }

    public void addExtraText(String extraText) {
        extraTexts.add(extraText);
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getTypeId() {
        return styleName2;
    }


    public void setStyle(String typeId) {

        textStyle = StyleRegistry.getInstance().create(typeId);
        // The type id is set again on the created object, and styleName2 is then taken from that
        // object rather than from the argument.
        textStyle.setTypeId(typeId);
        styleName2 = textStyle.getTypeId();
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getStyleFamily() {
        return textStyle.getDefaultText();
    }

    public List<String> getStyleOrder() {
        return textStyle.getOptionValues();
    }

    public Map<String, String> getStyleMap() {
        return textStyle.getOptionsMap();
    }

    public Map<String, Double> getStyleNumbers() {

        return textStyle.getScores();
    }

    public Answerable getTextStyle() {
        return textStyle;
    }

    /**
     * The TinCan interaction of the question: its type (fill-in for free text, choices
     * otherwise), its options and its accepted answers.
     */
    public Map<String, Object> getInteractions() {
        Map<String, Object> interactions = new HashMap<String, Object>();
        // The match ignores case: "FreeText" selects EDUCATION_INTERACTION_FILLIN, and any other
        // value, a null type included, selects EDUCATION_INTERACTION_MULTICHOICES.
        interactions.put("EDUCATION_INTERACTION_TYPE_SOURCE", "freeText".equalsIgnoreCase(styleName2) ? "EDUCATION_INTERACTION_FILLIN" : "EDUCATION_INTERACTION_MULTICHOICES");
        interactions.put("choices", textStyle.getOptionValues());
        interactions.put("responsePattern", textStyle.getCheckedValues());
        return interactions;
    }


    public TextStyle getImage() {
        return image;
    }

    public void setImage(TextStyle image) {
        this.image = image;
    }

    @Override
    public int getColor() {
        // Overrides the superclass color with this element's own field.
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

}
