/*
 * Keyed repository for BannerElement entities; it adds no methods.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.BannerElement;

public interface BookRepository extends KeyedRepository<BannerElement> {

}
