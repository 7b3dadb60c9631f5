/*
 * Serializable style entry for one gallery group, holding a background color, a text color, an
 * image reference and a separator string.
 */
package com.ralvavan.dp.reader.model.gallery;

import android.graphics.Color;

import java.io.Serializable;

public class GalleryGroup implements Serializable {

	/**
	 * Starts as Color.WHITE, which is opaque white, while textColor starts at 0, which as an ARGB
	 * int is fully transparent black until setTextColor is called.
	 */
	private int color = Color.WHITE;
	
	private int textColor;
	
	private String image;
	
	private String separator;

	public GalleryGroup() {
    }
	
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getSeparator() {
		return separator;
	}
	
	public void setSeparator(String separator) {
		this.separator = separator;
	}

	@Override
    public String toString ()
    {
	    // Prints all four fields; an unset image or separator shows as the text null.
	    return "AVEGalleryGroup [_color=" + color + ", _textColor=" + textColor + ", _image=" + image + ", _separator=" + separator + "]";
    }
}
