/*
 * Represents one source of an issue as an ORMLite row, built either from a SourceInfo or by
 * copying another Source. Its primary key is the internal id, which joins the issue id and the
 * source id, while equals and hashCode look only at the source id. The DRM string is stored
 * encrypted through ConcealUtils and decrypted again on each getDrm call. Image ids and zave parts
 * are persisted as byte arrays through ObjectSerializer, and the zave parts list is rebuilt from
 * its bytes the first time it is read.
 */
package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.ScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.ScreenSize;
import com.ralvavan.dp.connection.model.SourceInfo.SourceFormat;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.framework.utils.conceal.ConcealUtils;
import com.ralvavan.utils.zave.ZavePart;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "Source")
public class Source implements Serializable
{

	/**
	 * Joins with an underscore, e.g. issue "42" and source "7" give "42_7"; the SourceInfo
	 * constructor and copyFrom both build the key here.
	 */
	public static String makeInternalId(String issueId, String sourceId)
	{
		return issueId + "_" + sourceId;
	}

	@DatabaseField(columnName = "id", dataType = DataType.STRING)
	protected String _id;

	@DatabaseField(columnName = "hash_ubih", dataType = DataType.STRING)
	protected String _hashUBIH;

	@DatabaseField(columnName = "zave_version", dataType = DataType.INTEGER)
	protected int _version;

	@DatabaseField(columnName = "url", dataType = DataType.STRING)
	protected String _url;

	@DatabaseField(columnName = "test", dataType = DataType.BOOLEAN)
	protected boolean _test;

	@DatabaseField(columnName = "hash", dataType = DataType.STRING)
	protected String _hash;

	@DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING)
	protected SourceType _type;

	@DatabaseField(columnName = "kind", dataType = DataType.ENUM_STRING)
	protected SourceKind _kind;

	@DatabaseField(columnName = "format_type", dataType = DataType.ENUM_STRING)
	protected SourceFormat _formatType;

	@DatabaseField(columnName = "screen_density", dataType = DataType.ENUM_STRING)
	protected ScreenDensity _screenDensity;

	@DatabaseField(columnName = "screen_size", dataType = DataType.ENUM_STRING)
	protected ScreenSize _screenSize;

	@DatabaseField(columnName = "screen_diagonal", dataType = DataType.FLOAT)
	protected float _screenDiagonal;

	@DatabaseField(columnName = "resolution", dataType = DataType.STRING)
	protected String _resolution;

	@DatabaseField(columnName = "file_size", dataType = DataType.LONG)
	protected long _fileSize;

	@DatabaseField(columnName = "manifest_id", dataType = DataType.STRING)
	protected String _manifestId;

	@DatabaseField(columnName = "drm", dataType = DataType.STRING)
	protected String _drm;

	@DatabaseField(columnName = "image_ids", dataType = DataType.BYTE_ARRAY)
	protected byte[] _imageIdsBin;

	/**
	 * Primary key, distinct from _id; the no-argument constructor leaves it null until ORMLite
	 * fills it from the row.
	 */
	@DatabaseField(columnName = "internal_id", id = true, dataType = DataType.STRING)
	protected String _internalId;

	/**
	 * With foreignAutoRefresh, ORMLite loads the whole Issue when a Source is read, so copyFrom
	 * and UserSource can read its id through getIssue().
	 */
	@DatabaseField(columnName = "issue_id", index=true, foreign = true, foreignAutoRefresh = true)
	private Issue _issue;

	@DatabaseField(columnName = "zave_parts_byte_array", dataType = DataType.BYTE_ARRAY)
	protected byte[] _zavePartsBin;

	protected List<String> imageIds;
	protected List<ZavePart> zaveParts;

	/**
	 * ORMLite builds rows through this constructor and then overwrites the fields with column
	 * values; it sets strings to empty, enums to fixed defaults, and version and file size to -1.
	 */
	public Source()
	{
		this._id = "";
		this._url = "";
		this._test = false;
		this._hash = "";
		this._hashUBIH = "";
		this._version = -1;
		this._type = SourceType.CONTENT;
		this._kind = SourceKind.SINGLE_PART;
		this._formatType = SourceFormat.UNKNOW;
		this._screenDensity = ScreenDensity.LDPI;
		this._screenSize = ScreenSize.NORMAL;
		this._screenDiagonal = 0.0f;
		this._resolution = "";
		this._fileSize = -1;
		this._manifestId = "";
		this._drm = "";
	}

	/**
	 * Both arguments must be non-null. DRM, image ids and parts go through their setters, so the
	 * DRM is stored encrypted and the lists are serialized into their byte columns.
	 */
	public Source(Issue issue, SourceInfo info)
	{
		this._internalId = Source.makeInternalId(issue.getId(), info.getId());
		this._issue = issue;

		this._id = info.getId();
		this._version = info.getVersion();
		this._url = info.getUrl();
		this._test = info.isTest();
		this._hash = info.getHash();
		this._hashUBIH = info.getCacheKey();
		this._type = info.getType();
		this._kind = info.getKind();
		this._formatType = info.getFormat();
		this._screenDensity = info.getScreenDensity();
		this._screenSize = info.getScreenSize();
		this._screenDiagonal = info.getDiagonal();
		this._resolution = info.getResolution();
		this._fileSize = info.getFileSize();
		this._manifestId = info.getManifestId();
		this.setDrm(info.getDrm());
		this.setImageIds(info.getImages());
		this.setZaveParts(info.getParts());
	}

	public Source(Source s)
	{
		copyFrom(s);
	}

	/**
	 * s.getIssue() must be non-null to rebuild the key. The DRM is copied in its stored encrypted
	 * form, so nothing is decrypted or re-encrypted, and the byte arrays and lists are the same
	 * references as in s, not copies.
	 */
	public void copyFrom(Source s)
	{
		this._internalId = Source.makeInternalId(s.getIssue().getId(), s.getId());
		this._issue = s.getIssue();
		this._id = s.getId();
		this._version = s.getVersion();
		this._url = s.getUrl();
		this._test = s.isTest();
		this._hash = s.getHash();
		this._hashUBIH = s.getHashUBIH();
		this._type = s.getType();
		this._kind = s.getKind();
		this._formatType = s.getFormatType();
		this._screenDensity = s.getScreenDensity();
		this._screenSize = s.getScreenSize();
		this._screenDiagonal = s.getScreenDiagonal();
		this._resolution = s.getResolution();
		this._fileSize = s.getFileSize();
		this._manifestId = s.getManifestId();
		this._drm = s._drm;
		this._imageIdsBin = s._imageIdsBin;
		this.imageIds = s.imageIds;
		this._zavePartsBin = s._zavePartsBin;
		this.zaveParts = s.zaveParts;
	}

	public int getVersion()
	{
		return this._version;
	}

	public SourceKind getKind()
	{
		return _kind;
	}

	public String getHash()
	{
		return this._hash;
	}

	public SourceType getType()
	{
		return _type;
	}

	public boolean isTest()
	{
		return _test;
	}

	public String getUrl()
	{
		return _url;
	}

	public void setUrl(String _url)
	{
		this._url = _url;
	}

	public String getManifestId()
	{
		return _manifestId;
	}

	/**
	 * Decrypts on every call and returns null when nothing is stored or when decryption throws;
	 * the exception is only printed.
	 */
	public String getDrm()
	{
		String drm = null;

		if (!TextUtils.isEmpty(_drm))
		{
			try
			{
				drm = ConcealUtils.decrypt(_drm);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return drm;
	}

	/**
	 * A null or empty input sets the column to null. If encryption throws, the exception is
	 * printed and the previous stored value remains.
	 */
	public void setDrm(String drm)
	{
		if (!TextUtils.isEmpty(drm))
		{
			try
			{
				_drm = ConcealUtils.encrypt(drm);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else{
			_drm = null;
		}
	}

	public String getId()
	{
		return this._id;
	}

	/**
	 * Deserializes the bytes once and caches the list; later calls return the cached list. With
	 * neither a cached list nor bytes it returns null.
	 */
	public List<ZavePart> getZaveParts()
	{
		if (zaveParts == null && _zavePartsBin != null) {
			zaveParts = (List<ZavePart>)ObjectSerializer.deserialize(_zavePartsBin);
		}
		return zaveParts;
	}

	/**
	 * Writes only the byte column, and only for a non-empty list; a null or empty list keeps the
	 * earlier bytes, and the cached list is left as it is.
	 */
	public void setZaveParts(List<ZavePart> zaveParts) {
		if(zaveParts != null && !zaveParts.isEmpty()) {
			_zavePartsBin = ObjectSerializer.serialize(zaveParts);
		}
	}

	public String getHashUBIH() {
		return _hashUBIH;
	}

	public ScreenDensity getScreenDensity()
	{
		return _screenDensity;
	}

	public ScreenSize getScreenSize()
	{
		return _screenSize;
	}

	public long getFileSize()
	{
		return _fileSize;
	}

	public String getResolution()
	{
		return _resolution;
	}

	public Issue getIssue()
	{
		return _issue;
	}

	public SourceFormat getFormatType()
	{
		return _formatType;
	}

	public float getScreenDiagonal()
	{
		return _screenDiagonal;
	}

	/**
	 * Unlike setZaveParts, this also keeps the list in memory; the bytes are written only for a
	 * non-empty list.
	 */
	public void setImageIds(List<String> imageIds)
	{
		this.imageIds = imageIds;
		if (imageIds != null && !imageIds.isEmpty())
		{
			this._imageIdsBin = ObjectSerializer.serialize(imageIds, Object.class);
		}
	}

	@Override
	public String toString()
	{
		return "{Source - id:" + this._id + " version:" + this._version + " url:" + this._url + " type:" + this._type
				+ " kind:" + this._kind + "}";
	}

	/**
	 * Source ids that match under different issues count as equal, because the internal id is not
	 * compared.
	 */
	@Override
	public boolean equals(Object o)
	{
		return this == o ? true : (o instanceof Source ? ((Source) o)._id.equals(this._id) : false);
	}

	@Override
	public int hashCode()
	{
		return _id != null ? _id.hashCode() : 0;
	}
}
