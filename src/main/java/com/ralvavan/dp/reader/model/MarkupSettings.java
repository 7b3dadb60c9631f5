package com.ralvavan.dp.reader.model;

import java.util.HashMap;

public class MarkupSettings
{
	/**
	 * Represents style types involved in Markup
	 */
	public enum MarkupType
	{
		/**
		 * Type for Highlight
		 */
		HIGHLIGHT, /**
		 * Type for Underline
		 */
		UNDERLINE;
	}

	/**
	 * Keep track of Style types
	 */
	private HashMap<MarkupType, HighlightStyle> styles;

	/**
	 * if markup mode is active
	 */
	private boolean enabled;

	/**
	 * the thickness
	 */
	private int thickness;

	/**
	 * The currently active markup type.
	 */
	private MarkupType activeType;

	/**
	 * Each type gets its own style instance, so editing the highlight style leaves the underline
	 * style untouched. Highlight is active by default.
	 */
	public MarkupSettings()
	{
		enabled = false;
		thickness = 0;
		styles = new HashMap<MarkupType, HighlightStyle>();
		styles.put(MarkupType.HIGHLIGHT, new HighlightStyle());
		styles.put(MarkupType.UNDERLINE, new HighlightStyle());
		activeType = MarkupType.HIGHLIGHT;
	}

	public void setStyle(final MarkupType type, final HighlightStyle style)
	{
		styles.put(type, style);
	}

	public HighlightStyle getStyle(final MarkupType type)
	{
		// An unknown type, including null, gets a new default style that is not stored, so edits
		// to it are lost. A type stored with a null style returns null.
		HighlightStyle style = new HighlightStyle();
		if (styles.containsKey(type))
		{
			style = styles.get(type);
		}
		return style;
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(final boolean enabled)
	{
		this.enabled = enabled;
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public MarkupType getActiveType() {
		return this.activeType;
	}

	public void setActiveType(final MarkupType activeType) {
		this.activeType = activeType;
	}
}
