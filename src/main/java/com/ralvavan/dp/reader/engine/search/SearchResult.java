/*
 * Value object for one search hit: issue, article, spread and page, layout code, PDF page index,
 * preview path, page name and highlighted snippet. Equality and hashing use only the search term,
 * article id and issue id. Ordering uses article id, then page name. A sorted set therefore
 * collapses hits that share an article and page name, even when they come from different issues.
 */
package com.ralvavan.dp.reader.engine.search;

import com.ralvavan.dp.reader.model.locations.NoLocation;

import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Comparable
{
	String searchTerm;
	String issueId;
	int articleId;
	int pageId;
	int spreadId;
	int indexInPdf;
	String layoutCode;
	String pdfPath;
	String previewPath;
	String pageName;
	String snippet;
	/**
	 * Created by the first getLocation call and reused by later ones.
	 */
	private NoLocation location;

	List<Object> attachments = new ArrayList<Object>();

	@Override
	public int compareTo(Object another)
	{
		SearchResult searchResult = (SearchResult) another;
		// Orders by article id, then page name.
		return compareByLocation(searchResult);
	}

	public String getSearchTerm()
	{
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm)
	{
		this.searchTerm = searchTerm;
	}

	public String getIssueId()
	{
		return issueId;
	}

	public void setIssueId(String issueId)
	{
		this.issueId = issueId;
	}

	public int getArticleId()
	{
		return articleId;
	}

	public void setArticleId(int articleId)
	{
		this.articleId = articleId;
	}

	public void setLayoutCode(String layoutCode)
	{
		this.layoutCode = layoutCode;
	}

	public int getPageId()
	{
		return pageId;
	}

	public void setPageId(int pageId)
	{
		this.pageId = pageId;
	}

	public int getSpreadId()
	{
		return spreadId;
	}

	public void setSpreadId(int spreadId)
	{
		this.spreadId = spreadId;
	}

	public void setPdfPath(String path)
	{
		this.pdfPath = path;
	}

	public void setPreviewPath(String path)
	{
		this.previewPath = path;
	}

	public String getPageName()
	{
		return pageName;
	}

	public void setPageName(String pageName)
	{
		this.pageName = pageName;
	}

	public void setIndexInPdf(int indexInPdf)
	{
		this.indexInPdf = indexInPdf;
	}

	public void setSnippet(String snippet)
	{
		this.snippet = snippet;
	}

	/**
	 * The first call builds a NoLocation from article, spread and page. Later calls keep that
	 * object and only refresh its text, so article 12, spread 3, page 1 gives 12/3/1.
	 */
	public NoLocation getLocation()
	{
		if (location == null)
		{
			location = new NoLocation(null, this.articleId, this.spreadId, this.pageId);
		}
		else
		{
			location.setLocationText(String.format("%d/%d/%d", this.articleId, this.spreadId, this.pageId));
		}

		return location;
	}

	@Override
	public boolean equals(Object another)
	{
		if (another == null || !(another instanceof SearchResult))
		{
			return false;
		}
		// searchTerm and issueId must be non-null on this object, or a NullPointerException
		// follows.
		return this.searchTerm.equals(((SearchResult) another).getSearchTerm())
				&& this.articleId == ((SearchResult) another).getArticleId()
				&& this.issueId.equals(((SearchResult) another).getIssueId());
	}

	@Override
	public int hashCode()
	{
		// Uses the same three fields as equals, so equal results hash alike; null fields hash as
		// 0.
		int result = searchTerm == null ? 0 : searchTerm.hashCode();
		result = 31 * result + articleId;
		result = 31 * result + (issueId == null ? 0 : issueId.hashCode());
		return result;
	}

	/**
	 * Article ids decide first, so 2 against 5 gives -1. Equal ids fall back to comparing page
	 * names as strings, so page 10 sorts before page 9, and a null pageName throws.
	 */
	public int compareByLocation(SearchResult o)
	{
		if (getArticleId() != o.getArticleId())
		{
			return getArticleId() < o.getArticleId() ? -1 : 1;
		}
		return pageName.compareTo(o.getPageName());
	}

}
