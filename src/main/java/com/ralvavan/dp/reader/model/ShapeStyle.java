package com.ralvavan.dp.reader.model;

/**
 * Stroke, fill, opacity and shadow values for drawing a motion's shape. Unset fields keep Java
 * defaults: 0, false or null.
 */
public class ShapeStyle {

	private boolean dashed;
	private int strokeColor;
	private float strokeWidth;
	private int fillColor;
	/**
	 * Stored separately from alpha; neither setter changes the other.
	 */
	private float opacity;
	private float cornerRadius;
    private float shadowRadius;
    private int alpha;
    private String label;

    /**
	 * @param dashed the dashed to set
	 */
	public void setDashed(boolean dashed) {
		this.dashed = dashed;
	}

	/**
	 * @param strokeColor the strokeColor to set
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	/**
	 * @param strokeWidth the strokeWidth to set
	 */
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * @param fillColor the fillColor to set
	 */
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	/**
	 * @param opacity the opacity to set
	 */
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	/**
	 * @param cornerRadius the cornerRadius to set
	 */
	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

    /**
     * @param shadowRadius the shadowRadius to set
     */
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    /**
     * @param alpha the alpha to set
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

}
