/*
 * Keyed repository for NativeElement entities; it adds no methods.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.NativeElement;

public interface PageRepository extends KeyedRepository<NativeElement>{
}
