/*
 * Cell item for a title, keyed by the title id, that also keeps the title's name, description,
 * header image list and creation date, and compares all of them on top of CellItem equality.
 */
package com.ralvavan.storekit.details.items;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Date;
import java.util.List;

public class ListingItem extends CellItem {

    private String code;

    private String description;

    private List<String> tags;

    private Date releaseDate;

    /**
     * The title must not be null; its getters are read once here, and the title object itself is
     * not kept.
     */
    public ListingItem(@NonNull Title title) {

        super(title.getId());
        // code holds the same name that ItemFactory sets as the cell title.
        this.code = title.getName();
        this.description = title.getDescription();
        this.tags = title.getHeaderImages();
        this.releaseDate = title.getCreationDate();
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

            ListingItem listingItem = (ListingItem) o;

            // Fields are compared in the order code, description, release date, tags, each
            // treating two nulls as equal; hashCode mixes them in the same order.
            if (code != null ? !code.equals(listingItem.code) : listingItem.code != null)
                result = false;
            else if (description != null ? !description.equals(listingItem.description) : listingItem.description != null)
                result = false;
            else if (releaseDate != null ? !releaseDate.equals(listingItem.releaseDate) : listingItem.releaseDate != null)
                result = false;
            else
                result = !(tags != null ? !tags.equals(listingItem.tags) : listingItem.tags != null);
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (releaseDate != null ? releaseDate.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        return result;
    }
}
