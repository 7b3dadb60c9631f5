package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds Category
 */
public class Category2 {

	private String categoryId;
	private String categoryName;
	private String description;
	private List<String> imageIds;
	private List<String> headerImageIds;
	private String headerText;
	private int itemsCount;
    private int childCount;
	private String kind;
	private String typeContained;
	private Map<String, Object> metadata;

	/**
	 * ID of the category.
	 * 
	 * @return the category ID.
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * Name of the category.
	 * 
	 * @return the category name.
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * Description of the category.
	 * 
	 * @return the category description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Number of items contained in the category.
	 * 
	 * @return number of items in the category.
	 */
	public int getItemsCount() {
		return itemsCount;
	}

    /**
     * Child count of the category.
     *
     * @return the child count.
     */
    public int getChildCount() {
        return childCount;
    }

	/**
	 * Type of items contained in the category.
	 * 
	 * @return the type of items contained.
	 */
	public String getTypeContained() {
		return typeContained;
	}

	/**
	 * Represent a list of image IDs.
	 * 
	 * @return a list of image IDs.
	 */
	public List<String> getImageIds() {
		return imageIds;
	}

	/**
	 * Represent a list of header image IDs.
	 * 
	 * @return a list of header image IDs.
	 */
	public List<String> getHeaderImageIds() {
		return headerImageIds;
	}

	/**
	 * Header text of the category.
	 * 
	 * @return the header text.
	 */
	public String getHeaderText() {
		return headerText;
	}

	/**
	 * Metadata related to the category.
	 * 
	 * @return the metadata.
	 */
	public Map<String, Object> getMetadata() {
		return metadata;
	}

	/**
	 * A null map leaves the strings and lists null and the counts at 0. Otherwise, missing strings
	 * become "" and missing counts 0, so callers may meet both null and "".
	 */
	public Category2(Map<String, Object> values) {
        super();

		if(values == null){
			return;
		}

		categoryId = CollectionsUtils.optStringFromMap(values, "id", "");
		categoryName = CollectionsUtils.optStringFromMap(values, "name", "");
		description = CollectionsUtils.optStringFromMap(values, "description", "");
		itemsCount = CollectionsUtils.optIntFromMap(values, "itemsCount", 0);
        childCount = CollectionsUtils.optIntFromMap(values, "childCount", 0);
		headerText = CollectionsUtils.optStringFromMap(values, "headerText", "");
		kind = CollectionsUtils.optStringFromMap(values, "kind", "");
		typeContained = CollectionsUtils.optStringFromMap(values, "typeContained", "");

		// Images
		List<HashMap<String, Object>> valuesList = CollectionsUtils.optHashMapListFromMap(values, "images", new ArrayList<HashMap<String, Object>>());
		// An image entry without an "id" adds "", which keeps each id at the same position as its
		// source entry.
		imageIds = new ArrayList<String>();

		if (valuesList != null) {
			for (HashMap<String, Object> map : valuesList) {
				imageIds.add(CollectionsUtils.optStringFromMap(map, "id", ""));
			}
		}
		
		// Header Images
		valuesList = CollectionsUtils.optHashMapListFromMap(values, "headerImages", new ArrayList<HashMap<String, Object>>());
		headerImageIds = new ArrayList<String>();

		if (valuesList != null) {
			for (HashMap<String, Object> map : valuesList) {
				headerImageIds.add(CollectionsUtils.optStringFromMap(map, "id", ""));
			}
		}

		// Falls back to an empty map when "metadata" is absent.
		metadata = CollectionsUtils.optHashMapFromMap(values, "metadata", new HashMap<String, Object>());
	}
}
