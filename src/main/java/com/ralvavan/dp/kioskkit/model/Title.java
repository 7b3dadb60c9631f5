/*
 * Stores a publication title as an ORMLite row, filled from a Publication2 by fromTitleData and
 * linked to its issues through a lazily loaded foreign collection. Metadata and header image ids
 * are persisted as serialized byte arrays and also kept in in-memory fields. Each setter updates
 * both, and each getter deserializes the bytes on first use and caches the result.
 * isHideMoreIssues reads one flag from that metadata map and defaults to false.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.Publication2;
import com.ralvavan.framework.utils.HashUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "Title")
public final class Title implements Serializable
{

	@DatabaseField(columnName = "id", id = true)
	private String _id;
	@DatabaseField(columnName = "name")
	private String _name;
	@DatabaseField(columnName = "description")
	private String _description;
	@DatabaseField(columnName = "type")
	private String _type;
	@DatabaseField(columnName = "languageCode")
	private String _languageCode;
	@DatabaseField(columnName = "periodicity")
	private String _periodicity;
	@DatabaseField(columnName = "metadata", dataType = DataType.BYTE_ARRAY)
	protected byte[] _metadata;
	@DatabaseField(columnName = "creationDate", dataType = DataType.DATE_LONG)
	private Date _creationDate;
	@DatabaseField(columnName = "version", dataType = DataType.INTEGER)
	private int _version;
	@DatabaseField(columnName = "enable")
	private boolean _enable;
	@DatabaseField(columnName = "headerImages", dataType = DataType.BYTE_ARRAY)
	private byte[] _headerImagesBin;
	@DatabaseField(columnName = "iconId")
	private String _iconId;
	/**
	 * Not eager, so ORMLite loads the issues on access; on a Title made with new rather than
	 * loaded by ORMLite this field is null.
	 */
	@ForeignCollectionField(columnName = "issues", eager = false)
	private ForeignCollection<Issue> issues;

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	public void setType(String type)
	{
		_type = type;
	}

	public void setLanguageCode(String languageCode)
	{
		_languageCode = languageCode;
	}

	public void setPeriodicity(String periodicity)
	{
		_periodicity = periodicity;
	}

	/**
	 * Deserializes the metadata bytes on the first call and caches the map; later calls return the
	 * cache, including a map given to setMetadata.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getMetadata()
	{
		if (metadataMap == null)
		{
			metadataMap = (HashMap<String, Object>) ObjectSerializer.deserialize(_metadata);
		}
		return metadataMap;
	}

	public HashMap<String, Object> metadataMap;

	/**
	 * Caches any input, including null, but rewrites the byte column only for a non-empty map, so
	 * a null or empty map leaves the earlier bytes to be stored.
	 */
	public void setMetadata(HashMap<String, Object> metadata)
	{
		this.metadataMap = metadata;
		if (metadata != null && !metadata.isEmpty())
		{
			this._metadata = ObjectSerializer.serialize(metadata);
		}
	}

	public Date getCreationDate()
	{
		return _creationDate;
	}

	public void setCreationDate(Date creationDate)
	{
		_creationDate = creationDate;
	}

	public int getVersion()
	{
		return _version;
	}

	public void setEnable(boolean enable)
	{
		_enable = enable;
	}

	public void setHeaderImages(List<String> headerImages)
	{
		this.headerImageIds = headerImages;
		if (headerImages != null && !headerImages.isEmpty())
		{
			this._headerImagesBin = ObjectSerializer.serialize(headerImages);
		}
	}

	/**
	 * Same lazy pattern as getMetadata, except that a null result becomes an empty list, so this
	 * getter never returns null.
	 */
	public List<String> getHeaderImages()
	{
		if (headerImageIds == null)
		{
			headerImageIds = (List<String>) ObjectSerializer.deserialize(_headerImagesBin);
			if (headerImageIds == null)
			{
				headerImageIds = new ArrayList<String>();
			}
		}
		return headerImageIds;
	}

	protected List<String> headerImageIds;

	public void setIconId(String iconId)
	{
		_iconId = iconId;
	}

	public String getIconId()
	{
		return _iconId;
	}

	/**
	 * Copying into a new list makes ORMLite load the issues; a null collection, or an
	 * IllegalStateException during the copy, yields an empty list.
	 */
	public List<Issue> getIssues()
	{
		List<Issue> issuesList = new ArrayList<Issue>();
		try
		{
			if (issues != null)
			{
				issuesList = new ArrayList<Issue>(issues);
			}
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		return issuesList;
	}

	public Title()
	{
	}

	/**
	 * Sets every persisted field except version, so a Title built here has version 0.
	 */
	public static Title fromTitleData(Publication2 titleData)
	{
		Title title = new Title();
		title.setCreationDate(titleData.getCreationDate());
		title.setDescription(titleData.getDescription());
		title.setEnable(titleData.isAvailable());
		title.setId(titleData.getId());
		title.setName(titleData.getName());
		title.setLanguageCode(titleData.getLanguageCode());
		title.setPeriodicity(titleData.getPeriodicity());
		title.setMetadata((HashMap<String, Object>) titleData.getMetadata());
		title.setType(titleData.getType());
		title.setHeaderImages(titleData.getHeaderImages());
		title.setIconId(titleData.getIconId());
		return title;
	}

	@Override
	public String toString()
	{
		return "{Title id:" + this._id + " name:" + this._name + "}";
	}

	/**
	 * Depends only on the class and _id, so titles with the same id hash alike whatever their
	 * other fields hold.
	 */
	@Override
	public int hashCode() {
		return HashUtils.hashAll(getClass().hashCode(),
				this._id);
	}

	/**
	 * Returns false when there is no metadata or the hideMoreIssues key is absent; otherwise it
	 * returns the stored Boolean.
	 */
	public boolean isHideMoreIssues() {
		HashMap<String, Object> metadata = getMetadata();
		Boolean res = false;
		if (metadata != null) {
			res = (Boolean) metadata.get("hideMoreIssues");
			if (res == null) {
				res = false;
			}
		}

		return res;
	}
}
