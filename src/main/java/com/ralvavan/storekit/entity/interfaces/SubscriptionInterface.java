/*
 * Subscription contract: hide and automatic flags, plus the link and category children taken from
 * the container's elements.
 */
package com.ralvavan.storekit.entity.interfaces;

import com.ralvavan.storekit.entity.StoreElement;

public interface SubscriptionInterface extends ExtendedElementInterface {

    boolean isHideSubscription();

    boolean isAutomatic();

    StoreElement getLinkElement();

    StoreElement getCategoryElement();
}
