package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.FileSource;

import java.io.Serializable;

/**
 * Describes an image button on the map.
 */
public class MapImageButtonDescription implements Serializable
{

	// File Source :
	private FileSource fileSource;


	public MapImageButtonDescription()
	{

	}

	/**
	 * Get File source.
	 * 
	 * @return fileSource.
	 */
	public FileSource getFileSource()
	{
		return fileSource;
	}

	/**
	 * Set File source, only if none is set yet.
	 * 
	 * @param fileSource
	 *            source of the file.
	 */
	public void setFileSource(FileSource fileSource)
	{
		// The first non-null source wins. Later calls, even with a different source, are ignored,
		// and a null call leaves it unset.
		if (this.fileSource == null)
		{
			this.fileSource = fileSource;
		}
	}

	@Override
	public String toString()
	{
		return "MapImageButtonDescription [_fileSource=" + fileSource + "]";
	}

}
