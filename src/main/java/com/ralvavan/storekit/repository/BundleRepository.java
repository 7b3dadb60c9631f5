/*
 * Keyed repository for StoreElementVideo entities; it adds no methods.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.StoreElementVideo;

public interface BundleRepository extends KeyedRepository<StoreElementVideo>{
}
