/*
 * Supplies the raw SQL run before and after bulk createOrUpdate writes.
 */
package com.ralvavan.dp.kioskkit;

abstract class SqlStatements {
	public abstract String getSetupSql();

	public abstract String getTeardownSql();
}
