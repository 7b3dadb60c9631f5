/*
 * Cell item for a store model, identified by its store model id, that also compares the display
 * name kept in summary.
 */
package com.ralvavan.storekit.details.items;

import com.ralvavan.storekit.entity.StoreModel;

public class EntityItem extends CellItem {

    private String summary;

    public EntityItem(StoreModel storeModel) {

        super(storeModel.getStoreModelId());

        // summary holds the same display name that ItemFactory writes into the title.
        this.summary = storeModel.getDisplayName();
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

            EntityItem that = (EntityItem) o;

            // When summary is null, the result stays true unless the other item's summary is
            // non-null.
            if (summary != null) {

                result = summary.equals(that.summary);
            }
            else if (that.summary != null)
                result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {

        int result = super.hashCode();
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        return result;
    }
}
