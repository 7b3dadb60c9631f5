/*
 * Defines the serializable base shared by the content element entities: an ORMLite-mapped row of
 * identity, type, layout, link, image, styling, order and reference columns, plus in-memory
 * metadata, tags, content ids and a size object. Subclasses add their own columns and chain equals
 * and hashCode through this class. Several interface accessors expose fields under other names,
 * such as getPosition returning the height and getTitle the background color. The content size
 * exists twice, as persisted width and height ints and as a Size object that getStyle refreshes
 * from them.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.entity.types.LayoutType;
import com.ralvavan.storekit.entity.types.LinkTarget;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Base POJO class handling a content element for display
 */
public abstract class StoreElement implements StoreElementInterface, Serializable {

    /**
     * Read only by toString, to label its output.
     */
    private static String TAG = "StoreElement";
    /**
     * Primary key column; it starts as an empty string rather than null.
     */
    @DatabaseField(id = true, columnName = "id")
    protected String _id = "";
    @DatabaseField(columnName = "height")
    protected int _height = 0;
    /**
     * This and the next two enum columns use ENUM_INTEGER, which stores the enum ordinal, so
     * reordering the constants of these enums changes how existing rows read back.
     */
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_INTEGER)
    protected ElementType _type;
    @DatabaseField(columnName = "render", dataType = DataType.ENUM_INTEGER)
    protected LayoutType _render;
    @DatabaseField(columnName = "target", dataType = DataType.ENUM_INTEGER)
    protected LinkTarget _target;
    @DatabaseField(columnName = "reference")
    protected String _reference;
    @DatabaseField(columnName = "imageIdsString")
    protected String _imageIdsString;
    @DatabaseField(columnName = "isSticky")
    protected boolean _sticky;
    @DatabaseField(columnName = "hidden")
    protected boolean _hidden;
    @DatabaseField(columnName = "hasBackgroundColor")
    protected boolean _hasBackgroundColor;
    @DatabaseField(columnName = "backgroundColor")
    protected String _backgroundColor;
    @DatabaseField(columnName = "contentWidth")
    protected int _contentWidth;
    @DatabaseField(columnName = "contentHeight")
    protected int _contentHeight;
    @DatabaseField(columnName = "order")
    protected int _order;
    @DatabaseField(columnName = "extraFields")
    protected String _extraFieldsString;
    @DatabaseField(columnName = "references")
    protected String _referencesString;
    /**
     * Not persisted; it still takes part in equals and hashCode, and toString reports only its
     * entry count.
     */
    protected HashMap<String, Object> metadata;

    /**
     * Not persisted; it starts at 0 by 0, and getStyle or setSize brings it in line with the width
     * and height columns.
     */
    protected Size contentSize = new Size(0, 0);
    /**
     * Indexed foreign reference to the owning store model; foreignAutoRefresh makes ORMLite load
     * the referenced model whenever this element is read.
     */
    @DatabaseField(index = true, foreign = true, foreignAutoRefresh = true)
    protected StoreModel _storeModel;
    /**
     * Separate id column that equals falls back on when the store model objects differ.
     */
    @DatabaseField(columnName = "storeModelId")
    protected String _storeModelId;


    /**
     * Kept only in memory and left out of both equals and hashCode.
     */
    protected List<String> tags;

    protected List<String> contentIds;

    /**
     * Only subclasses can construct an element; the field initializers supply the defaults for id,
     * height and size.
     */
    protected StoreElement() {

    }

    @Override
    public String getIdentifier() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    @Override
    public int getPosition() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    @Override
    public String getTitle() {
        return _backgroundColor;
    }

    /**
     * Sets the value that getTitle returns.
     */
    public void setBackgroundColor(String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    public HashMap<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(HashMap<String, Object> metadata) {
        this.metadata = metadata;
    }

    @Override
    public boolean isHighlighted() {
        return _sticky;
    }

    @Override
    public boolean isFeatured() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        this._hidden = hidden;
    }

    @Override
    public boolean isEnabled() {
        return _hasBackgroundColor;
    }

    public void setHasBackgroundColor(boolean hasBackgroundColor) {
        this._hasBackgroundColor = hasBackgroundColor;
    }

    public void setSticky(boolean sticky) {
        this._sticky = sticky;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(int order) {
        this._order = order;
    }

    @Override
    public Size getStyle() {
        // Builds a fresh Size from the stored width and height when the field is null.
        if (contentSize == null) {
            contentSize = new Size(getContentWidth(), getContentHeight());
        }
        // The stored columns overwrite the Size only when at least one is nonzero: width 320 and
        // height 0 give a 320 by 0 size, while 0 and 0 leave the object as it is. The field itself
        // is returned, so a caller that mutates it changes this element's size until the next
        // refresh.
        if (getContentWidth() != 0 || getContentHeight() != 0) {
            contentSize.setHeight(getContentHeight());
            contentSize.setWidth(getContentWidth());
        }
        return contentSize;
    }

    /**
     * Keeps the given object by reference and copies its dimensions into the persisted columns so
     * the next getStyle sees them; a null size throws NullPointerException at the width read.
     */
    public void setSize(Size size) {
        this.contentSize = size;
        this._contentWidth = size.getWidth();
        this._contentHeight = size.getHeight();
    }


    public int getContentHeight() {
        return _contentHeight;
    }

    public int getContentWidth() {
        return _contentWidth;
    }

    @Override
    public ElementType getType() {
        return _type;
    }

    public void setType(ElementType type) {
        _type = type;
    }

    @Override
    public String getUrl() {
        return _reference;
    }

    public void setReference(String reference) {
        this._reference = reference;
    }

    public String getReferencesString() {
        return _referencesString;
    }

    public void setReferencesString(String referencesString) {
        this._referencesString = referencesString;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public LinkTarget getTarget() {
        return _target;
    }

    public void setTarget(LinkTarget target) {
        this._target = target;
    }

    @Override
    public List<String> getMediaUrls() {
        return contentIds;
    }

    public void setContentIds(List<String> contentIds) {
        this.contentIds = contentIds;
    }


    @Override
    public LayoutType getLayout() {
        return _render;
    }

    public void setRender(LayoutType render) {
        this._render = render;
    }


    public String getExtraFieldsString() {
        return _extraFieldsString;
    }

    public void setExtraFieldsString(String extraFieldsString) {
        this._extraFieldsString = extraFieldsString;
    }


    @Override
    public StoreModel getStoreModel() {
        return _storeModel;
    }

    public void setStoreModel(StoreModel storeModel) {
        this._storeModel = storeModel;
    }

    public String getImageIdsString() {
        return _imageIdsString;
    }

    public void setImageIdsString(String imageIdsString) {
        this._imageIdsString = imageIdsString;
    }

    public void setStoreModelId(String storeModelId) {
        this._storeModelId = storeModelId;
    }

    /**
     * Compares every persisted column plus metadata and content ids, but not tags or the Size
     * object; the getClass check keeps instances of different subclasses unequal even when all
     * shared columns match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoreElement element = (StoreElement) o;

        if (_height != element._height) return false;
        if (_sticky != element._sticky) return false;
        if (_hidden != element._hidden) return false;
        if (_hasBackgroundColor != element._hasBackgroundColor) return false;
        if (_contentWidth != element._contentWidth) return false;
        if (_contentHeight != element._contentHeight) return false;
        if (_order != element._order) return false;
        if (contentIds != null ? !contentIds.equals(element.contentIds) : element.contentIds != null)
            return false;
        if (metadata != null ? !metadata.equals(element.metadata) : element.metadata != null)
            return false;
        // Same store model, or at least the same store model id
        if (_storeModel != null ? !_storeModel.equals(element._storeModel) : element._storeModel != null)
            if (_storeModelId != null ? !_storeModelId.equals(element._storeModelId) : element._storeModelId != null)
                return false;
        if (_id != null ? !_id.equals(element._id) : element._id != null) return false;
        if (_type != element._type) return false;
        if (_render != element._render) return false;
        if (_target != element._target) return false;
        if (_reference != null ? !_reference.equals(element._reference) : element._reference != null)
            return false;
        if (_imageIdsString != null ? !_imageIdsString.equals(element._imageIdsString) : element._imageIdsString != null)
            return false;
        if (_backgroundColor != null ? !_backgroundColor.equals(element._backgroundColor) : element._backgroundColor != null)
            return false;
        if (_extraFieldsString != null ? !_extraFieldsString.equals(element._extraFieldsString) : element._extraFieldsString != null)
            return false;
        return !(_referencesString != null ? !_referencesString.equals(element._referencesString) : element._referencesString != null);

    }

    /**
     * Starts from content ids and metadata, then folds in each field equals compares except the
     * store model, using 31 as multiplier and 0 for null; int overflow wraps silently, which is
     * harmless for a hash.
     */
    @Override
    public int hashCode() {
        int result = contentIds != null ? contentIds.hashCode() : 0;
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        // The store model is not hashed: equals accepts either a matching store model or a matching store model id
        result = 31 * result;
        result = 31 * result + (_id != null ? _id.hashCode() : 0);
        result = 31 * result + (_type != null ? _type.hashCode() : 0);
        result = 31 * result + (_render != null ? _render.hashCode() : 0);
        result = 31 * result + (_target != null ? _target.hashCode() : 0);
        result = 31 * result + (_reference != null ? _reference.hashCode() : 0);
        result = 31 * result + _height;
        result = 31 * result + (_imageIdsString != null ? _imageIdsString.hashCode() : 0);
        result = 31 * result + (_sticky ? 1 : 0);
        result = 31 * result + (_hidden ? 1 : 0);
        result = 31 * result + (_hasBackgroundColor ? 1 : 0);
        result = 31 * result + (_backgroundColor != null ? _backgroundColor.hashCode() : 0);
        result = 31 * result + _contentWidth;
        result = 31 * result + _contentHeight;
        result = 31 * result + _order;
        result = 31 * result + (_extraFieldsString != null ? _extraFieldsString.hashCode() : 0);
        result = 31 * result + (_referencesString != null ? _referencesString.hashCode() : 0);
        return result;
    }




    @Override
    public String toString() {
        // Prints only id, height, type and the metadata entry count, showing null when no metadata
        // map is set.
        return "{" + TAG + " - id:" + _id + " height:" + _height + " type:" + _type + " metadata size:" + (metadata == null ? "null" : metadata.size()) + "}";
    }

    /**
     * Mutable width and height pair, serializable so it travels with its element; both default to
     * 0.
     */
    public static class Size implements Serializable {
        private int width;
        private int height;


        public Size() {
            this.width = 0;
            this.height = 0;
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

    }
}
