/*
 * Cell item for a category, keyed by the category id. It also keeps the category's name, image id
 * list and items type, and compares them in equals on top of CellItem equality.
 */
package com.ralvavan.storekit.details.items;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.grouping.GroupType;

import java.util.List;

public class CategoryItem extends CellItem {

    private String name;

    private List<String> keywords;

    private GroupType icon;

    public CategoryItem(Category category) {

        super(category.getId());

        name = category.getName();
        // Taken from getImageIds, the same getter ItemFactory uses to build this category's image
        // key.
        keywords = category.getImageIds();
        icon = category.getItemsType();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (this == o)
            result = true;
        else if (o == null || getClass() != o.getClass())
            result = false;
        else if (!super.equals(o))
            result = false;
        else {

            CategoryItem that = (CategoryItem) o;

            if (name != null ? !name.equals(that.name) : that.name != null)
                result = false;
            else if (keywords != null ? !keywords.equals(that.keywords) : that.keywords != null)
                result = false;
            else
                result = (icon == that.icon);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Starts from the CellItem hash and mixes in the three extra fields in the same order
        // equals checks them.
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (keywords != null ? keywords.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        return result;
    }
}
