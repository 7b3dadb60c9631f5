/*
 * Serializable sort group holding a name, a group string and a sort string;
 * GallerySection.addGroup stores these and findGroup matches them by name.
 */
package com.ralvavan.dp.reader.model.gallery;

import java.io.Serializable;

public class GallerySort implements Serializable {

	private String name;
	
	private String group;
	
	private String sort;
	
	public GallerySort() {
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setGroup(String group) {
		this.group = group;
	}
	
	@Override
	public String toString() {
		// Prints all three fields, with null ones shown as the text null.
		return "AVEGallerySort [_name=" + name + ", _group=" + group + ", _sort=" + sort + "]";
	}
	public String getSort() {
    	return sort;
    }
	public void setSort(String sort) {
    	this.sort = sort;
    }
}
