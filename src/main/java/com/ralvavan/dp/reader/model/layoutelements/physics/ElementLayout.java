package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.DropZoneDescription;

/**
 * One shape (fixture) of a physics body. As the parsers store it: the shape kind as the alignment,
 * the density as the top margin, the elasticity (restitution) as the height, the friction as the
 * spacing, the sensor flag as hidden, and the referenced element id as the label. A locked shape
 * takes its size and place from the element named by the label; the controller sets the width
 * (circle diameter), the size (square) and the offset from the body centre.
 */
public class ElementLayout {
    private DropZoneDescription.HighlightShape alignment;
    private float marginTop;
    private float height;
    private float spacing;
    private boolean hidden;
    private boolean locked;
    private String label;
    private float width;
    private Constants.Size sizeMode;
    private PointF offset = new PointF();

    public DropZoneDescription.HighlightShape getAlignment() {
        return alignment;
    }

    public void setAlignment(DropZoneDescription.HighlightShape alignment) {
        this.alignment = alignment;
    }

    /**
     * Sets the shape kind from its code (1: circle, 2: square).
     */
    public void setAlignmentCode(int code) {
        this.alignment = DropZoneDescription.HighlightShape.fromValue(code);
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public Constants.Size getSizeMode() {
        return sizeMode;
    }

    public void setSizeMode(Constants.Size sizeMode) {
        this.sizeMode = sizeMode;
    }

    public PointF getOffset() {
        return offset;
    }

    public void setOffset(PointF offset) {
        this.offset = offset;
    }
}
