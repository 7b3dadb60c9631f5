/*
 * Maps one row of the BookmarkIssue table, keyed by the issue id string. It owns the bookmarks and
 * notes that point to it through their foreign issue column. Both collections load eagerly,
 * together with the issue itself.
 */
package com.ralvavan.dp.reader.annotations.export.bookmark;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "BookmarkIssue")
public class BookmarkIssue
{


	/*
	VARIABLES
	 */

    @DatabaseField(id = true, columnName = "IssueId")
    private String _issueId;

    /**
     * Eager loading fills this collection when the issue is read, so the exporter can iterate it
     * directly.
     */
    @ForeignCollectionField(eager = true, columnName = "bookmarks")
    private ForeignCollection<Bookmark> bookmarks;

	@ForeignCollectionField(eager = true, columnName = "bookmarkNotes")
    private ForeignCollection<BookmarkNote> bookmarkNotes;


	/*
	CONSTRUCTOR
	 */

	public BookmarkIssue()
	{
	}


	/*
	GETTERS
	 */

	public ForeignCollection<Bookmark> getBookmarks()
	{
		return bookmarks;
	}

	public ForeignCollection<BookmarkNote> getBookmarkNotes()
	{
		return bookmarkNotes;
	}

	public String getIssueId()
	{
		return _issueId;
	}

}
