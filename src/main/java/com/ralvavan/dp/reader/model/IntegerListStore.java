/*
 * Keeps an ordered collection of integer lists and uses them as a lookup table to turn a section,
 * spread and page location into a text location.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.LinkedList;
import java.util.List;

public class IntegerListStore {

    List<IntegerList> integerLists = new LinkedList<IntegerList>();

    public List<IntegerList> getIntegerLists() {
        return integerLists;
    }

    public IntegerList getIntegerList(int index) {
        return integerLists.get(index);
    }

    public void addIntegerList(IntegerList integerList) {
        integerLists.add(integerList);
    }

    public Location2 normalizeLocation(Location2 location) {
        try {
            // Converts a page position location into a text location
            if (location.getType() == 0) {
                int groupIndex = ((PagePositionLocation) location).getNumSection();
                int indexInGroup = ((PagePositionLocation) location).getNumSpread();
                int position = ((PagePositionLocation) location).getNumPage();

                IntegerList list = getIntegerList(groupIndex);
                if (list != null) {
                    // The integer at the spread's slot in the section's list becomes the first
                    // part of the text. Example: section 2, spread 3, page 1, with list 2 holding
                    // 7 at index 3, yields a type -1 location with text "7/0/1".
                    int pageIndex = list.getInteger(indexInGroup);
                    location = Location2.fromType(-1);
                    location.setText(pageIndex + "/0/" + position);
                }
            }
        } catch (Exception e) {
            // A bad section or spread index, a null entry or a failed cast ends here, and the
            // location passed in is returned unchanged.
            e.printStackTrace();
        }
        return location;
    }
}
