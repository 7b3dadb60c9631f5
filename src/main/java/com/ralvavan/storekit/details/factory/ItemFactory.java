/*
 * Turns store model objects into display cells: create picks a builder by runtime type, and each
 * builder constructs the matching CellItem subclass and then fills it through an apply method.
 * Every apply method first copies the factory's shared scale, view type and sort order through
 * applyDefaults, then sets the model class, layout type, title and image for its kind. Setter
 * changes reach only items created afterwards, because the values are copied into each item. Issue
 * title and subtitle formats are read from resources on the first issue item and kept for this
 * factory's lifetime.
 */
package com.ralvavan.storekit.details.factory;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.model.key.PartKey;
import com.ralvavan.storekit.data.SortOrder;
import com.ralvavan.storekit.details.items.CategoryItem;
import com.ralvavan.storekit.details.items.CellItem;
import com.ralvavan.storekit.details.items.EntityItem;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.storekit.details.items.ListingItem;
import com.ralvavan.storekit.entity.StoreModel;

import es.rba.historianationalgeographic.android.R;

import java.util.Collections;

public class ItemFactory {

    /**
     * Copied into each item; 0.8 unless passed to the constructor or changed through setScale.
     */
    private float scale;

    private Context context;

    /**
     * View type and sort order stay 0 until their setters are called.
     */
    private int viewType;

    private int sortOrder;

    /**
     * Cached issue title format, null until the first applyIssueItem call; subtitleType below is
     * cached the same way.
     */
    private SortOrder titleType;

    private SortOrder subtitleType;

    public ItemFactory(Context context) {
        this(context, 0.8f);
    }

    public ItemFactory(Context context, float scale) {
        this.context = context;
        this.scale = scale;
    }

    public CellItem create(Object o) {

        // The checks run in this order, so the first matching type wins. Any other object,
        // including null, yields a bare CellItem with an empty identifier and no defaults applied,
        // so its scale is 0.
        return o instanceof Issue ? createIssueItem((Issue) o) : o instanceof Title ? createListingItem((Title) o) : o instanceof Category ? createCategoryItem((Category) o) : o instanceof StoreModel ? createEntityItem((StoreModel) o) : new CellItem("");
    }

    public IssueItem createIssueItem(Issue issue) {

        // An issue that is already an IssueKiosk is reused as is; any other Issue is wrapped.
        IssueKiosk issueKiosk = issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue);
        IssueItem issueItem = new IssueItem(issueKiosk);
        applyIssueItem(issueKiosk, issueItem);

        return issueItem;
    }

    public ListingItem createListingItem(Title title) {

        ListingItem listingItem = new ListingItem(title);
        applyListingItem(title, listingItem);

        return listingItem;
    }

    public CategoryItem createCategoryItem(Category category) {

        CategoryItem categoryItem = new CategoryItem(category);
        applyCategoryItem(category, categoryItem);

        return categoryItem;
    }

    public EntityItem createEntityItem(StoreModel entity) {

        EntityItem entityItem = new EntityItem(entity);
        applyEntityItem(entity, entityItem);

        return entityItem;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    protected void applyIssueItem(IssueKiosk issue, CellItem cellItem) {

        // Defaults go first so the setters below can replace the title and subtitle types set
        // there.
        applyDefaults(cellItem);

        cellItem.setModelClass(Issue.class);
        cellItem.setLayoutType(52);

        // title and subtitle types are read once from resources, with fallbacks
        if (titleType == null || subtitleType == null) {

            // If fromId maps the configured integer to null, the title falls back to
            // SortOrder.name and the subtitle below falls back to SortOrder.date; both are
            // reloaded when either one is null.
            SortOrder type = SortOrder.fromId(context.getResources().getInteger(R.integer.afsmt_issue_cellview_title_type));
            titleType = type == null ? SortOrder.name : type;

            type = SortOrder.fromId(context.getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));
            subtitleType = type == null ? SortOrder.date : type;
        }

        cellItem.setTitleType(titleType);
        cellItem.setSubtitleType(subtitleType);

        cellItem.setLabel(issue.getTitleName());
        // The title and subtitle texts come from the chosen SortOrder formatters, while the label
        // always carries the issue's title name.
        cellItem.setTitle(titleType.format(context, issue));
        cellItem.setSubtitle(subtitleType.format(context, issue));
        cellItem.setImage(new PartKey(IssueKioskUtils.getPageFiles(context, issue), issue.getVersion()));
    }

    protected void applyListingItem(Title title, CellItem cellItem) {

        applyDefaults(cellItem);

        cellItem.setModelClass(Title.class);
        cellItem.setLayoutType(50);

        cellItem.setTitle(title.getName());
        // A title's image key wraps its single icon id in a one-element list, together with the
        // title version.
        cellItem.setImage(new PartKey(Collections.singletonList(title.getIconId()), title.getVersion()));
    }

    protected void applyCategoryItem(Category category, CellItem cellItem) {

        applyDefaults(cellItem);

        cellItem.setModelClass(Category.class);
        cellItem.setLayoutType(51);

        cellItem.setTitle(category.getName());
        // Category image keys are built from the image id list alone, with no version.
        cellItem.setImage(new PartKey(category.getImageIds()));
    }

    protected void applyEntityItem(StoreModel entity, CellItem cellItem) {

        applyDefaults(cellItem);

        cellItem.setModelClass(StoreModel.class);
        // Entity cells get a title only; image and subtitle are left null.
        cellItem.setLayoutType(53);

        cellItem.setTitle(entity.getDisplayName());
    }

    protected void applyDefaults(CellItem cellItem) {

        // Every item gets name as its title type and none as its subtitle type here; only issue
        // items replace them afterwards.
        cellItem.setScale(scale);
        cellItem.setViewType(viewType);
        cellItem.setSortOrder(sortOrder);
        cellItem.setTitleType(SortOrder.name);
        cellItem.setSubtitleType(SortOrder.none);
    }
}
