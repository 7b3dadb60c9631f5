/*
 * Display state for one cell: image key, title, subtitle, label, the model class the cell was
 * built from, a layout type, and the formats chosen for the title and subtitle. ItemFactory fills
 * these through the setters after construction, so a new item has null text and image and none for
 * both formats. Equality extends BaseItem's identifier check with the model class, image, title
 * and subtitle.
 */
package com.ralvavan.storekit.details.items;

import com.ralvavan.dp.kioskwidgets.model.key.PartKey;
import com.ralvavan.storekit.data.SortOrder;

public class CellItem extends BaseItem {

    protected PartKey image;

    protected String title;

    protected String subtitle;

    /**
     * ItemFactory sets this to the model type the cell was built from, which can differ from the
     * runtime class of the source object, for example Issue for an IssueKiosk.
     */
    protected Class modelClass;

    protected int layoutType;

    protected SortOrder titleType = SortOrder.none;

    protected SortOrder subtitleType = SortOrder.none;

    protected String label;

    public CellItem(String identifier) {

        super(identifier);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public PartKey getImage() {

        return image;
    }

    public void setImage(PartKey image) {
        this.image = image;
    }

    public Class getModelClass() {
        return modelClass;
    }

    public void setModelClass(Class modelClass) {
        this.modelClass = modelClass;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public SortOrder getTitleType() {
        return titleType;
    }

    public void setTitleType(SortOrder titleType) {
        this.titleType = titleType;
    }

    public SortOrder getSubtitleType() {
        return subtitleType;
    }

    public void setSubtitleType(SortOrder subtitleType) {
        this.subtitleType = subtitleType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public boolean equals(Object o) {
        // Layout type, title type, subtitle type and label are not compared, so cells that differ
        // only in those are equal; BaseItem ignores scale, sort order and view type as well.
        boolean result = true;

        if (this == o)
            result = true;
        else if (o == null || getClass() != o.getClass())
            result = false;
        else if (!super.equals(o))
            result = false;
        else {

            CellItem cellItem = (CellItem) o;

            if (modelClass != null ? !modelClass.equals(cellItem.modelClass) : cellItem.modelClass != null)
                result = false;
            else if (image != null ? !image.equals(cellItem.image) : cellItem.image != null)
                result = false;
            else if (title != null ? !title.equals(cellItem.title) : cellItem.title != null)
                result = false;
            else
                result = !(subtitle != null ? !subtitle.equals(cellItem.subtitle) : cellItem.subtitle != null);

        }

        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, in the same order, into the identifier
        // hash.
        int result = super.hashCode();
        result = 31 * result + (modelClass != null ? modelClass.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        return result;
    }
}
