/*
 * Type -22 action describing a transform as x and y offsets, a scale, and bounds typed as
 * MapLayoutDescription.MapType.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription;

public class AveActionTransform extends AveActionDescription {

	private double offsetX;
	private double offsetY;
	/**
	 * The scale is a float while the offsets are doubles; all three start at 0 and bounds starts
	 * at null.
	 */
	private float scale;
	private MapLayoutDescription.MapType bounds;
	
	public AveActionTransform() {
		super(-22);
    }

	public double getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(double offsetY) {
		this.offsetY = offsetY;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public MapLayoutDescription.MapType getBounds() {
		return bounds;
	}

	public void setBounds(MapLayoutDescription.MapType type) {
		this.bounds = type;
	}
	
}
