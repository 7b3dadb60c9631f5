package com.ralvavan.dp.reader.model;

import android.graphics.Path;

/**
 * Common attributes of a shape: size, path, pivot, gravity, visibility, alpha, scale, rotation and layer.<br>
 */
public class ShapeAttributes implements Cloneable {
	
	/**
	 * The width of this shape.<br>
	 */
	protected int width;
	
	/**
	 * The height of this shape.<br>
	 */
	protected int height;
	
	/**
	 * The path of this shape.<br>
	 */
	protected Path path = new Path();
	
	/**
	 * The horizontal coordinate of the center of the rotation.
	 */
	protected float pivotX = 0.5f;
	
	/**
	 * The vertical coordinate of the center of the rotation.
	 */
	protected float pivotY = 0.5f;
	
	/**
	 * The value of Gravity for this shape.
	 */
	protected int gravity = 0;
	
	/**
	 * Whether this shape is visible or not.
	 */
	protected boolean visible = false;
	
	/**
	 * The alpha value for this shape.
	 */
	protected float alpha = 1.0f;
	
	/**
	 * The scale value for this shape.
	 */
	protected float scale = 1.0f;
	
	/**
	 * The state of this shape.<br>
	 */
	protected int state = 0;
	
	/**
	 * Whether this shape is locked.
	 */
	protected boolean locked = false;
	
	/**
	 * Whether this shape is enabled.
	 */
	protected boolean enabled = false;
    
    protected int rotation = 0;
    
    /**
     * layer has a setter but no getter here; subclasses read the protected field directly.
     */
    protected int layer = 0;
	
	/**
	 * Gets the height of this shape.
	 * 
	 * @return The height of this shape.
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Sets the height for this shape.
	 * 
	 * @param height
	 *            The height of this shape.
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * Gets the width of this shape.
	 * 
	 * @return The width of this shape.
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Sets the width for this shape.
	 * 
	 * @param width
	 *            The width of this shape.
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Gets the X coordinate of the center of the rotation axis of this shape.
	 * 
	 * @return The X coordinate of the rotation axis.
	 */
	public float getPivotX() {
		return pivotX;
	}
	
	/**
	 * Sets the X coordinate of the center of the rotation axis of this shape.
	 * 
	 * @param pivotX
	 *            The X coordinate of the rotation axis.
	 */
	public void setPivotX(float pivotX) {
		this.pivotX = pivotX;
	}
	
	/**
	 * Gets the Y coordinate of the center of the rotation axis of this shape.
	 * 
	 * @return The Y coordinate of the rotation axis.
	 */
	public float getPivotY() {
		return pivotY;
	}
	
	/**
	 * Sets the Y coordinate of the center of the rotation axis of this shape.
	 * 
	 * @param pivotY
	 *            The Y coordinate of the rotation axis.
	 */
	public void setPivotY(float pivotY) {
		this.pivotY = pivotY;
	}
	
	/**
	 * Gets the gravity of this shape.
	 * 
	 * @return The gravity of this shape.
	 */
	public int getGravity() {
		return gravity;
	}
	
	/**
	 * Sets the gravity for this shape.
	 * 
	 * @param gravity
	 *            The gravity of this shape.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * Gets if this shape is visible.
	 * 
	 * @return True if it is visible, false otherwise.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Sets if this shape is visible.
	 * 
	 * @param visible
	 *            True if it is visible, false otherwise.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Gets the alpha for this shape.
	 * 
	 * @return The alpha of this shape.
	 */
	public float getAlpha() {
		return alpha;
	}
	
	/**
	 * Sets the alpha for this shape.
	 * 
	 * @param alpha
	 *            The alpha of this shape.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * Gets the scale for this shape.
	 * 
	 * @return The scale of this shape.
	 */
	public float getScale() {
		return scale;
	}
	
	/**
	 * Sets the scale for this shape.
	 * 
	 * @param scale
	 *            The scale of this shape.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Gets whether this shape is locked.
	 * 
	 * @return True if locked, false otherwise.
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Sets whether this shape is locked.
	 * 
	 * @param locked
	 *            True if locked, false otherwise.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Gets the enabled.
	 * 
	 * @return The enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the enabled.
	 * 
	 * @param enabled
	 *            The enabled to set.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Gets the path for this shape.
	 * 
	 * @return The path of this shape.
	 */
	public Path getPath() {
		// Returns the shape's own Path, so callers edit the path in place.
		return path;
	}

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
    
    public void setLayer(int layer) {
        this.layer = layer;
    }
	
	/**
	 * Shallow copy through Object.clone: the clone shares the same Path instance, so edits through
	 * getPath() on one show in the other. Since this class implements Cloneable, super.clone()
	 * does not throw here, and the catch only leaves null as a fallback.
	 */
	@Override
	public Object clone() {
		ShapeAttributes cloned = null;
		
		try
		{
			cloned = (ShapeAttributes) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		
		return cloned;
	}
}
