/*
 * Represents a folder node in the clipping tree, holding child items that are re-sorted with
 * Collections.sort on every access, plus an expanded flag for display. Directories sort among
 * themselves by file name and defer to ClippingItem for ordering against other file types. fromMap
 * builds a directory and its whole subtree from nested maps, passing each child to
 * ClippingItem.createFromMap.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ClippingDirectory extends ClippingItem
{
	private List<ClippingItem> children;
	private boolean expanded;

	@Override
	public int compareTo(Object another)
	{
		return compareFileType((ClippingItem)another);
	}

	public ClippingDirectory(String path)
	{
		super(FileType.FILETYPE_DIRECTORY);
		setFilePath(path);
		this.children = new ArrayList<ClippingItem>();
	}
	
	
	public List<ClippingItem> getChildren() {
		Collections.sort(this.children);
		return children;
	}
	public void setChildren(List<ClippingItem> children) {
		this.children = children;
		Collections.sort(this.children);
	}
	public void addChild(ClippingItem child) {
		// The list is sorted before the new child is appended, so that child may be out of order
		// until the next call that sorts.
		Collections.sort(this.children);
		this.children.add(child);
	}
	public void removeChild(ClippingItem child) {
		Collections.sort(this.children);
		this.children.remove(child);
	}
	
	public List<ClippingDirectory> getDirectories() {
		
		Collections.sort(this.children);
		List<ClippingDirectory> clippingDirectories = new ArrayList<ClippingDirectory>();
		
		for (ClippingItem clippingItem : this.children) {
			if (clippingItem.getFileType().equals(FileType.FILETYPE_DIRECTORY))
				clippingDirectories.add((ClippingDirectory)clippingItem);
		}
		
		return clippingDirectories;
	}
	
	
	// creation from the map
	public static ClippingItem fromMap(Map<String,Object> dict) {
		// Returns null when the map has no _filePath. _files, if present, is a list of child maps;
		// null maps and children that createFromMap cannot build are skipped.
		ClippingDirectory directory = null;
		
		// is it a directory ?
		String path = (String)dict.get("_filePath");
		if (path != null)
		{
			directory = new ClippingDirectory(path);
			directory.setFileName((String)dict.get("_fileName"));
			directory.setChildren(new ArrayList<ClippingItem>());
			
			if (dict.get("_files") != null)
			{
				// folder content
				for (Map<String,Object> subitem : (List<Map>)dict.get("_files")) {
					if (subitem != null) {
						ClippingItem child = ClippingItem.createFromMap(subitem);
						if (child != null)
							directory.addChild(child);
					}
				}
			}
		}

		return directory;
		
	}


	public boolean isExpanded() {
		return this.expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	@Override
	public int compareFileType(ClippingItem clippingItem) {

		if (this.getFileType().equals(clippingItem.getFileType())) {
			// A matching file type is taken to mean another directory, which is then compared by
			// file name.
			return this.getFileName().compareTo(((ClippingDirectory)clippingItem).getFileName());
		} else {
			return super.compareFileType(clippingItem);
		}
		
	}
	
	@Override
	public boolean equals(Object o) {
		
		boolean equals = false;
		
		if (o instanceof ClippingDirectory) {
			ClippingDirectory item = (ClippingDirectory)o;
			equals = super.equals(o);
			// Two directories are also equal when their paths match ignoring case and their
			// expanded flags agree.
			equals = equals || (item.getFilePath().equalsIgnoreCase(this.getFilePath()) && item.isExpanded() == this.isExpanded());
		} else {
			equals = super.equals(o);
		}
		
		return equals;
	}
}
