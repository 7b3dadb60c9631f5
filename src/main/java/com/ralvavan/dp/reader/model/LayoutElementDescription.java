/*
 * Describes one element laid out on a page: its geometry, display attributes, attached actions and
 * tags, and flags such as visible, interactive and selected. Geometry arrives through setFrame.
 * With no page size the frame goes to bounds; otherwise it goes to absoluteFrame, and larger
 * frames are first divided by the page size into fractions of it. The constructor creates an
 * ElementStatus that points back at this description, and clone re-targets the copied status. The
 * renderer and page are transient, so after deserialization getRenderer returns null until one of
 * them is set again.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.Log;

import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.layoutmodel.LayoutModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class LayoutElementDescription implements Serializable, Cloneable {

    /**
     * The element's own renderer; when it is null, getRenderer falls back to the page's.
     */
    private transient ReaderSettings renderer;
    private Rect absoluteFrame;
    /**
     * Frame used when no page size is given.
     */
    private Rect bounds = new Rect();
    private Size pageSize;
    private Size sizeRatio = new Size(1, 1);
    protected String name;
    protected String label;
    /**
     * Element identifier
     */
    private String identifier;
    private boolean enabled;
    protected boolean visible;
    private boolean locked;
    private String kind;
    private ShapeAttributes behavior;
    private boolean selected = false;
    protected String styleName;
    @ColorInt
    protected int color;
    protected transient Page page;
    /**
     * Element status
     */
    protected ElementStatus state;
    protected LayoutModel elementType = null;
    private List<AveActionDescription> actions = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private boolean interactive = true;
    private int zIndex = -1;

    public LayoutElementDescription() {
        // initState runs from this constructor, so a subclass override runs before that subclass's
        // own field initializers.
        initState();
    }

    protected void initState() {
        state = new ElementStatus(this);
    }

    /**
     * Keeps both objects by reference, so later changes to the caller's Rect or Size show up here;
     * setRelativeFrame always passes a new Rect.
     */
    public void setAbsoluteFrame(Rect absoluteFrame, Size pageSize) {
        this.absoluteFrame = absoluteFrame;
        this.pageSize = pageSize;
    }

    public Rect getAbsoluteFrame() {
        return absoluteFrame;
    }

    public void setBounds(Rect frame) {
        // Copies the values into the existing bounds Rect, so the caller's frame stays
        // independent; a null frame throws.
        bounds.set(frame);
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Converts a page-space frame into fractions of the page: frame (50,100,200,300) on a 500x1000
     * page gives (0.1,0.1,0.4,0.3). A null or zero-width frame, or a null or zero-width page size,
     * is logged, and an all-zero frame is stored along with the page size.
     */
    public void setRelativeFrame(Rect absoluteFrame, Size originalPageModelSize) {
        Rect relativeFrame = new Rect();
        if (absoluteFrame == null || absoluteFrame.size.width == 0) {
            Log.e("LayoutElementDescription", "absoluteFrame is empty or null.");
        } else if (originalPageModelSize == null || originalPageModelSize.width == 0) {
            Log.e("LayoutElementDescription", "originalPageModelSize is empty or null.");
        } else {
            relativeFrame.origin.x = (absoluteFrame.origin.x / originalPageModelSize.width);
            relativeFrame.origin.y = (absoluteFrame.origin.y / originalPageModelSize.height);
            relativeFrame.size.width = (absoluteFrame.size.width / originalPageModelSize.width);
            relativeFrame.size.height = (absoluteFrame.size.height / originalPageModelSize.height);
        }
        setAbsoluteFrame(relativeFrame, originalPageModelSize);
    }

    /**
     * Chooses where a frame goes. With no page size it is copied into bounds. A tiny frame, with
     * both sides at most 5 in absolute value, such as (0.1,0.2,0.3,0.4), is stored as given. A
     * larger frame such as (50,100,200,300) goes through setRelativeFrame and is divided by the
     * page size. A null frame changes nothing.
     */
    public void setFrame(Rect newFrame, Size fullSizeOriginal) {
        if (newFrame == null) {
            // Do nothing
        } else if (fullSizeOriginal == null) {
            setBounds(newFrame);
        } else if (newFrame.isTiny()) {
            setAbsoluteFrame(newFrame, fullSizeOriginal);
        } else {
            setRelativeFrame(newFrame, fullSizeOriginal);
        }
    }

    public Size getPageSize() {
        return pageSize;
    }

    /**
     * How much of its bounds, per side, the element shows when it is opened alone (1 for the
     * whole bounds).
     */
    public Size getSizeRatio() {
        return sizeRatio;
    }

    public void setSizeRatio(Size sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setColorFromHex(String color) {
        // The text goes through normalizeColor first, so an 8- or 9-digit value with alpha last is
        // reordered; if Color.parseColor rejects it, the previous color stays.
        String temp = Constants.normalizeColor(color);
        try {
            this.color = Color.parseColor(temp);
        } catch (Exception e) {
            Log.e("LayoutElementDescription", "Exception when parsing color : " + temp);
            e.printStackTrace();
        }
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    @ColorInt
    public int getColor() {
        return color;
    }


    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public ShapeAttributes getBehavior() {
        return behavior;
    }

    public void setBehavior(ShapeAttributes behavior) {
        this.behavior = behavior;
    }

    public void addAction(AveActionDescription actionDescription) {
        // Null actions are dropped, so getActionsByType can call getEventType on every entry.
        if (actionDescription == null) {
            return;
        }

        actions.add(actionDescription);
    }

    /**
     * Returns the live list, so a caller's changes affect this element.
     */
    public List<AveActionDescription> getActions() {
        return actions;
    }

    public List<AveActionDescription> getActionsByType(AveActionDescription.EventType eventType) {
        // Builds a new list of the matching actions in their original order and leaves the stored
        // list unchanged.
        List<AveActionDescription> actionsByType = new ArrayList<>();
        for (AveActionDescription action : actions) {
            if (action.getEventType() == eventType)
                actionsByType.add(action);
        }
        return actionsByType;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void addTag(String tag) {
        if (tag != null) {
            tags.add(tag);
        }
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Adds the entries that toString prints; subclasses can override it to add more, and because
     * toString collects them in a HashMap, their printed order is not fixed.
     */
    public void putProperties(Map<String, Object> result) {
        result.put("id", getIdentifier());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> properties = new HashMap<>();
        putProperties(properties);

        sb.append('[');
        sb.append(getClass().getSimpleName());
        sb.append('@');
        sb.append(Integer.toHexString(hashCode()));
        for (Entry<String, Object> e : properties.entrySet()) {
            sb.append(", ");
            sb.append(e.getKey());
            sb.append(" = ");
            sb.append(e.getValue());
        }

        sb.append(']');

        return sb.toString();
    }

    /**
     * super.clone is shallow. state, behavior, absoluteFrame and bounds are copied, and the copied
     * state is pointed at the clone. pageSize, page, renderer and the actions and tags lists
     * stay shared with the original.
     */
    @Override
    public Object clone() {
        LayoutElementDescription clone = null;
        try {
            clone = (LayoutElementDescription) super.clone();
            if (state != null) {
                clone.state = (ElementStatus) state.clone();
                clone.state.setDescription(clone);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (behavior != null) {
            clone.behavior = (ShapeAttributes) behavior.clone();
        }

        if (absoluteFrame != null) {
            clone.absoluteFrame = (Rect) absoluteFrame.clone();
        }

        if (bounds != null) {
            clone.bounds = (Rect) bounds.clone();
        }

        return clone;
    }

    public ElementStatus getState() {
        return state;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

    public LayoutModel getElementType() {
        return elementType;
    }

    public void setElementType(LayoutModel elementType) {
        this.elementType = elementType;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public ReaderSettings getRenderer() {
        // Prefers the renderer set on this element, then the page's renderer, and otherwise
        // returns null.
        if (renderer != null)
            return renderer;
        else if (this.getPage() != null)
            return this.getPage().getRenderer();
        else
            return null;
    }

    public void setRenderer(ReaderSettings renderer) {
        this.renderer = renderer;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
