package com.ralvavan.dp.reader.model.layoutelements.specific;

/**
 * Look of the menu and definition elements, read from the "type" attribute of their tag.
 */
public enum ElementStyle {
    DEFAULT(0),
    JL(1);

    private final int code;

    ElementStyle(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The style of a code; an unknown code gives DEFAULT, never null.
     */
    public static ElementStyle fromCode(int code) {
        for (ElementStyle style : values()) {
            if (style.code == code) {
                return style;
            }
        }
        return DEFAULT;
    }
}
