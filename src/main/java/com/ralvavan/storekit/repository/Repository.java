/*
 * Generic storage contract for entity T, with single and bulk save, parameterised query and
 * removal.
 */
package com.ralvavan.storekit.repository;

import java.util.List;

public interface Repository<T,V> {
    T save(T kioskElementModel);
    List<T> query(String query, Object params);
    void saveAll(List<T> kioskElementModelList);
    void remove(T katModel);
}
