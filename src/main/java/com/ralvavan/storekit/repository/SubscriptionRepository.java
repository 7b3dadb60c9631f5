/*
 * Keyed repository for PagerElement entities; it adds no methods.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.PagerElement;

public interface SubscriptionRepository extends KeyedRepository<PagerElement>{
}
