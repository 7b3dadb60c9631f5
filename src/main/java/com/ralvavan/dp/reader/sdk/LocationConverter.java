/*
 * Converts between the reader model's Location2 types and the SDK's Location types, using numeric
 * type codes to pick both the cast and the target class. toLocation keeps the model text as the
 * SDK identifier and toModelLocation writes it back, so the id survives a round trip. The class
 * also groups SDK locations by identifier, builds page locations from pages and finds the page
 * behind a page location.
 */
package com.ralvavan.dp.reader.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.NoLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationConverter {

    public static Location toLocation(Location2 location) {
        Location modelLocation;
        String id = location.getText();
        // Codes 0 to 4 are page, anchor, scene, element and article. Each case casts to the
        // matching model class, so a type code that disagrees with the class throws
        // ClassCastException.
        switch (location.getType()) {
            // Code -1 becomes a page position location with the same section, spread and page
            // numbers, so converting it back yields a PagePositionLocation, not a NoLocation.
            case -1: {
                NoLocation tmp = (NoLocation) location;
                modelLocation = new Location.PagePositionLocation2(id, tmp.getNumSection(), tmp.getNumSpread(), tmp.getNumPage());
                break;
            }
            case 0: { //Page
                PagePositionLocation tmp = (PagePositionLocation) location;
                modelLocation = new Location.PagePositionLocation2(id, tmp.getNumSection(), tmp.getNumSpread(), tmp.getNumPage());
                break;
            }
            case 1: { //Anchor
                AnchorLocation tmp = (AnchorLocation) location;
                modelLocation = new Location.AnchorLocation(id, tmp.getAnchorName());
                break;
            }
            case 2: { //Scene
                SceneLocation tmp = (SceneLocation) location;
                modelLocation = new Location.SceneLocation(id, tmp.getSceneId());
                break;
            }
            case 3: { //Element
                ElementLocation tmp = (ElementLocation) location;
                modelLocation = new Location.ElementLocation(id, tmp.getElementId());
                break;
            }
            case 4: { //Article
                ArticleLocation tmp = (ArticleLocation) location;
                modelLocation = new Location.ArticleLocation(id, tmp.getArticleNumber());
                break;
            }
            default:
                // Any other code throws, so callers never get a null result.
                throw new RuntimeException("Couldn't convert reader location: " + location.toString());
        }
        return modelLocation;
    }

    /**
     * Converts in list order; one entry that can't be converted aborts the whole list.
     */
    public static List<Location> toLocations(List<Location2> list) {
        List<Location> locations = new ArrayList<>();
        for (Location2 location: list) {
            locations.add(toLocation(location));
        }
        return locations;
    }

    /**
     * Accepts codes 0 to 4 only; code -1 falls through to the default case, which throws.
     */
    public static Location2 toModelLocation(Location location) {
        Location2 sdkLocation;
        switch (location.getType()) {
            case 0: { //Page
                Location.PagePositionLocation2 tmp = (Location.PagePositionLocation2) location;
                sdkLocation = new PagePositionLocation(tmp.getPage(), tmp.getPart(), tmp.getOffset());
                break;
            }
            case 1: { //Anchor
                Location.AnchorLocation tmp = (Location.AnchorLocation) location;
                sdkLocation = new AnchorLocation(tmp.getAnchorId());
                break;
            }
            case 2: { //Scene
                Location.SceneLocation tmp = (Location.SceneLocation) location;
                sdkLocation = new SceneLocation(tmp.getSceneId());
                break;
            }
            case 3: { //Element
                Location.ElementLocation tmp = (Location.ElementLocation) location;
                sdkLocation = new ElementLocation(tmp.getElementId());
                break;
            }
            case 4: { //Article
                Location.ArticleLocation tmp = (Location.ArticleLocation) location;
                sdkLocation = new ArticleLocation(tmp.getArticleId());
                break;
            }
            default:
                throw new RuntimeException("Couldn't convert location: " + location.toString());
        }
        // Setting the text after construction restores the identifier that toLocation read from
        // getText.
        sdkLocation.setText(location.getIdentifier());
        return sdkLocation;
    }

    public static Location copyLocation(Location location) {
        return withIdentifier(location, location.getIdentifier());
    }

    public static Location withIdentifier(Location location, String identifier) {
        return location.withIdentifier(identifier);
    }

    /**
     * Groups converted model locations by their text and uses emptyTag for null text. For example,
     * identifiers a, a and null with tag none give a with two entries and none with one, each list
     * in input order.
     */
    public static Map<String, List<Location2>> groupByText(List<Location> locations, String emptyTag) {
        Map<String, List<Location2>> grouped = new HashMap<>();
        for (Location location: locations) {
            Location2 model = toModelLocation(location);
            String id = model.getText();
            List<Location2> list;
            if (id == null) {
                id = emptyTag;
            }
            list = grouped.get(id);
            if (list == null) {
                list = new ArrayList<>();
                list.add(model);
                grouped.put(id, list);
            } else {
                list.add(model);
            }
        }
        return grouped;
    }

    /**
     * Uses the reader id as the identifier and the page's sort order, order index and render index
     * as the three position numbers; ChapterTracker uses these as map keys.
     */
    public static Location.PagePositionLocation2 pageLocation(@NonNull String readerId, @NonNull Page page) {
        return new Location.PagePositionLocation2(readerId,
                page.getSortOrder(), page.getOrderIndex(), page.getRenderIndex());
    }

    @Nullable
    public static Page findPage(@NonNull Location location, AVEDocument document, Context context) {
        // Only code 0 is looked up in the document; every other type returns null without any
        // conversion.
        return location.getType() == 0
                ? document.getPageForLocation(context, toModelLocation((Location.PagePositionLocation2) location))
                : null;
    }

}
