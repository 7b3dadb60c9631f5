/*
 * Maps the columns shared by stored bookmark rows with ORMLite: a generated id, the owning issue,
 * article and page ids, names and a title. Equality, hashing and ordering all use only article id
 * and page id. Two rows on the same page therefore count as equal, whatever their titles.
 */
package com.ralvavan.dp.reader.annotations.export.bookmark;

import com.j256.ormlite.field.DatabaseField;

import java.util.Objects;

public abstract class AbstractBookmark
        implements Comparable
{


	/*
    VARIABLES
	 */

	@DatabaseField(generatedId = true, columnName = "bookmarkId")
	protected Long _bookmarkId;

	/**
	 * Each row links to its BookmarkIssue through the IssueId column, and that issue is refreshed
	 * automatically on load.
	 */
	@DatabaseField(foreign = true, columnName = "IssueId", foreignAutoRefresh = true)
	protected BookmarkIssue _bookmarkIssue;

	@DatabaseField(columnName = "articleId", index = true)
	protected Integer _articleId = 0;

	@DatabaseField(columnName = "pageId", index = true)
	protected Integer _pageId = 0;

    @DatabaseField(columnName = "articleName", index = true)
    private String _articleName = "";

	@DatabaseField(columnName = "pageName", index = true)
	private String _pageName = "";

	@DatabaseField(columnName = "title")
	protected String _title = "";

	/*
	GETTERS
	 */

	public int getPageId()
	{
		return _pageId;
	}

	/**
	 * Unboxes the Integer field, which starts at 0 on newly created objects.
	 */
	public int getArticleId()
	{
		return _articleId;
	}

	public String getTitle()
	{
		return _title;
	}


	/*
	OVERRIDES
	 */

	@Override
	public boolean equals(Object object)
	{

		if ((object != null) && (object instanceof AbstractBookmark))
		{

			AbstractBookmark bookmark = (AbstractBookmark) object;

			return Objects.equals(this._articleId, bookmark._articleId) && Objects.equals(this._pageId, bookmark._pageId);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_articleId, _pageId);
	}

	/**
	 * The argument is cast without a check, so comparing with anything other than an
	 * AbstractBookmark throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another)
	{
		return compareByPosition((AbstractBookmark) another);
	}

	/*
	METHODS
	 */

	public int compareByPosition(AbstractBookmark anotherBookmark)
	{

		// Article id decides first and page id only breaks ties; for example, (article 2, page 9)
		// sorts before (article 3, page 1).
		if (this._articleId.equals(anotherBookmark._articleId))
		{

			return this._pageId.compareTo(anotherBookmark._pageId);

		} else
		{

			return this._articleId.compareTo(anotherBookmark._articleId);
		}
	}

}
