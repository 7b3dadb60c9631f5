/*
 * Holds the criteria of a title search and turns them into a key/value map for a request. Title
 * ids are collected through addTitleId, which keeps the list free of duplicates. Name, year,
 * month, availabilities and the external-acquisition flag are package-private fields set directly
 * from the same package. toParams adds a key only for a criterion that is set, while
 * toBundleParams builds a separate map from the title ids alone. equals and hashCode cover all
 * eight fields, both formatters included.
 */
package com.ralvavan.dp.connection.model.filter;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Filter2
{
    /**
     * Title's name filter.
     */
    String name;

    /**
     * Date year filter.
     */
    Date year;

    /**
     * Date month filter.
     */
    Date month;

    /**
     * List of title ids filter.
     */
    List<String> titleIds;

    /**
     * List of title availabilities filter.
     */
    List<Availability> availabilities;

    /**
     * Is external acquisition filter.
     */
    Boolean externalAcquisition;

    /**
     * Date format.
     */
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    /**
     * Date format.
     */
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM");

    /**
     * Public constructor.
     */
    public Filter2()
    {
        // Both lists start empty rather than null, so addTitleId, getAvailabilityNames and
        // toParams can use them without null checks.
        titleIds = new ArrayList<>();
        availabilities = new ArrayList<>();
    }

    public String getName()
    {
        return name;
    }

    public List<String> getTitleIds()
    {
        return titleIds;
    }

    /**
     * Add title id if not already present.
     *
     * @param titleId
     *         title id to add.
     */
    public void addTitleId(String titleId)
    {
        // List.contains uses equals, so a repeated id is ignored and insertion order is kept:
        // adding "7", "7", "9" leaves ["7", "9"].
        if (titleIds.contains(titleId) == false) titleIds.add(titleId);
    }

    /**
     * Get List of {@link Availability} name.
     */
    public List<String> getAvailabilityNames()
    {
        // Builds a new list on each call, mapping each constant to its stored wire text in list
        // order; [readyForSale, soldOut] gives ["READYFORSALE", "SOLDOUT"], and duplicates in the
        // source list are kept.
        List<String> availNames = new ArrayList<>();

        for (Availability availability : availabilities)
        {
            availNames.add(availability._name);
        }

        return availNames;
    }

    /**
     * Get Is External acquisition filter value.
     */
    public Boolean getExternalAcquisition()
    {
        return externalAcquisition;
    }

    /**
     * Convert current Filter to a params Map.
     */
    public Map<String, Object> toParams()
    {
        // A key is added only for a criterion that is set. TextUtils.isEmpty treats null and ""
        // alike, so neither adds a name. A null date leaves its key out. The year pattern yields
        // four digits and the month pattern two zero-padded digits. The titleIds list is put in
        // the map as the field itself, not a copy.
        Map<String, Object> params = new HashMap<>();
        // Name
        if (!TextUtils.isEmpty(name)) params.put("name", name);
        // Year
        if (year != null) params.put("year", yearFormat.format(year));
        // Month
        if (month != null) params.put("month", monthFormat.format(month));
        // Titles
        if (!titleIds.isEmpty()) params.put("titleIds", titleIds);

        List<String> availNames = getAvailabilityNames();
        // Only the first availability name goes into the map, as a single string under
        // availability; later entries are not sent.
        if (!availNames.isEmpty()) params.put("availability", availNames.get(0));

        // The flag is a Boolean object, so both true and false are sent and only null leaves the
        // key out.
        if (externalAcquisition != null) params.put("isExternalAcquisition", externalAcquisition);
        return params;
    }

    /**
     * Convert title ids to bundle params; only the last title id is kept.
     */
    public HashMap<String, Object> toBundleParams()
    {
        // The map is built from title ids only; nothing from the other criteria is added to it.
        HashMap<String, Object> params = new HashMap<>();
        // Availability
        List<String> availNames = getAvailabilityNames();
        // Titles
        if (!titleIds.isEmpty())
        {
            // Each pass writes the same titleBundleId key, so at most one entry remains: ids ["4",
            // "8"] give titleBundleId = "8", and an empty list gives an empty map.
            for (String titleId : titleIds)
            {
                params.put("titleBundleId", titleId);
            }
        }

        return params;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Filter2 filter2 = (Filter2) o;

        // Fields are compared null-safely in declaration order; lists compare element by element,
        // so the same ids added in another order make two filters unequal.
        if (name != null ? !name.equals(filter2.name) : filter2.name != null) return false;
        if (year != null ? !year.equals(filter2.year) : filter2.year != null) return false;
        if (month != null ? !month.equals(filter2.month) : filter2.month != null) return false;
        if (titleIds != null ? !titleIds.equals(filter2.titleIds) : filter2.titleIds != null)
            return false;
        if (availabilities != null ? !availabilities.equals(filter2.availabilities) : filter2.availabilities != null)
            return false;
        if (externalAcquisition != null ? !externalAcquisition.equals(filter2.externalAcquisition) : filter2.externalAcquisition != null)
            return false;
        if (yearFormat != null ? !yearFormat.equals(filter2.yearFormat) : filter2.yearFormat != null)
            return false;
        return !(monthFormat != null ? !monthFormat.equals(filter2.monthFormat) : filter2.monthFormat != null);

    }

    @Override
    public int hashCode()
    {
        // Combines the same fields as equals with the multiply-by-31 pattern, a null field adding
        // 0, so equal filters hash alike.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (year != null ? year.hashCode() : 0);
        result = 31 * result + (month != null ? month.hashCode() : 0);
        result = 31 * result + (titleIds != null ? titleIds.hashCode() : 0);
        result = 31 * result + (availabilities != null ? availabilities.hashCode() : 0);
        result = 31 * result + (externalAcquisition != null ? externalAcquisition.hashCode() : 0);
        result = 31 * result + (yearFormat != null ? yearFormat.hashCode() : 0);
        result = 31 * result + (monthFormat != null ? monthFormat.hashCode() : 0);
        return result;
    }

    /**
     * Title's availability filter.
     */
    public enum Availability
    {
        /**
         * Removed from sale.
         */
        removeForSale("REMOVEFROMSALE"),
        /**
         * Ready for sale.
         */
        readyForSale("READYFORSALE"),
        /**
         * Coming soon.
         */
        comingSoon("COMINGSOON"),
        /**
         * Sold out.
         */
        soldOut("SOLDOUT");

        /**
         * Name.
         */
        String _name;

        /**
         * Private constructor.
         */
        Availability(String name)
        {
            // This stored text, not the constant's name, is what getAvailabilityNames and
            // therefore toParams emit.
            this._name = name;
        }
    }
}
