/*
 * Collects the images of one named gallery section together with its sort groups and display
 * config. addImage keeps a running maximum of image zoom as an int. sortBy reorders the image list
 * in place and remembers its key, and getSortValue then uses that key to label each image. Lookups
 * by tag and by group name are linear scans.
 */
package com.ralvavan.dp.reader.model.gallery;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GallerySection implements Serializable {
	
	private List<LEImageDescription> images;
	
	private int maxValue;
	
	private List<GallerySort> groups;
	
	private GalleryConfig config;

	
	/**
	 * Empty until sortBy runs, so getSortValue returns null for every image before the first sort.
	 */
	private String sortKey = "";
	
	private String name;

	public GallerySection(String name){
		images = new ArrayList<LEImageDescription>();
		groups = new ArrayList<GallerySort>();
		setName(name);
	}
	
	public List<LEImageDescription> getImages() {
		return images;
	}
	
	public GalleryConfig getConfig() {
		return config;
	}
	
	public void setConfig(GalleryConfig config) {
		this.config = config;
	}
	
	public void addImage(LEImageDescription desc) {
		if (images.add(desc)) {
			// The zoom is truncated to int, e.g. maxValue 1 and zoom 2.7 store 2; a later zoom of
			// 2.5 still compares above 2 and stores 2 again.
			maxValue = (int)(desc.getZoom() > maxValue ? desc.getZoom() : maxValue);
		}
	}
	
	public void addGroup(GallerySort group) {
		groups.add(group);
	}
	
	public int indexOfImage(String tag) {
		int i = 0;
		while (i < images.size() && !images.get(i).getTag().equals(tag)) {
			i++;
		}
		
		// Falls back to 0 when no tag matches, so a missing tag and a match on the first image
		// give the same index.
		return (i < images.size() ? i : 0);
	}
	
	public List<GallerySort> getGroups() {
		return groups;
	}
	
	public GallerySort findGroup(String groupName)
	{
		int i = 0;
		while (i < groups.size() && !groupName.equals(groups.get(i).getName())) {
			i++;
		}
		
		// Returns null when no group has that name; groups whose name is null never match.
		return (i < groups.size()? groups.get(i) : null);
	}
	
	/**
	 * For "date" the value is the image's year rendered as a string; an unknown key, or a "date"
	 * key with no date set, gives null.
	 */
	public String getSortValue(LEImageDescription desc) {
		if (sortKey.equals("author"))
			return desc.getCredit();
		else if (sortKey.equals("date") && desc.getDate() != null)
			return "" + desc.getYear();
		else if (sortKey.equals("title"))
			return desc.getTitle();
		
		return null;
	}
	
	public void sortBy(String sort) {
		sortKey = sort;
		
		// sortKey is assigned before sorting because the comparator reads it, and getSortValue
		// later uses the same key.
		Collections.sort(images,new Comparator() {
			public int compare(Object object1, Object object2) {
				return compareImages((LEImageDescription)object1,(LEImageDescription)object2);
			}
			
			public int compareImages(LEImageDescription o1,LEImageDescription o2) {
				// Null images and images lacking the field for the current key compare as equal,
				// and Collections.sort is stable, so they keep their relative order.
				if (o1 == null || o2 == null)
					return 0;
				if (sortKey.equals("author") && o1.getCredit() != null && o2.getCredit() != null)
					return o1.getCredit().compareToIgnoreCase(o2.getCredit());
				else if (sortKey.equals("date") && o1.getDate() != null && o2.getDate() != null)
					return o1.getDate().compareTo(o2.getDate());
				else if (sortKey.equals("title") && o1.getTitle() != null && o2.getTitle() != null)
					return o1.getTitle().compareToIgnoreCase(o2.getTitle());
				else
					return 0;
			}
		});
	}

	/**
	 * @return the highest value among the added images
	 */
	public float getMaxValue() {
		// Only whole numbers reach here because addImage stores the maximum as an int.
		return maxValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	
}
