package com.ralvavan.dp.reader.model.layoutelements.styled;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.ElementStyle;

/**
 * Description of a definition element: a word (caption), its definition text (subtitle), a style
 * and an optional icon image (credit: the image path) placed left of or above the text.
 */
public class ImageElementDescription extends LayoutElementDescription {

    /**
     * Where the icon image stands, read from the "imagePosition" attribute.
     */
    public enum ImagePosition {
        LEFT(0),
        TOP(1);

        private final int code;

        ImagePosition(int code) {
            this.code = code;
        }

        /**
         * The position of a code; null for an unknown code (the icon is then not shown).
         */
        public static ImagePosition fromCode(int code) {
            for (ImagePosition position : values()) {
                if (position.code == code) {
                    return position;
                }
            }
            return null;
        }
    }

    private ElementStyle style = ElementStyle.DEFAULT;
    private boolean fullWidth;
    private String credit;
    private ImagePosition position;
    private String subtitle;
    private String caption;

    public ElementStyle getStyle() {
        return style;
    }

    public void setStyle(ElementStyle style) {
        this.style = style;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public ImagePosition getPosition() {
        return position;
    }

    public void setImagePosition(ImagePosition position) {
        this.position = position;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
