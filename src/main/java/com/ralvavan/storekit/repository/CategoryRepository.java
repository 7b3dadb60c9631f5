/*
 * Keyed repository for MediaElement entities; it adds no methods.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.MediaElement;

public interface CategoryRepository extends KeyedRepository<MediaElement>{
}
