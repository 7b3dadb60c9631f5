/*
 * Keyed repository for StoreElementSubscription entities; it adds no methods.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.StoreElementSubscription;

public interface ProductRepository extends KeyedRepository<StoreElementSubscription>{
}
