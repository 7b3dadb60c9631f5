/*
 * Models the reading path through one page as an ordered list of reading zones, with links to the
 * previous and next motion forming a chain. Callers walk zones with the first, next, previous and
 * last lookups, gather annotation ids and styles across all zones, and can cut text and title
 * zones into strips at most 200 units tall once scaled to the spread. Cloning follows the
 * neighbour links, so the whole chain reachable from a motion is copied and relinked to the
 * copies.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralvavan.dp.reader.model.Constants.ReadingZoneType;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.layoutelements.attributes.NamedValue;

public class ReadingMotion implements Cloneable {

    private String _pageId;
    /**
     * List order is reading order; the zone lookups below step by list position.
     */
    private ArrayList<ReadingZone> _zones = new ArrayList<ReadingZone>();

    private ReadingMotion _previousMotion;
    private ReadingMotion _nextMotion;
    private ShapeStyle _motionStyle;
    private String _label;

    /**
     * @return the pageId
     */
    public String getPageId() {
        return _pageId;
    }

    /**
     * @param pageId the pageId to set
     */
    public void setPageId(String pageId) {
        this._pageId = pageId;
    }

    /**
     * @return the zones
     */
    public List<ReadingZone> getZones() {
        return _zones;
    }

    /**
     * @param zones the zones to set
     */
    public void setZones(ArrayList<ReadingZone> zones) {
        this._zones = zones;
    }

    /**
     * @return the previousMotion
     */
    public ReadingMotion getPreviousMotion() {
        return _previousMotion;
    }

    /**
     * @param previousMotion the previousMotion to set
     */
    public void setPreviousMotion(ReadingMotion previousMotion) {
        this._previousMotion = previousMotion;
    }

    /**
     * @return the nextMotion
     */
    public ReadingMotion getNextMotion() {
        return _nextMotion;
    }

    /**
     * @param nextMotion the nextMotion to set
     */
    public void setNextMotion(ReadingMotion nextMotion) {
        this._nextMotion = nextMotion;
    }

    public String getLabel() {
        // An unset label reads as an empty string, never null.
        return this._label == null ? "" : this._label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public ShapeStyle getMotionStyle() {
        return _motionStyle;
    }

    public void setMotionStyle(ShapeStyle motionStyle) {
        this._motionStyle = motionStyle;
    }

    /**
     * Returns text and title zones cut into horizontal strips and other zones as the same objects.
     * Bounds are read as fractions of the spread, scaled by spread size times pageRatio, cut every
     * 200 units of height, and each strip is turned back into fractions. Example: spread height
     * 1000, ratio 1, zone at y 0.1 with height 0.5 gives 100 and 500, so strips 0-200, 200-400 and
     * 400-500, returned at y 0.1, 0.3 and 0.5 with heights 0.2, 0.2 and 0.1.
     */
    public List<ReadingZone> getScaledZones(Size spreadSize, float pageRatio) {
        List<ReadingZone> zones = new ArrayList<>();

        for (ReadingZone zone : _zones) {
            if (zone.getZoneType() == ReadingZoneType.ReadingZoneTypeText
                    || zone.getZoneType() == ReadingZoneType.ReadingZoneTypeTitle) {

                Rect r = new Rect(zone.getBounds());

                r.origin.x *= spreadSize.width * pageRatio;
                r.origin.y *= spreadSize.height * pageRatio;
                r.size.width *= spreadSize.width * pageRatio;
                r.size.height *= spreadSize.height * pageRatio;

                // Strip height in scaled units, the same for every zone.
                double ratio = 200;

                double prevY = 0;
                double y = 0;
                do {

                    y += ratio;
                    // The last strip is clamped to the zone's bottom, so it may be shorter than
                    // 200.
                    if (y > r.size.height)
                        y = r.size.height;

                    Rect pr = new Rect();
                    pr.origin.x = r.origin.x / (spreadSize.width * pageRatio);
                    pr.origin.y = (r.origin.y + prevY) / (spreadSize.height * pageRatio);
                    pr.size.width = r.size.width / (spreadSize.width * pageRatio);
                    pr.size.height = (y - prevY) / (spreadSize.height * pageRatio);
                    // Strips keep only zone type and bounds; the source zone's scene id, shots and
                    // annotations are not carried over.
                    ReadingZone z = new ReadingZone();
                    z.setZoneType(zone.getZoneType());
                    z.setBounds(pr);
                    zones.add(z);

                    // Ends after the strip that reaches the bottom; a zero-height zone still
                    // yields one strip of zero height.
                    if (!(y < r.size.height))
                        break;

                    prevY = y;

                } while (true);

            } else
                zones.add(zone);
        }

        return zones;
    }

    @Override
    public String toString() {
        // Neighbours are printed by page id only, so the text does not walk the rest of the chain.
        String nextPageId;
        String prevPageId;

        if (this._nextMotion != null) {
            nextPageId = this._nextMotion.getPageId();
        } else {
            nextPageId = "null";
        }

        if (this._previousMotion != null) {
            prevPageId = this._previousMotion.getPageId();
        } else {
            prevPageId = "null";
        }

        String description = "ReadingMotion [pageId=" + this._pageId + ", nextReadingMotion=" + nextPageId
                + ", previousReadingMotion=" + prevPageId + "]\n";
        for (ReadingZone zone : this.getZones()) {
            description += "\n\t" + zone.toString();
        }

        return description;
    }

    @Override
    public Object clone() {
        ReadingMotion clone = null;
        try {
            clone = (ReadingMotion) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();

        }
        // Unlink the neighbour's back reference while cloning it to avoid
        // endless recursion
        if (this._previousMotion != null) {
            ReadingMotion nextSave = this._previousMotion._nextMotion;
            this._previousMotion._nextMotion = null;
            clone._previousMotion = (ReadingMotion) this._previousMotion.clone();
            // Restoring the link leaves the original chain as it was before cloning.
            this._previousMotion._nextMotion = nextSave;
            // The copied neighbour points back at this clone rather than at the original motion.
            clone._previousMotion._nextMotion = clone;
        }

        if (this._nextMotion != null) {
            ReadingMotion previousSave = this._nextMotion._previousMotion;
            this._nextMotion._previousMotion = null;
            clone._nextMotion = (ReadingMotion) this._nextMotion.clone();
            this._nextMotion._previousMotion = previousSave;
            clone._nextMotion._previousMotion = clone;
        }

        // ArrayList.clone is shallow: the clone owns a new list but shares the ReadingZone objects
        // with the original.
        if (this._zones != null)
            clone._zones = (ArrayList<ReadingZone>) this._zones.clone();

        return clone;
    }

    /**
     * indexOf matches with equals, which ReadingZone does not override, so only the same object is
     * found; strips from getScaledZones are new objects and are not. Returns null for a null or
     * unknown zone and for the last one.
     */
    public ReadingZone getNextZone(ReadingZone zone) {
        ReadingZone nextZone = null;

        if (zone != null) {
            int index = _zones.indexOf(zone);
            if (index != -1) {
                if (index + 1 < _zones.size()) {
                    nextZone = _zones.get(index + 1);
                }
            }
        }

        return nextZone;
    }

    public ReadingZone getFirstZone() {
        if (this._zones != null && this._zones.size() > 0) {
            return _zones.get(0);
        }

        return null;
    }

    /**
     * Mirrors getNextZone; returns null for the first zone, a null zone or one not in the list.
     */
    public ReadingZone getPreviousZone(ReadingZone zone) {
        ReadingZone previousZone = null;

        if (zone != null) {
            int index = _zones.indexOf(zone);
            if (index != -1) {
                if (index > 0) {
                    previousZone = _zones.get(index - 1);
                }
            }
        }

        return previousZone;
    }

    public ReadingZone getLastZone() {
        if (this._zones != null && this._zones.size() > 0) {
            return _zones.get(this._zones.size() - 1);
        }

        return null;
    }

    public boolean hasZones() {
        return _zones != null && !_zones.isEmpty();
    }

    /**
     * Ids are appended zone by zone in order, keeping duplicates; with no zones the list is empty.
     */
    public List<String> getAnnotationIds() {
        List<String> annotationIds = new ArrayList<>();
        if (_zones != null && !_zones.isEmpty()) {
            for (ReadingZone zone : _zones) {
                annotationIds.addAll(zone.getAnnotations());
            }
        }
        return annotationIds;
    }

    /**
     * When two zones style the same annotation id, the later zone's style wins.
     */
    public Map<String, NamedValue> getAnnotationStyles() {
        Map<String, NamedValue> annotationStyles = new HashMap<>();
        if (_zones != null && !_zones.isEmpty()) {
            for (ReadingZone zone : _zones) {
                annotationStyles.putAll(zone.getAnnotationStyles());
            }
        }
        return annotationStyles;
    }

}
