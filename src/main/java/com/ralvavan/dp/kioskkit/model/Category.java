package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.framework.utils.HashUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.dp.kioskkit.model.grouping.GroupType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class contains the category data.
 */
@DatabaseTable(tableName = "Category")
public final class Category implements Serializable
{
    /*
     * Unique identifier of the category.
     */
    @DatabaseField(columnName = "id",
                   id = true)
    private String _id;

    /*
     * Name of the category.
     */
    @DatabaseField(columnName = "name")
    private String _name;

    /*
     * Description of the category.
     */
    @DatabaseField(columnName = "description")
    private String _description;

    /*
     * Header text of the category.
     */
    @DatabaseField(columnName = "headerText")
    private String _headerText;

    /*
     * Category image identifiers, stored as a JSON array.
     */
    @DatabaseField(columnName = "imagesIds")
    private String _imagesIdsString;

    /**
     * Parsed form of _imagesIdsString. It is filled lazily by getImageIds and is not a column.
     */
    private List<String> imageIds;

    /*
     * The type of items of this category.
     */
    @DatabaseField(columnName = "typeOfItems")
    private int _typeOfItems;

    /**
     * Cached GroupType for _typeOfItems. Only the int code is persisted.
     */
    private GroupType itemsType;

    /*
     * Category header image identifiers, stored as a JSON array.
     */
    @DatabaseField(columnName = "headerImagesIds")
    private String _headerImagesIdsString;

    private List<String> headerImageIds;

    @DatabaseField(columnName = "subcategoriesCount")
    private int _subcategoriesCount;

    /*
     * The count of items of the category.
     */
    @DatabaseField(columnName = "itemsCount")
    private int _itemsCount;

    /*
     * Category's metadatas, stored as a JSON string.
     */
    @DatabaseField(columnName = "metadata")
    private String _metadatasString;

    /**
     * Parsed from _metadatasString on first use; null until getMetadatas is called.
     */
    private HashMap<String, Object> metadatas;

    /*
     * Parent category of this category, could be null.
     */
    @DatabaseField(columnName = "categoryParentId", foreign = true, index = true)
    protected Category _categoryParent;

    /**
     * Return the identifier of this category.
     *
     * @return Category identifier.
     */
    public String getId()
    {
        return _id;
    }

    /**
     * Set category id.
     *
     * @param id Category id.
     */
    public void setId(String id)
    {
        _id = id;
    }

    /**
     * Return the name of this category.
     *
     * @return Category name.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Set category name.
     *
     * @param name Category name.
     */
    public void setName(String name)
    {
        _name = name;
    }

    /**
     * Desciption of this category.
     *
     * @return Category desciption.
     */
    public String getDescription()
    {
        return _description;
    }

    /**
     * Set category description.
     *
     * @param description Category description.
     */
    public void setDescription(String description)
    {
        _description = description;
    }

    /**
     * Set header text.
     *
     * @param headerText Header text.
     */
    public void setHeaderText(String headerText)
    {
        _headerText = headerText;
    }

    /**
     * Set images identifier.
     *
     * @param imagesIdsString Images identifier.
     */
    public void setImagesIds(String imagesIdsString)
    {
        // Only the raw string changes. A list already parsed by getImageIds stays cached, so set
        // this before the first read.
        _imagesIdsString = imagesIdsString;
    }

    /**
     * Return the type of items of the category.
     *
     * @return Type of items.
     */
    public GroupType getItemsType()
    {
        // Decoded once from the stored code. Later changes must go through setItemsType, which
        // updates both fields.
        if (itemsType == null)
        {
            itemsType = GroupType.fromCode(_typeOfItems);
        }
        return itemsType;
    }

    /**
     * Set the type of items of the category.
     *
     * @param mode Type of items.
     */
    public void setItemsType(GroupType mode)
    {
        itemsType = mode;
        // Keeps the persisted code in step with the cached enum. Without this the column would be
        // saved with the old code. mode must not be null.
        _typeOfItems = mode.getCode();
    }

    /**
     * Set header image identifier.
     *
     * @param headerImagesIdsString Header image identifier.
     */
    public void setHeaderImagesIds(String headerImagesIdsString)
    {
        // Only the raw string changes. A list already parsed by getHeaderImageIds stays cached.
        _headerImagesIdsString = headerImagesIdsString;
    }

    /**
     * Return the number of subcategories of this category.
     * 
     * @return Number of subcategories
     */
    public int getSubcategoriesCount()
    {
        return _subcategoriesCount;
    }

    /**
     * Set the number of subcategories of this category.
     * 
     * @param subcategoriesCount Number of subcategories
     */
    public void setSubcategoriesCount(int subcategoriesCount)
    {
        _subcategoriesCount = subcategoriesCount;
    }

    /**
     * Item count of this category.
     *
     * @return Item count.
     */
    public int getItemsCount()
    {
        return _itemsCount;
    }

    /**
     * Set items count.
     *
     * @param itemsCount Items count.
     */
    public void setItemsCount(int itemsCount)
    {
        _itemsCount = itemsCount;
    }

    /**
     * Set metadatas
     *
     * @param metadatasString Metadatas.
     */
    public void setMetadatas(String metadatasString)
    {
        // Only the raw string changes. A map already parsed by getMetadatas stays cached.
        _metadatasString = metadatasString;
    }

    /**
     * Category parent of this category.
     *
     * @return Category parent.
     */
    public Category getCategoryParent()
    {
        return _categoryParent;
    }

    /**
     * Set category parent.
     *
     * @param categoryParent Category parent.
     */
    public void setCategoryParent(Category categoryParent)
    {
        _categoryParent = categoryParent;
    }

    /**
     * Ids of category images.
     *
     * @return Category images ids.
     */
    public List<String> getImageIds()
    {
        if (imageIds == null)
        {
            // A missing value and the literal text "null", in any case, both give an empty list
            // without parsing.
            if (_imagesIdsString == null || _imagesIdsString.equalsIgnoreCase("null"))
            {
                imageIds = new ArrayList<String>();
            }
            else
            {
                // The result is cached, so the JSON is parsed at most once per instance.
                imageIds = JSONUtils.createListFromJsonArray(_imagesIdsString);
            }
        }
        return imageIds;
    }

    /**
     * Ids of headers images.
     *
     * @return Header images ids.
     */
    public List<String> getHeaderImageIds()
    {
        if (headerImageIds == null)
        {
            // Same rule as getImageIds: null or the text "null" gives an empty list.
            if (_headerImagesIdsString == null || _headerImagesIdsString.equalsIgnoreCase("null"))
            {
                headerImageIds = new ArrayList<String>();
            }
            else
            {
                headerImageIds = JSONUtils.createListFromJsonArray(_headerImagesIdsString);
            }
        }
        return headerImageIds;
    }

    /**
     * Metadatas of the category.
     *
     * @return Category metadatas.
     */
    public HashMap<String, Object> getMetadatas()
    {
        if (metadatas == null)
        {
            // Null or the text "null" gives an empty map. Otherwise the JSON is parsed once and
            // the map is kept.
            if (_metadatasString == null || _metadatasString.equalsIgnoreCase("null"))
            {
                metadatas = new HashMap<String, Object>();
            }
            else
            {
                metadatas = JSONUtils.dictionaryWithJSONString(_metadatasString);
            }
        }
        return metadatas;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("Category");
        sb.append(" id:");
        sb.append(_id);
        sb.append(" name:");
        sb.append(_name);
        sb.append(" metadatas:");
        // Prints the cached map, which is still null if getMetadatas has not run.
        sb.append(metadatas);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Category))
        {
            return false;
        }
        return _id != null && _id.equals(((Category) o).getId());
    }

    /**
     * Built from the id only, mixed with the class hash, the same field that equals compares.
     */
    @Override
    public int hashCode()
    {
        return HashUtils.hashAll(getClass().hashCode(), _id);
    }

}
