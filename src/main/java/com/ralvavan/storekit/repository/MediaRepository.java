/*
 * Keyed repository for GridElement entities; it adds no methods.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.GridElement;

public interface MediaRepository extends KeyedRepository<GridElement>{

}
