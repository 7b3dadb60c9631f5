/*
 * Holds a document's display settings: name, page transition, auto-play, border and flip ratio.
 * The constructor always applies the PDF defaults first. forDocumentType builds through that
 * constructor and then applies the requested type's defaults over them, so a type with no case of
 * its own keeps the PDF values. Border is an inner class whose instance is created by
 * applyDocumentType, and setBorderStyle and setBorderWidth change that shared instance in place.
 */
package com.ralvavan.dp.reader.model;

/**
 * Display settings of a document.
 */
public class DocumentSettings {

    private String name;

    private TransitionType transition;

    private boolean autoPlay;

    private Border border;

    /**
     * This initializer runs before the constructor body, which then applies the PDF defaults, so a
     * new instance starts with 0.0f rather than 0.7f.
     */
    private float flipRatio = 0.7f;

    public DocumentSettings() {
        applyDocumentType(Constants.DocumentType.AVEDocumentTypePdf);
    }

    public static DocumentSettings forDocumentType(final Constants.DocumentType documentType) {
        DocumentSettings ds = new DocumentSettings();

        // The constructor has already applied the PDF defaults, so for the PDF type this second
        // call sets the same values again.
        ds.applyDocumentType(documentType);

        return ds;
    }

    private void applyDocumentType(final Constants.DocumentType documentType) {
        // Switching on a null enum throws NullPointerException, so documentType must not be null.
        switch (documentType) {
            case AVEDocumentTypeMag:
                name = "";
                flipRatio = 0.7f;
                transition = TransitionType.PUSH;
                autoPlay = false;
                border = new Border();
                break;
            case AVEDocumentTypePdf:
                name = "";
                flipRatio = 0.0f;
                transition = TransitionType.SCROLL;
                autoPlay = false;
                border = new Border();
                break;
            // Other document types change nothing and keep whatever values are already set.
            default:
                break;
        }
    }

    /**
     * Each constant carries a string value, and fromValue maps such a string back to its constant.
     */
    public enum TransitionType {

        NONE("none"),
        SCROLL("scroll"),
        PUSH("local.typePush"),
        REVEAL("local.typeReveal"),
        MOVE_IN("local.typeMoveIn"),
        DISSOLVE("local.typeDissolve"),
        CROSSFADE("local.typeCrossFade"),
        FADE_THROUGH_BLACK("local.typeFadeThroughBlack"),
        PAGE_CURL("local.typePageCurl"),
        PAGE_CURL_REVERSE("local.typePageCurlReverse"),
        FLIP("local.typeFlip");

        private String _value;

        private TransitionType(final String value) {
            this._value = value;
        }

        public String getValue() {
            return _value;
        }

        /**
         * The match ignores case, so "SCROLL" and "scroll" both give SCROLL. A null or unknown
         * string matches no value and yields null.
         */
        public static TransitionType fromValue(final String value) {
            for (TransitionType type : TransitionType.values()) {
                if (type.getValue().equalsIgnoreCase(value)) {
                    return type;
                }
            }

            return null;
        }
    }

    /**
     * Each style carries an integer code. fromValue returns null for a code that is not listed,
     * for example 1.
     */
    public enum BorderStyle {
        NONE(0),
        SIMPLE(4),
        DOUBLE(5),
        MULTIPLE(6);

        private int _value;

        private BorderStyle(final int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        public static BorderStyle fromValue(final int value) {
            for (BorderStyle type : BorderStyle.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the flip ratio of the document.
     * @param flipRatio the flip ratio
     */
    public void setFlipRatio(float flipRatio) {
        this.flipRatio = flipRatio;
    }

    public TransitionType getTransition() {
        return transition;
    }

    public void setTransition(TransitionType transition) {
        this.transition = transition;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setBorderStyle(BorderStyle style) {
        // The constructor always creates a border, so this call never sees a null field; it
        // changes the Border instance that getBorder returns.
        this.border.setStyle(style);
    }

    public void setBorderWidth(float width) {
        this.border.setWidth(width);
    }

    public Border getBorder() {
        return border;
    }

    /**
     * As a non-static inner class, each Border keeps a reference to the DocumentSettings that
     * created it. A new border starts with style NONE and width 0.
     */
    public class Border {
        private BorderStyle style;
        private float width;

        public Border() {
            setStyle(BorderStyle.NONE);
            setWidth(0);
        }

        public BorderStyle getStyle() {
            return style;
        }

        public void setStyle(BorderStyle style) {
            this.style = style;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }
    }


}
