/*
 * Models one saved clipping: a file path plus a description, a date, a thumbnail path, issue and
 * title ids and article, spread and page indices. Instances are built from a file or path, or
 * rebuilt by fromMap from a map that Gson decoded from the clippings JSON. compareFileType sorts
 * clips among themselves by date and after directories. toMap exports only the three indices, for
 * use when a clip is opened.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link ClippingItem} of the clip type.
 * 
 */
public class ClippingClip extends ClippingItem
{

	private String description = "";
	private Date date = null;
	private String thumbnailPath = "";
	private int articleIndex;
	private int spreadIndex;
	private int pageIndex;
	private String issueId = "";
	private String titleId = "";

	@Override
	public int compareTo(Object another)
	{
		// Routes through compareFileType, so two clips compare by date and a clip sorts after a
		// directory (the base rule returns 1 for a non-directory).
		return compareFileType((ClippingItem) another);
	}

	public ClippingClip(String filePath)
	{
		super(FileType.FILETYPE_CLIP);
		setFilePath(filePath);

		// The date is the file's last-modified time when the file exists; otherwise it falls back
		// to the current time.
		File f = new File(filePath);
		if (f != null && f.exists())
			setDate(new Date(f.lastModified()));
		else
			setDate(Calendar.getInstance().getTime());
	}

	public ClippingClip(File imageFile)
	{
		super(FileType.FILETYPE_CLIP);

		// For a null or missing file, filePath stays "" and date stays null.
		if (imageFile != null && imageFile.exists())
		{
			setFilePath(imageFile.getAbsolutePath());
			setDate(new Date(imageFile.lastModified()));
		}
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	@Override
	public boolean equals(Object o)
	{

		boolean result = false;

		if (o instanceof ClippingClip)
		{

			ClippingClip other = (ClippingClip) o;

			// Two clips are also equal when their descriptions match (null-safe) and their file
			// paths are equal, even if they are distinct objects.
			result = super.equals(o) || ((other.getDescription() == null ? description == null : other.getDescription().equals(description)) && other.getFilePath().equals(getFilePath()));

		}
		else
		{
			result = super.equals(o);
		}
		return result;
	}

	public String getThumbnailPath()
	{

		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath)
	{
		this.thumbnailPath = thumbnailPath;
	}

	public static ClippingItem fromMap(Map<String, Object> options)
	{

		// Without "_filePath" no clip is built and null is returned.
		String filePath = (String) options.get("_filePath");

		ClippingClip clippingClip = null;

		if (filePath != null)
		{
			clippingClip = new ClippingClip(filePath);
			clippingClip.setFileName((String) options.get("_fileName"));
			clippingClip.setThumbnailPath((String) options.get("_thumbnailPath"));
			clippingClip.setDescription((String) options.get("_description"));
			clippingClip.setIssueId((String) options.get("_issueId"));
			clippingClip.setTitleId((String) options.get("_titleId"));
			// Gson decodes JSON numbers in an untyped map as Double, hence the cast and intValue
			// (3.0 becomes 3); an absent key leaves the index at 0.
			if(options.get("_articleIndex") != null)
				clippingClip.setArticleIndex(((Double)options.get("_articleIndex")).intValue());
			if(options.get("_pageIndex") != null)
				clippingClip.setPageIndex(((Double)options.get("_pageIndex")).intValue());
			if(options.get("_spreadIndex") != null)
				clippingClip.setSpreadIndex(((Double)options.get("_spreadIndex")).intValue());
		}

		return clippingClip;
	}

	@Override
	public int compareFileType(ClippingItem clippingItem)
	{
		// Clips of the same type are ordered by date
		return getFileType().equals(clippingItem.getFileType()) ? getDate().compareTo(((ClippingClip) clippingItem).getDate()) : super.compareFileType(clippingItem);
	}

	public void setArticleIndex(int articleIndex)
	{
		this.articleIndex = articleIndex;
	}
	
	public void setSpreadIndex(int spreadIndex)
	{
		this.spreadIndex = spreadIndex;
	}
	
	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}
	public void setIssueId(String id)
	{
		issueId = id;
	}
	
	public void setTitleId(String id)
	{
		titleId = id;
	}
	
	public String getIssueId()
	{
		return issueId;
	}
	
	/**
	 * Only the three indices are exported, under these key names; onClipClicked in the switcher
	 * passes this map on when opening the clip's issue.
	 */
	public Map<String, Object> toMap()
	{
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("clippingArticleIndex", articleIndex);
		options.put("clippingPageInex", pageIndex);
		options.put("clippingSpreadIndex", spreadIndex);
		return options;
	}
}
