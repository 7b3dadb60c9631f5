/*
 * Models a persisted subscription container that takes two child elements, a link and a category,
 * from its inherited element list. Each getter picks a child by its position and its order, caches
 * it in a field that is not persisted, and may rewrite that child in place into a subscription
 * element that carries this container's tags and no reference. Because of the cache, the first
 * call fixes the result, and later changes to the children or to the hide flag do not alter it.
 * Equality and hashing add the two persisted flags to the inherited ones.
 */
package com.ralvavan.storekit.entity;

import android.text.TextUtils;

import com.ralvavan.storekit.entity.interfaces.SubscriptionInterface;
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.entity.types.LinkTarget;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "StoreElementSubscription")
public class StoreElementSubscription extends AbstractContainerElement implements SubscriptionInterface {

    @DatabaseField(columnName = "hideSubscription")
    private boolean _hideSubscription;

    @DatabaseField(columnName = "automaticSubscription")
    private boolean _isAutomatic;

    /**
     * Lazily chosen child. It is not a database column and takes no part in equals or hashCode.
     */
    private StoreElement linkElement;

    private StoreElement categoryElement;

    @Override
    public boolean isHideSubscription() {
        return _hideSubscription;
    }

    public void setHideSubscription(boolean hideSubscription) {
        _hideSubscription = hideSubscription;
    }

    @Override
    public boolean isAutomatic() {
        return _isAutomatic;
    }

    public void setAutomatic(boolean isAutomatic) {
        _isAutomatic = isAutomatic;
    }

    @Override
    public StoreElement getLinkElement() {

        boolean switchElement = false;
        // With child orders [1, 0] the first child has order 1, so the second child, with order 0,
        // is picked. With a single child, that child becomes both the link and the category.
        if (linkElement == null && elements != null) {
            // Prefer the child with order 0, otherwise take the second one
            if (elements.size() > 1) {
                linkElement = elements.get(0)
                        .getOrder() == 0 ? elements.get(0) : elements.get(1);
            } else if (elements.size() == 1) {
                linkElement = elements.get(0);
            }

            // Web links opening in a new window and anything that is neither web nor video become subscription elements
            switchElement = (linkElement.getType()
                    .equals(ElementType.HTML_WEB) && linkElement.getTarget()
                    .equals(LinkTarget._blank)) ? true : (!(linkElement.getType()
                    .equals(ElementType.HTML_WEB))) && (!(linkElement.getType()
                    .equals(ElementType.VIDEO)));

            if (switchElement) {
                setRender(linkElement);
            }
        }
        return linkElement;
    }

    @Override
    public StoreElement getCategoryElement() {
        // Returns the cached child if one is set. If the subscription is hidden before the first
        // call, nothing is chosen and null is returned.
        if (categoryElement == null && elements != null && !isHideSubscription()) {
            // Prefer the child with order 1, otherwise take the first one
            if (elements.size() > 1) {
                categoryElement = elements.get(1)
                        .getOrder() == 1 ? elements.get(1) : elements.get(0);
            } else if (elements.size() == 1) {
                categoryElement = elements.get(0);
            }

            // An empty category (no url, no tags) becomes a subscription element
            if (categoryElement.getType() == ElementType.CATEGORY && TextUtils.isEmpty(categoryElement.getUrl())
                    && (categoryElement.getTags() == null || categoryElement.getTags()
                    .isEmpty())) {
                setRender(categoryElement);
            }

        }
        return categoryElement;
    }

    /**
     * Changes the given child object itself, so anyone holding that element sees its new type,
     * tags and cleared reference.
     */
    private void setRender(StoreElement element) {
        element.setType(ElementType.SUBSCRIPTION);
        element.setTags(getTags());
        element.setReference("");
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (o != null) {
            if (getClass() == o.getClass()) {
                if (super.equals(o)) {
                    StoreElementSubscription that = (StoreElementSubscription)o;

                    if (_hideSubscription != that._hideSubscription) {
                        result = false;
                    } else {
                        result = _isAutomatic == that._isAutomatic;
                    }
                }
            }
        }

        return result;

    }

    @Override
    public int hashCode() {
        // Example: with hide true and automatic false, the result is 31 * (31 * h + 1) + 0, where
        // h is the parent hash.
        int result = super.hashCode();
        result = 31 * result + (_hideSubscription ? 1 : 0);
        result = 31 * result + (_isAutomatic ? 1 : 0);
        return result;
    }
}
