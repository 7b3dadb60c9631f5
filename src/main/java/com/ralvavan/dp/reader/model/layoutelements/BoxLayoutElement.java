/*
 * Describes a box element: flags for locking, scaling, selection, clicking, scrolling and
 * visibility, its bounds and clip rectangle, an optional image and file source, and the actions it
 * runs, grouped by event name. Scroll regions are parsed from XML attributes by ScrollRegion.parse
 * and added with addScrollRegion. Each region carries a ScrollDirection that says which edges it
 * may scroll toward. putProperties adds the file source's relative path to the properties the
 * superclass fills.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class BoxLayoutElement extends LayoutElementDescription {
	private boolean layoutLocked = false;
	/**
	 * Backs isCanScale and setCanScale; starts true.
	 */
	private boolean enabled3 = true;
	private boolean selectable = true;
	private boolean hidden = false;
	
	private FileSource fileSource = null;
	private LEImageDescription imageDescription = null;
	
	private Constants.Rect bounds4;
	private Constants.Rect clipRect;
	private String targetId;
	private boolean scrollable;
	
	/**
	 * Maps an event name to the actions run on that event; filled by putAllActions.
	 */
	private Map<String, List<AveActionDescription>> actionsByEvent = new HashMap<String, List<AveActionDescription>>();
	
	private boolean clickable = true;
	private String appId;
	
	private List<ScrollRegion> items = new ArrayList<>();

	public void setClipRect(Constants.Rect clipRect) {
		this.clipRect = clipRect;
	}

	public void setBounds3(Constants.Rect bounds) {
		this.bounds4 = bounds;
	}
	
	public FileSource getFileSource() {
		return fileSource;
	}

	public void setFileSource(FileSource mFileSource) {
		this.fileSource = mFileSource;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	/**
	 * The element's identifier as the int key of the per-element stores.
	 */
	public int getId() {
		// A null identifier gives 0, and different identifiers whose String hashCodes match give
		// the same key.
		return getIdentifier() != null ? getIdentifier().hashCode() : 0;
	}

	/**
	 * The bundle id of the web app shown, when it names one (the quiz app runs with a local
	 * server).
	 */
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isCanScale() {
		return enabled3;
	}

	public void setCanScale(boolean enabled) {
		this.enabled3 = enabled;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	public void setImageDescription(LEImageDescription imageDescription) {
		this.imageDescription = imageDescription;
	}

	public LEImageDescription getImageDescription() {
		return imageDescription;
	}
	
	public boolean hasImageDescription() {
		return imageDescription != null;
	}
	
	public List<AveActionDescription> getActions(String event){
		// Returns null for an event that has no actions registered.
		return actionsByEvent.get(event);
	}
	
	public void putAllActions(Map<String, List<AveActionDescription>> actions){
		// An event already present has its list replaced, not merged, as Map.putAll does.
		actionsByEvent.putAll(actions);
	}
	@NonNull
	public List<ScrollRegion> getItems() {
		return items;
	}

	public void addScrollRegion(ScrollRegion toAdd) {

		items.add(toAdd);
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isLocked3() {
		return layoutLocked;
	}

	public void setLocked3(boolean locked) {
		layoutLocked = locked;
	}

	@Override
	public void putProperties(java.util.Map<String, Object> properties) {
		super.putProperties(properties);
		// fileSource must be set before this runs. The entry is put after the superclass call, so
		// it replaces any "url" the superclass wrote.
		properties.put("url", fileSource.getRelativePath());
	}
	
	/**
	 * One scrollable area in element coordinates, stored as its four edges rather than as an
	 * origin and a size.
	 */
	public static class ScrollRegion {
		public float left;
		public float top;
		public float right;
		public float bottom;
		public ScrollDirection scrollDirection;
		public String parentId;
		public String elementId;

		public static ScrollRegion parse(Attributes attributes) {
			ScrollRegion se = new ScrollRegion();
			se.elementId = attributes.getValue("id");
			// The parent id is read from "idParent" first, and from "idparent" when that attribute
			// is absent.
			String idParent = attributes.getValue("idParent");
			if (idParent == null) {
				idParent = attributes.getValue("idparent");
			}
			se.parentId = idParent;
			se.left = Constants.parseFloat(attributes.getValue("x"));
			se.top = Constants.parseFloat(attributes.getValue("y"));
			// Width and height become right and bottom edges: x 10 with width 100 gives left 10
			// and right 110.
			se.right = se.left + Constants.parseFloat(attributes.getValue("width"));
			se.bottom = se.top + Constants.parseFloat(attributes.getValue("height"));
			// The "scrollable" attribute must be present. It is matched ignoring case, so
			// "vertical" gives VERTICAL, and any other value gives NONE.
			String dirStr = attributes.getValue("scrollable");
			if(dirStr.equalsIgnoreCase("VERTICAL")) {
				se.scrollDirection = ScrollDirection.VERTICAL;
			} else if(dirStr.equalsIgnoreCase("HORIZONTAL")) {
				se.scrollDirection = ScrollDirection.HORIZONTAL;
			} else if(dirStr.equalsIgnoreCase("BOTH")) {
				se.scrollDirection = ScrollDirection.BOTH;
			} else {
				se.scrollDirection = ScrollDirection.NONE;
			}
			return se;
		}

		/**
		 * Four flags saying toward which edges a region may scroll. Of the shared constants,
		 * VERTICAL allows top and bottom and HORIZONTAL allows left and right.
		 */
		public static class ScrollDirection {
			public boolean allowLeft;
			public boolean allowTop;
			public boolean allowRight;
			public boolean allowBottom;
			public static final ScrollDirection BOTH = new ScrollDirection(true, true, true, true);
			public static final ScrollDirection VERTICAL = new ScrollDirection(false, true, false, true);
			public static final ScrollDirection HORIZONTAL = new ScrollDirection(true, false, true, false);
			public static final ScrollDirection NONE = new ScrollDirection(false, false, false, false);

			public ScrollDirection(boolean allowLeft, boolean allowTop, boolean allowRight, boolean allowBottom) {
				this.allowLeft = allowLeft;
				this.allowTop = allowTop;
				this.allowRight = allowRight;
				this.allowBottom = allowBottom;
			}

			@Override
			public boolean equals(Object rhs) {
				// Compares the four flags, so a new ScrollDirection(false, true, false, true)
				// equals VERTICAL.
				return rhs != null && rhs instanceof ScrollDirection && this.allowLeft == ((ScrollDirection) rhs).allowLeft && this.allowTop == ((ScrollDirection) rhs).allowTop
						&& this.allowRight == ((ScrollDirection) rhs).allowRight && this.allowBottom == ((ScrollDirection) rhs).allowBottom;
			}

			@Override
			public String toString() {
				StringBuilder b = new StringBuilder();
				b.append("DIR{");
				b.append("l: ").append(allowLeft).append(", ");
				b.append("t: ").append(allowTop).append(", ");
				b.append("r: ").append(allowRight).append(", ");
				b.append("b: ").append(allowBottom);
				b.append("}");
				return b.toString();
			}
		}

	}
}
