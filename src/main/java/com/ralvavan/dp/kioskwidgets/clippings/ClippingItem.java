package com.ralvavan.dp.kioskwidgets.clippings;

import java.io.Serializable;
import java.util.Map;

/**
 * This class define an item in the {@link ClippingSwitcherLayout}. it can be a type of {@link ClippingDirectory} or
 * {@link ClippingClip}.
 * 
 */

public class ClippingItem implements Serializable, Comparable
{

	/**
	 * The type names are the "_fileType" strings written to the JSON file and matched by
	 * createFromMap. Changing them stops stored items from loading.
	 */
	public enum FileType
	{
		FILETYPE_DIRECTORY("FILETYPE_DIRECTORY"),
		FILETYPE_CLIP("FILETYPE_CLIP");
		
		public String _typeName;
		private FileType(String name)
		{
			_typeName = name;
		}

		public String getTypeName()
		{
			return _typeName;
		}
		

	}

	private String filePath = "";
	private String fileName = "";
	private FileType fileType;

	@Override
	public int compareTo(Object another)
	{
		return compareFileType((ClippingItem) another);
	}

	public ClippingItem(FileType fileType)
	{
		setFileType(fileType);
	}

	public FileType getFileType()
	{

		return fileType;
	}

	public void setFileType(FileType fileType)
	{

		this.fileType = fileType;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Returns null when "_fileType" is missing or matches neither type name.
	 */
	public static ClippingItem createFromMap(Map<String, Object> options)
	{

		String fileTypeObject = (String) options.get("_fileType");
		
		ClippingItem clippingItem = null;
		
		if(fileTypeObject != null)
		{
			if(fileTypeObject.equals(FileType.FILETYPE_CLIP.getTypeName()))
			{
				clippingItem = ClippingClip.fromMap(options);
			}
			else if(fileTypeObject.equals(FileType.FILETYPE_DIRECTORY.getTypeName()))
			{
				clippingItem = ClippingDirectory.fromMap(options);
			}
		}
		
		return clippingItem;

	}

	/**
	 * Compare two {@link ClippingItem} with their {@link FileType}.
	 * 
	 * @param clippingItem
	 *            the reference we will compare to the current instance.
	 * @return the int comparison result.
	 */

	public int compareFileType(ClippingItem clippingItem)
	{

		// Directories sort before clips. The result is -1 when this item is a directory and the
		// other a clip, 1 for the reverse, and 0 for the same type, which subclasses may refine.
		int result = getFileType().equals(clippingItem.getFileType()) ? 0 : getFileType().equals(FileType.FILETYPE_DIRECTORY) ? -1 : 1;

		return result;
	}
}
