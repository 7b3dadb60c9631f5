/*
 * Keyed repository for ListElement entities; it adds no methods.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.ListElement;

public interface IssueRepository extends KeyedRepository<ListElement>{

}
