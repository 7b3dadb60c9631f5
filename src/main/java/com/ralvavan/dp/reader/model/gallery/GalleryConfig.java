/*
 * Serializable set of gallery display settings plus an ordered list of GalleryGroup entries.
 * Text-like settings are strings, and numeric ones are ints that stay 0 until set; color is an int
 * while textColor is a string. The constructor creates the group list, so addGroup works on a new
 * instance. getGroups hands out that same list, so changes made through it change the config.
 */
package com.ralvavan.dp.reader.model.gallery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GalleryConfig implements Serializable {
	private String background;
	
	/**
	 * Never null after construction; holds groups in the order addGroup received them, duplicates
	 * included.
	 */
	private List<GalleryGroup> groups;
	
	/**
	 * Unset ints such as color, width, columns, spacing, margin and count read back as 0, which
	 * callers cannot tell apart from an explicit 0.
	 */
	private int color;
	
	private int width;
	
	private String textColor;
	
	private String shape;

	private String separator;
	
	private String header;
	
	private String template;
	
	private int columns;
	
	private String footer;
	
	private String border;
	
	private String font;
	
	private String alignment;
	
	private int spacing;
	
	private int margin;
	
	private String caption;
	
	private int count;
	
	public GalleryConfig() {
		groups = new ArrayList<GalleryGroup>();
	}
	
	public String getBackground() {
		return background;
	}
	
	public void setBackground(String background) {
		this.background = background;
	}
	
	public void addGroup(GalleryGroup group) {
		// Appends without checking for duplicates or null.
		groups.add(group);
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public String getTextColor() {
		return textColor;
	}
	
	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	public String getSeparator() {
		return separator;
	}
	
	public void setHeader(String header) {
		this.header = header;
	}
	
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
	
	public String getHeader() {
		return header;
	}
	
	public void setFooter(String footer) {
		this.footer = footer;
	}
	
	public void setMargin(int margin) {
		this.margin = margin;
	}
	
	public String getShape() {
		return shape;
	}
	
	public void setShape(String shape) {
		this.shape = shape;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public String getBorder() {
		return border;
	}
	
	public void setBorder(String border) {
		this.border = border;
	}
	
	public String getFont() {
		return font;
	}
	
	public void setFont(String font) {
		this.font = font;
	}
	
	public String getAlignment() {
		return alignment;
	}
	
	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}
	
	/**
	 * Returns the live list, not a copy, so a caller that clears it empties this config's groups.
	 */
	public List<GalleryGroup> getGroups() {
		return groups;
	}
	
	public void setTemplate(String template) {
		this.template = template;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setCaption(String caption){
		this.caption = caption;
	}
	
	public String getTemplate() {
		return template;
	}
	
	public int getColumns() {
		return columns;
	}
	
	public int getMargin() {
		return margin;
	}
	
	public int getCount() {
		return count;
	}
	
	public String getCaption() {
		return caption;
	}
}
