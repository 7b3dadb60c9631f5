/*
 * Keyed repository for CardElement entities; it adds no methods.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.CardElement;

public interface ArticleRepository extends KeyedRepository<CardElement> {

}
