/*
 * Stores a featured item copied from an ItemInfo, with its link, media, dates, device-specific
 * image sources and image id lists. Each image id list is kept in two forms: a JSON string saved
 * as a column and a list that is not a column. The getters build the list lazily from the string
 * on first use and cache it. getImages prefers the single image source over the id list. Extra
 * item data is kept in an ItemInfos wrapper that is saved as one serialized column.
 */
package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.utils.JSONUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contain FeaturedItem data.
 */
@DatabaseTable(tableName = "FeaturedItem")
public class FeaturedItem2 implements Serializable
{
    /*
     * Unique identifier of FeaturedItem.
     */
    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    protected String _id;

    @DatabaseField(columnName = "key", dataType = DataType.STRING)
    protected String _key;

    /**
     * Saved with DataType.SERIALIZABLE, so ItemInfos and every value in its map must be
     * Serializable for the row to be written.
     */
    @DatabaseField(columnName = "data", dataType = DataType.SERIALIZABLE)
    private ItemInfos _infos;

    @DatabaseField(columnName = "item_id", dataType = DataType.STRING)
    protected String _itemId;

    @DatabaseField(columnName = "public identifier", dataType = DataType.STRING)
    protected String _publicIdentifier;

    @DatabaseField(columnName = "start_date", dataType = DataType.DATE)
    protected Date _startDate;

    @DatabaseField(columnName = "end_date", dataType = DataType.DATE)
    protected Date _endDate;

    @DatabaseField(columnName = "index", dataType = DataType.INTEGER)
    protected int _index;

    /*
     * Enable boolean of FeaturedItem.
     */
    @DatabaseField(columnName = "enabled", dataType = DataType.BOOLEAN)
    protected boolean _isEnabled;

    @DatabaseField(columnName = "link_type", dataType = DataType.ENUM_STRING)
    protected ItemInfo.LinkKind _linkType;

    @DatabaseField(columnName = "link_source", dataType = DataType.STRING)
    protected String _linkSrc;

    @DatabaseField(columnName = "media_type", dataType = DataType.ENUM_STRING)
    protected ItemInfo.MediaKind _mediaType;

    @DatabaseField(columnName = "media_source", dataType = DataType.STRING)
    protected String _mediaSrc;

    // Unique images
    /*
     * Ordered list of FeaturedItem image identifiers.
     */
    @DatabaseField(columnName = "imageIds", dataType = DataType.STRING)
    private String _imageIdsString;
    /**
     * Not annotated, so it is never saved. It is either copied from ItemInfo or parsed from
     * _imageIdsString on demand.
     */
    private List<String> imageIds;

    // MultiImages (parallax)
    /*
     * Ordered list of FeaturedItem parallax background image identifiers.
     */
    @DatabaseField(columnName = "parallaxedBackgroundIds", dataType = DataType.STRING)
    private String _parallaxedBackgroundIdsString;
    /**
     * Cached form of _parallaxedBackgroundIdsString. It is not saved.
     */
    private List<String> parallaxBackgroundIds;

    /*
     * Ordered list of FeaturedItem parallax element image identifiers.
     */
    @DatabaseField(columnName = "parallaxElementIds", dataType = DataType.STRING)
    private String _parallaxedElementIdsString;
    /**
     * Cached form of _parallaxedElementIdsString. It is not saved.
     */
    private List<String> parallaxElementIds;

    @DatabaseField(columnName = "parallaxElementHtml", dataType = DataType.STRING)
    private String _parallaxedElementHtml;

    // Unique image and device dependants
    @DatabaseField(columnName = "image_source", dataType = DataType.STRING)
    protected String _imageSource;

    @DatabaseField(columnName = "image_phone_ld_source", dataType = DataType.STRING)
    protected String _imagePhoneLdSource;

    @DatabaseField(columnName = "image_phone_hd_source", dataType = DataType.STRING)
    protected String _imagePhoneHdSource;

    @DatabaseField(columnName = "image_tablet_ld_source", dataType = DataType.STRING)
    protected String _imageTabletLdSource;

    @DatabaseField(columnName = "image_tablet_hd_source", dataType = DataType.STRING)
    protected String _imageTabletHdSource;

    /**
     * Gives ORMLite an instance with an empty id and an empty ItemInfos, so _infos is non-null
     * before columns are loaded.
     */
    public FeaturedItem2()
    {
        _id = "";
        _infos = new ItemInfos();
    }

    /**
     * Copies every field from itemInfo, taking both the parsed lists and their string forms. When
     * those lists are non-null, the lazy getters return them without parsing.
     */
    public FeaturedItem2(@NonNull ItemInfo itemInfo)
    {
        _id = itemInfo.getUniqueId();
        _key = itemInfo.getCatalogId();

        _itemId = itemInfo.getItemId();
        _publicIdentifier = itemInfo.getPublicIdentifier();
        _startDate = itemInfo.getStartDate();
        _endDate = itemInfo.getEndDate();
        _index = itemInfo.getIndex();
        _isEnabled = itemInfo.isEnabled();

        _linkType = itemInfo.getLink();
        _linkSrc = itemInfo.getLinkSrc();
        _mediaType = itemInfo.getMediaType();
        _mediaSrc = itemInfo.getMediaSrc();

        // Unique images
        imageIds = itemInfo.getImageList();
        _imageIdsString = itemInfo.getImagesString();

        // multi-images (parallax)
        parallaxBackgroundIds = itemInfo.getParallaxImages();
        _parallaxedBackgroundIdsString = itemInfo.getParallaxImage();
        parallaxElementIds = itemInfo.getParallaxOverlays();
        _parallaxedElementIdsString = itemInfo.getParallaxOverlay();
        _parallaxedElementHtml = itemInfo.getHtmlText();

        _imageSource = itemInfo.getImage();
        _imagePhoneLdSource = itemInfo.getPhoneLdImage();
        _imagePhoneHdSource = itemInfo.getPhoneHdImage();
        _imageTabletLdSource = itemInfo.getTabletLdImage();
        _imageTabletHdSource = itemInfo.getTabletHdImage();

        _infos = new ItemInfos();
        // setValues keeps the map returned by getData() as the wrapper's contents, replacing the
        // empty map the constructor created.
        _infos.setValues(itemInfo.getData());
    }

    /**
     * Return the identifier of this featured item.
     *
     * @return Featured item identifier.
     */
    public String getId()
    {
        return _id;
    }

    /**
     * FeaturedItem Link kind methods.
     */
    public ItemInfo.LinkKind getLinkType()
    {
        return _linkType;
    }

    public String getLinkSource()
    {
        return _linkSrc;
    }

    /**
     * FeaturedItem Media kind methods.
     */
    public ItemInfo.MediaKind getMediaType()
    {
        return _mediaType;
    }

    public String getMediaSource()
    {
        return _mediaSrc;
    }

    /**
     * FeaturedItem unique images methods.
     */
    public List<String> getImageIds()
    {
        // The string is parsed only on the first call that finds no cached list. Later calls
        // return the same list instance.
        if (imageIds == null)
        {
            // A null string, an empty string or the literal text "null" in any case yields an
            // empty list, so this getter never returns null.
            if (TextUtils.isEmpty(_imageIdsString) || _imageIdsString.equalsIgnoreCase("null"))
            {
                imageIds = new ArrayList<String>();
            }
            else
            {
                imageIds = JSONUtils.createListFromJsonArray(_imageIdsString);
            }
            // After parsing, the source string is dropped, so the list is the only in-memory copy
            // from then on.
            _imageIdsString = null;
        }
        return imageIds;
    }

    /**
     * FeaturedItem parallax images methods.
     */
    public List<String> getParallaxElementIds()
    {
        // Same lazy parse-and-cache steps as getImageIds, including dropping the source string
        // afterwards.
        if (parallaxElementIds == null)
        {
            if (TextUtils.isEmpty(_parallaxedElementIdsString) || _parallaxedElementIdsString.equalsIgnoreCase("null"))
            {
                parallaxElementIds = new ArrayList<String>();
            }
            else
            {
                parallaxElementIds = JSONUtils.createListFromJsonArray(_parallaxedElementIdsString);
            }
            _parallaxedElementIdsString = null;
        }
        return parallaxElementIds;
    }

    public String getParallaxElementHtml(){
        return this._parallaxedElementHtml;
    }



    /**
     * A non-empty _imageSource wins. For example, _imageSource "x" with ids ["a","b"] returns a
     * new list ["x"]. Otherwise the cached id list itself is returned, so changing it changes what
     * later calls see.
     */
    public List<String> getImages()
    {
        List<String> imagesList;

        if (!TextUtils.isEmpty(_imageSource))
        {
            imagesList = new ArrayList<String>();
            imagesList.add(_imageSource);
        }
        else
        {
            imagesList = getImageIds();
        }

        return imagesList;
    }

    /**
     * FeaturedItem parallax background images methods.
     */
    public List<String> getParallaxBackgroundIds()
    {
        // Parsed the same way as the other id lists, except the source string is kept after
        // parsing.
        if (parallaxBackgroundIds == null)
        {
            if (TextUtils.isEmpty(_parallaxedBackgroundIdsString) || _parallaxedBackgroundIdsString.equalsIgnoreCase("null"))
            {
                parallaxBackgroundIds = new ArrayList<String>();
            }
            else
            {
                parallaxBackgroundIds = JSONUtils.createListFromJsonArray(_parallaxedBackgroundIdsString);
            }
        }
        return parallaxBackgroundIds;
    }

    /**
     * Prints only the id, not the image or link data.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("FeaturedItem");
        sb.append(" - id:");
        sb.append(_id);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Wraps the extra data map so that it fits into the single serialized "data" column.
     */
    protected static class ItemInfos implements Serializable
    {
        private Map<String, Object> values;

        public ItemInfos()
        {
            values = new HashMap<String, Object>();
        }

        public void setValues(Map<String, Object> values)
        {
            // Stores the caller's map reference rather than copying its entries.
            this.values = values;
        }
    }
}
