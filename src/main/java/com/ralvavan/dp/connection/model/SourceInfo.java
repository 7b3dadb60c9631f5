package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.zave.ZavePart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes one downloadable source of a product, parsed from a server dictionary.
 */
public class SourceInfo implements Serializable
{

	// Tag for logs
	private static String tag = SourceInfo.class.getSimpleName();

	/**
	 * Enum that defines the source kind (the number of parts).
	 *
	 */
	public enum SourceKind
	{
		SINGLE_PART,	// source is composed by a single part
		MULTI_PART;		// source is composed by multiple parts

		/**
		 * Return the enum type corresponding to a string
		 * @param valueString : kind in string format
		 * @return Enum used in the code
		 */
		public static SourceKind fromString(String valueString)
		{
			// The match is exact and case-sensitive. Null or any other text gives SINGLE_PART.
			if("MULTI_PART".equals(valueString))
				return SourceKind.MULTI_PART;

			return SourceKind.SINGLE_PART;
		}

		/**
		 * Returns the number of  SourceKind items
		 */
		public static final int Size = 2;
	}

	/**
	 * Enum that defines the source type (can be considered a content source or a preview source)
	 *
	 */
	public enum SourceType
	{
		CONTENT,	// source that points to the content
		PREVIEW;	// source that points to the preview

		/**
		 * Return the enum type corresponding to a string
		 * @param valueString : type in string format
		 * @return Enum used in the code
		 */
		public static SourceType fromString(String valueString)
		{
			// Null or any text other than exactly "PREVIEW" gives CONTENT.
			if("PREVIEW".equals(valueString))
				return SourceType.PREVIEW;

			return SourceType.CONTENT;
		}

		/**
		 * Returns the number of  SourceType items
		 */
		public static final int Size = 2;
	}

	/**
	 * Enum that defines the source format
	 */
	public enum SourceFormat
	{
		/**
		 * Size below is a hand-kept count (7) and must change when a constant is added or removed.
		 */
		AVEMAG,
		AVEPDF,
		UNKNOW,
		AVECOMICS,
		AVECOMICSANIMATED,
		AVEEPUB,
		EPUB;

		public static SourceFormat fromString(String formatString)
		{
			// Only these exact lowercase names match; null or any other text gives UNKNOW.
			if ("avemag".equals(formatString))
				return AVEMAG;
			if ("avepdf".equals(formatString))
				return AVEPDF;
			if ("avecomics".equals(formatString))
				return AVECOMICS;
			if ("avecomicsanimated".equals(formatString))
				return AVECOMICSANIMATED;
			if ("aveepub".equals(formatString))
				return AVEEPUB;
			if ("epub".equals(formatString))
				return EPUB;

			return UNKNOW;
		}

		/**
		 * Returns the number of  SourceFormat items
		 */
		public static final int Size = 7;
	}

	/**
	 * Enum that defines the screen density
	 */
	public enum ScreenDensity
	{
		/**
		 * coeff is dpi / 160, e.g. HDPI 240 / 160 = 1.5.
		 */
		LDPI(120, 0.75f),		// device has a pixel density of about 120dpi
		MDPI(160, 1.0f),		// device has a pixel density of about 160dpi
		HDPI(240, 1.5f),		// device has a pixel density of about 240dpi
		XHDPI(320, 2.0f);		// device has a pixel density of about 320dpi

		private int _dpiValue;
		private float _coeff;

		ScreenDensity(int dpiValue, float coeff)
		{
			this._dpiValue 	= dpiValue;
			this._coeff		= coeff;
		}

		/**
		 * @return The DPI (dots per inch is a measure of the density) of the device.
		 */
		public int getDpiValue()
		{
			return this._dpiValue;
		}

		/**
		 * @return The coefficient to apply on all pixel coordinates (absolute or relative)
		 */
		public float getCoeff()
		{
			return this._coeff;
		}

		public static ScreenDensity fromString(String screenDensity)
		{
			if ("ldpi".equals(screenDensity))
				return ScreenDensity.LDPI;
			if ("mdpi".equals(screenDensity))
				return ScreenDensity.MDPI;
			if ("hdpi".equals(screenDensity))
				return ScreenDensity.HDPI;
			if ("xhdpi".equals(screenDensity))
				return ScreenDensity.XHDPI;


			// Unknown or null text falls back to HDPI, while the no-argument constructor uses
			// LDPI.
			return ScreenDensity.HDPI;
		}

		/**
		 * Returns the number of  ScreenDensity items
		 */
		public static final int Size = 4;
	}

	/**
	 * Enum that defines the source screen size
	 *
	 */
	public enum ScreenSize
	{
		SMALL,		// small screens
		NORMAL,		// normal screens
		LARGE,		// large screens
		XLARGE,		// extra large screens
		XXLARGE;	// extra extra large screens

		public static ScreenSize fromString(String screenSize)
		{
			if ("small".equals(screenSize))
				return ScreenSize.SMALL;
			if ("normal".equals(screenSize))
				return ScreenSize.NORMAL;
			if ("large".equals(screenSize))
				return ScreenSize.LARGE;
			if ("xlarge".equals(screenSize))
				return ScreenSize.XLARGE;
			// "2xlarge" is the text for XXLARGE. Unknown or null text falls back to LARGE, while
			// the no-argument constructor uses NORMAL.
			if ("2xlarge".equals(screenSize))
				return ScreenSize.XXLARGE;


			return ScreenSize.LARGE;
		}

		/**
		 * Returns the number of  ScreenSize items
		 */
		public static final int Size = 5;
	}

	/** This field uniquely identifies a resource in time space */
	protected String id;

	/**
	 * Stays 0 with the no-argument constructor; parse() sets -1 when "version" is missing.
	 */
	protected int version;

	/** The url for the source. */
	protected String url;

	/** The kind of source (indicates if the source contains a single part or is composed by multiple parts. */
	protected SourceKind kind;

	/** The type of source (indicates if the source points to the content or to the preview of the content). */
	protected SourceType type;

	/** The hash code of the source file. */
	protected String hash;

	/** The cache key for a source file (MD5 of product id + extension + hash) */
	protected String cacheKey;

	/** The manifest id for the zave */
	protected String manifestId;

	/**
	 *  The source screen density. (it can be ldpi, mdpi, hdpi or xhdpi)
	 */
	protected ScreenDensity screenDensity;

	/** The source screen size. (it can be small, normal, large,xlarge)  */
	protected ScreenSize screenSize;

	/** The resolution of the source (width x height to output at x1)  */
	protected String resolution;

	/** The file size is optional. But it can be very useful */
	protected long fileSize;

	/** The Reference Diagonal resolution ( and approximated value in number of pixel) */
	protected float diagonal;

	/** The Array of representative Image in resolution */
	protected List<String> images;

	/** The format of the source to show */
	protected SourceFormat format;

	/** The drm used to create the file */
	protected String drm;

	/** The parts of the source */
	protected List<ZavePart> parts;

	protected boolean test;

	/**
	 * Constructor with default values.
	 */
	public SourceInfo()
	{
		// resolution and version are not set here, so they are null and 0. A fileSize of -1 means
		// the size is unknown.
		this.id 				= "";
		this.url 				= "";
		this.test				= false;
		this.hash				= "";
		this.cacheKey			= "";
		this.type 				= SourceType.CONTENT;
		this.kind 				= SourceKind.SINGLE_PART;
		this.format 			= SourceFormat.UNKNOW;
		this.screenDensity 		= ScreenDensity.LDPI;
		this.screenSize 		= ScreenSize.NORMAL;
		this.images				= new ArrayList<String>();
		this.diagonal			= 0;
		this.fileSize			= -1;
		this.manifestId			= "";
		this.drm				= "";
		this.parts				= new ArrayList<ZavePart>();
	}

	/**
	 * Constructor with specific values
	 * @param sourceDict
	 */
	public SourceInfo(Map<String, Object> sourceDict, String idProduct, String extension)
	{
		// All fields come from parse(); none of the defaults above apply.
		this.parse(sourceDict, idProduct, extension);
	}

	/**
	 * Parse source to SourceInfo object
	 * @param sourceDict
	 */
	public void parse(@NonNull Map<String, Object> sourceDict, @NonNull String idProduct, @NonNull String extension)
	{
		// id
		this.id = CollectionsUtils.optStringFromMap(sourceDict, "id", "");

		// url
		this.url = CollectionsUtils.optStringFromMap(sourceDict, "url", "");

		// test
		this.test = CollectionsUtils.optBooleanFromMap(sourceDict, "test",false);

		// hash
		this.hash = CollectionsUtils.optStringFromMap(sourceDict, "hash", "");

		// drm
		this.manifestId = CollectionsUtils.optStringFromMap(sourceDict, "manifestId", "");
		this.drm = CollectionsUtils.optStringFromMap(sourceDict, "drm", "");

		// resolution
		this.resolution = CollectionsUtils.optStringFromMap(sourceDict, "resolution", "");

		// diagonal
		this.diagonal   = CollectionsUtils.optIntFromMap(sourceDict, "diagonal", 0);

		// File Size
		this.fileSize   = CollectionsUtils.optLongFromMap(sourceDict, "filesize", -1);

		// version
		this.version   = CollectionsUtils.optIntFromMap(sourceDict, "version", -1);

		// Image
		List<Object> imageList =  CollectionsUtils.optListFromMap(sourceDict, "images", new ArrayList<Object>());
		// Each entry is turned into text with String.valueOf, so numbers keep their text form and
		// a null entry becomes "null".
		this.images = new ArrayList<String>();
		for (Object object : imageList)
		{
			this.images.add(String.valueOf(object));
		}

		// kind
		this.kind = SourceKind.fromString(CollectionsUtils.optStringFromMap(sourceDict, "kind", ""));

		// type
		this.type = SourceType.fromString(CollectionsUtils.optStringFromMap(sourceDict, "type", ""));

		// format
		this.format = SourceFormat.fromString(CollectionsUtils.optStringFromMap(sourceDict, "format", ""));

		// screenDensity
		this.screenDensity = ScreenDensity.fromString(CollectionsUtils.optStringFromMap(sourceDict, "screenDensity", ""));

		// screenSize
		this.screenSize = ScreenSize.fromString(CollectionsUtils.optStringFromMap(sourceDict, "screenSize", ""));

		// Parts
		List<HashMap<String, Object>> parts = CollectionsUtils.optHashMapListFromMap(sourceDict, "resources", new ArrayList<HashMap<String, Object>>());
		// Parts come from "resources". If createZaveParts returns null, parts stays null and
		// getParts() returns null.
		this.parts = ZavePart.createZaveParts(parts);

		if (this.parts != null)
		{
			// A part built from the source dictionary itself is inserted at index 0, ahead of the
			// resource parts. The returned list must accept add().
			this.parts.add(0, ZavePart.createFirstZavePart(sourceDict));
		}

		// Must run after hash is read. The key stays "" unless product id, extension and hash are
		// all non-empty.
		this.cacheKey = "";
		if (!TextUtils.isEmpty(idProduct) && !TextUtils.isEmpty(extension) && !TextUtils.isEmpty(this.hash))
		{
			// The parts are joined with no separator, e.g. "p1" + "pdf" + "ff" hashes "p1pdfff".
			this.cacheKey = MD5.getHashString(idProduct + extension + this.hash);
		}

		// "source" is a fallback used only when "url" is missing or empty. If it is also missing,
		// url stays "".
		if (TextUtils.isEmpty(url))
		{
			this.url = CollectionsUtils.optStringFromMap(sourceDict, "source", this.url);
		}
	}


	/**
	 * @return The version of the source
	 */
	public int getVersion()
	{
		return version;
	}

	/**
	 * @return The kind of source (indicates if the source contains a single part or is composed by multiple parts.
	 */
	public SourceKind getKind()
	{
		return kind;
	}

	/**
	 * @return The hash code of the source file.
	 */
	public String getHash()
	{
		return hash;
	}

	/**
	 * @return The type of source (indicates if the source points to the content or to the preview of the content).
	 */
	public SourceType getType()
	{
		return type;
	}

	/**
	 * @return Whether the source is a test file.
	 */
	public boolean isTest()
	{
		return test;
	}

	/**
	 * @return The url for the source.
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @return The manifestId for the Zave
	 */
	public String getManifestId()
	{
		return manifestId;
	}

	/**
	 * @return The unique id of the source.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @return The parts of the source
	 */
	public List<ZavePart> getParts()
	{
		return parts;
	}

	/**
	 * @return The source screen density. (it can be ldpi, mdpi, hdpi or xhdpi
	 */
	public ScreenDensity getScreenDensity()
	{
		return screenDensity;
	}

	/**
	 * @return The source screen size. (it can be small, normal, large,xlarge)
	 */
	public ScreenSize getScreenSize()
	{
		return screenSize;
	}

	/**
	     * @return The size for the source.
	     */
	public long getFileSize()
	{
		return fileSize;
	}

   /**
	     * @return The resolution (x*y) for the source.
	     */
	public String getResolution()
	{
		return resolution;
	}


	/**
	     * @return The format for the source.
	     */
		public SourceFormat getFormat() {
			return format;
		}

	/**
	     * @return The Reference Diagonal resolution in pixel
	     */
		public float getDiagonal()  {
			return diagonal;
		}

	/**
	     * @return The representative images of the source.
	     */
		public List<String> getImages() {
			return images;
		}

		/**
		 * return DRM index
		 */
		public String getDrm() {
			return drm;
		}

	@Override
	public String toString()
	{
		// Hash, format and parts are not included in this text.
		return "{SourceInfo - id:" + id + " version:" + version + " url:" + url + " type:" + type + " kind:" + kind + "}";
	}

	/**
	 * Return the cache key of the source
	 * @return
	 */
	public String getCacheKey()
	{
		return cacheKey;
	}
}
