package com.ralvavan.dp.reader.model.layoutelements.physics;

/**
 * A collision rule of a physics or drag-and-drop layout: the parsers store the rule name as the
 * title, the collision type ("contact", "contactEnd", "TouchUpInside") as the icon, and the two
 * bodies as the key (body A) and the value (body B). The contact listener reads the same values as
 * event, source and target, and marks the rule selected (triggered) when its collision happens;
 * the physics loop then fires the rule's actions and clears it.
 */
public class ElementTag {
    private String title;
    private String icon;
    private String key;
    private String value;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The collision type, stored as the icon.
     */
    public String getEvent() {
        return icon;
    }

    /**
     * The first body of the rule, stored as the key.
     */
    public String getSource() {
        return key;
    }

    /**
     * The second body of the rule, stored as the value.
     */
    public String getTarget() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Marks the rule as triggered (selected) or not.
     */
    public void setTriggered(boolean triggered) {
        this.selected = triggered;
    }
}
