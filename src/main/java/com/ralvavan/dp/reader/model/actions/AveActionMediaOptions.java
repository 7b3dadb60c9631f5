/*
 * Bundles display options for a media item as a type -29 action: title, caption, full image and
 * thumbnail bitmaps, scale and several flags. Each field has a plain getter and setter with no
 * checks, so values are read back exactly as set. The flags start false except accessible, which
 * starts true, and scale starts at 0.0.
 */
package com.ralvavan.dp.reader.model.actions;

import android.graphics.Bitmap;

public class AveActionMediaOptions extends AveActionDescription{
	

	private String title;
	private Bitmap image;
	private Bitmap thumbnail;
	private String caption;
	private boolean closeOnTap = false;
	private boolean highlighted =false;
	private boolean visible = false;
	private boolean accessible=true;
	private boolean animated=false;
	private double scale=0.0;
	private boolean dismissible=false;

	
	public AveActionMediaOptions() {
		super(-29);
	}
	
	/**
	 * Gets the title
	 * @return a string representing the title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Sets the title
	 * @param title - a string representing the title
	 */
	public void setTitle(String title) {
		this.title=title;
	}

	public boolean isAccessible() {
		return accessible;
	}

	public void setAccessible(boolean accessible) {
		this.accessible = accessible;
	}

	/**
	 * The image and thumbnail are held as the Bitmap references passed to their setters.
	 */
	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Returns 0.0 until setScale runs; no bound is applied to the value.
	 */
	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}


	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public boolean isDismissible() {
		return dismissible;
	}

	public void setDismissible(boolean dismissible) {
		this.dismissible = dismissible;
	}


}
