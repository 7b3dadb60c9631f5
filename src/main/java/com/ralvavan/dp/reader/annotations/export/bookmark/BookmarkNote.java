/*
 * A bookmark row in the BookmarkNote table that also stores a note text and a date. The date
 * defaults to the moment the object is created.
 */
package com.ralvavan.dp.reader.annotations.export.bookmark;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "BookmarkNote")
public class BookmarkNote
		extends AbstractBookmark
{

	/*
	VARIABLES
	 */

	@DatabaseField(columnName = "date")
	protected Date _date = new Date();

	@DatabaseField(columnName = "text")
	protected String _text;

	/*
	CONSTRUCTOR
	 */

	public BookmarkNote()
	{
		super();
	}

	/*
	GETTERS
	 */

	public String getText()
	{
		return _text;
	}


}
