package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.ComponentInterface;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity class native element
 */
@DatabaseTable(tableName = "StoreElementNative")
public class NativeElement extends StoreElement implements ComponentInterface {

}
