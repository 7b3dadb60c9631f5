/*
 * Describes a drop-zone exercise as an ActionSelector keyed by ElementTag. It lists physics bodies
 * to drag and ElementTag zones, keeps a second ActionSelector for per-zone actions, and carries
 * flags and display settings. Items and zones are append-only lists returned live.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.ElementTag;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;

import java.util.ArrayList;
import java.util.List;

public class DropZoneDescription extends ActionSelector<ElementTag> {
	private List<PhysicsBody> items = new ArrayList<PhysicsBody>();
	private List<ElementTag> zones = new ArrayList<ElementTag>();
	/**
	 * Separate from the actions this object holds as an ActionSelector itself; addZoneActions
	 * writes here, not to this.
	 */
	private ActionSelector<ElementTag> zoneGroup = new ActionSelector<ElementTag>();
	private String id;
	private float scale;
	private String label2;
	private boolean maze = false;
	private boolean required;
	private boolean repeatable;
	private boolean shuffle;
	/**
	 * Starts at 0.7, while maze starts false and the other boolean flags default to false.
	 */
	private float opacity = 0.7f;

    public ActionSelector<ElementTag> getZoneGroup() {
        return zoneGroup;
    }

    public boolean isMaze() {
		return maze;
	}

	public void setMaze(boolean maze) {
		this.maze = maze;
	}

	public void addZoneActions(ElementTag tag, List<AveActionDescription> actions) {
		this.zoneGroup.putActions(tag, actions);
	}

	public boolean isRepeatable() {
		return repeatable;
	}

	public void setRepeatable(boolean repeatable) {
		this.repeatable = repeatable;
	}

	public List<ElementTag> getZones() {
		return zones;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public List<PhysicsBody> getItems() {
		return this.items;
	}
	
	public void addZone(ElementTag zone) {
		this.zones.add(zone);
	}

	public void addItem(PhysicsBody item) {
		this.items.add(item);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * The background color is held as an unparsed string in label2.
	 */
	public String getBackgroundColor() {
		return label2;
	}

	public void setBackgroundColor(String label) {
		this.label2 = label;
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	/**
	 * fromValue falls back to CIRCLE for any code other than 1 or 2, so an unknown code gives the
	 * same shape as 1.
	 */
	public enum HighlightShape {
        CIRCLE(1),

		SQUARE(2);

		private int value;

		HighlightShape(int value) {
			this.value = value;
		}

		public static HighlightShape fromValue(int value) {
            switch (value) {
                case 1:
				return HighlightShape.CIRCLE;
                case 2:
				return HighlightShape.SQUARE;
                default:
				return HighlightShape.CIRCLE;
            }
		}
	}
}
