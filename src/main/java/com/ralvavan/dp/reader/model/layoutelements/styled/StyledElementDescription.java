package com.ralvavan.dp.reader.model.layoutelements.styled;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.ElementStyle;

/**
 * Description of a menu element (a "menubayard" tag): a page element drawn in one of the
 * {@link ElementStyle}s.
 */
public class StyledElementDescription extends LayoutElementDescription {
    private ElementStyle style = ElementStyle.DEFAULT;

    public ElementStyle getStyle() {
        return style;
    }

    public void setStyle(ElementStyle style) {
        this.style = style;
    }
}
