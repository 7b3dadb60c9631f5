/*
 * Per-item option flags (hidden, expanded, enabled, selected) plus an optional string key and the
 * Product2 the options were created for. Equality and hashing cover all six fields, so changing
 * any flag changes the hash, and an instance used as a hash key must not be changed while stored.
 */
package com.ralvavan.storekit.details.items;

import com.ralvavan.dp.kioskkit.model.Product2;

public class ItemOptions {

    private boolean hidden;

    private boolean expanded;

    private boolean enabled;

    private boolean selected;

    private Product2 source;

    private String key;

    /**
     * New options start visible, collapsed, enabled and unselected with a null key; hidden relies
     * on the boolean field default of false.
     */
    public ItemOptions(Product2 source) {

        this.expanded = false;
        this.enabled = true;
        this.selected = false;

        // source is fixed at construction, since no setter exists for it.
        this.source = source;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Product2 getSource() {

        return source;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * selected has no getter but still takes part in equals and hashCode.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {

        boolean result = true;

        if (this == o)
            result = true;
        else if (o == null || getClass() != o.getClass())
            result = false;
        else {

            ItemOptions that = (ItemOptions) o;

            if (hidden != that.hidden)
                result = false;
            else if (expanded != that.expanded)
                result = false;
            else if (enabled != that.enabled)
                result = false;
            else if (selected != that.selected)
                result = false;
            else if (key != null ? !key.equals(that.key) : that.key != null)
                result = false;
            else
                result = !(source != null ? !source.equals(that.source) : that.source != null);
        }

        return result;
    }

    @Override
    public int hashCode() {

        // Starts from the source hash, then folds in each flag as 1 or 0 and finally the key. For
        // a fresh instance with null source and key, only enabled is 1: hidden and expanded give
        // 0, enabled gives 1, selected gives 31 and the key gives 961.
        int result = (source != null ? source.hashCode() : 0);
        result = 31 * result + (hidden ? 1 : 0);
        result = 31 * result + (expanded ? 1 : 0);
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }
}
