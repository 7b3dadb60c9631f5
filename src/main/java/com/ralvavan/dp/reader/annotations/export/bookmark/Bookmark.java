package com.ralvavan.dp.reader.annotations.export.bookmark;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A bookmark of the old bookmark database, read when the annotations are exported.
 */
@DatabaseTable(tableName = "Bookmark")
public class Bookmark
		extends AbstractBookmark
{

	/**
	 * Needed by OrmLite.
	 */
	public Bookmark()
	{
	}
}
