package com.ralvavan.dp.connection.model.filter;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * One sort field plus a direction, turned into request params by toParams.
 */
public class SortOrder
{
    /**
     * Sorting field.
     */
    private SortField field;

    /**
     * Sorting direction.
     */
    private boolean ascending;

    /**
     * Public constructor.
     *
     * @param field
     *         Sort field.
     * @param ascending
     *         Sort direction, `true` is ascending.
     */
    public SortOrder(@NonNull SortField field, boolean ascending)
    {
        this.field = field;
        this.ascending = ascending;
    }

    /**
     * Get field.
     */
    public String getField()
    {
        // Gives the constant name, not the value sent: publicationDate here, while toParams sends
        // "publication_date".
        return field.toString();
    }

    /**
     * Get Ascending direction.
     */
    public boolean isAscending()
    {
        return this.ascending;
    }

    /**
     * Get direction as "ASC" or "DESC" String.
     */
    public String getDirection()
    {
        return this.ascending ? "ASC" : "DESC";
    }

    /**
     * Convert to a params Map.
     */
    public Map<String, String> toParams()
    {
        Map<String, String> params = new HashMap<>();
        params.put("field", field.getName());
        // Direction goes out as the text "ASC" or "DESC" under the key "asc", not as a boolean.
        params.put("asc", getDirection());
        return params;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SortOrder sortOrder = (SortOrder) o;

        if (ascending != sortOrder.ascending) return false;
        // Enum constants are single instances, so identity comparison is enough.
        return field == sortOrder.field;

    }

    @Override
    public int hashCode()
    {
        // Tolerates a null field, although the constructor expects a non-null one.
        int result = field != null ? field.hashCode() : 0;
        result = 31 * result + (ascending ? 1 : 0);
        return result;
    }

    /**
     * Sort order field.
     */
    public enum SortField
    {
        name("name"),
        availability("availability"),
        version("version"),
        publicationDate("publication_date");

        /**
         * Name.
         */
        String _name;

        /**
         * Private constructor.
         */
        SortField(String name)
        {
            this._name = name;
        }

        /**
         * Get field name.
         */
        public String getName()
        {
            return _name;
        }
    }
}
