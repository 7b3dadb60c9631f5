/*
 * Describes one area of a reading path: its bounds, zone type and scene id, an ordered list of
 * shots each with an optional rectangle, and an ordered list of annotations with points and styles
 * keyed by annotation id. Shot rectangles are held as fractions of the zone and mapped into the
 * zone's space by getScaledShotRect, while shots and annotations are stepped through by their list
 * order.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralvavan.dp.reader.model.Constants.ReadingZoneType;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.layoutelements.attributes.ElementKey;
import com.ralvavan.dp.reader.model.layoutelements.attributes.NamedValue;

public class ReadingZone implements Cloneable {

    private Rect _bounds;
    private ReadingZoneType _zoneType;
    private String _sceneId;
    /**
     * Shot ids in order; no setter replaces this list, so it is never null.
     */
    private List<String> _shots = new ArrayList<>();
    private Map<String, Rect> _shotRects = new HashMap<>();
    private List<String> _annotations = new ArrayList<>();
    private Map<String, ElementKey> _annotationPoints = new HashMap<>();
    private Map<String, NamedValue> _annotationStyles = new HashMap<>();
    
    public Rect getBounds() {
        return _bounds;
    }

    public void setBounds(Rect _bounds) {
        this._bounds = _bounds;
    }

    public ReadingZoneType getZoneType() {
        return _zoneType;
    }

    public void setZoneType(ReadingZoneType zoneType) {
        this._zoneType = zoneType;
    }

    public String getSceneId() {
        return _sceneId;
    }

    public void setSceneId(String _sceneId) {
        this._sceneId = _sceneId;
    }
    
    public List<String> getShots() {
        return _shots;
    }
    
    public Map<String, Rect> getShotRects() {
        return _shotRects;
    }

    public void addShots(List<String> shots) {
        // Appends to the current shots, keeping any already there and any duplicates.
        this._shots.addAll(shots);
    }
        
    public void setShotRects(Map<String, Rect> rects) {
        // Replaces the map; getShotRect also copes with a null map.
        this._shotRects = rects;
    }
    
    public List<String> getAnnotations() {
        return _annotations;
    }
    
    public void setAnnotations(List<String> _annotations) {
        this._annotations = _annotations;
    }
    
    public void setAnnotationPoints(Map<String, ElementKey> _points) {
        this._annotationPoints = _points;
    }

    public Map<String, NamedValue> getAnnotationStyles() {
        return _annotationStyles;
    }

    public void setAnnotationStyles(Map<String, NamedValue> _styles) {
        this._annotationStyles = _styles;
    }

    @Override
    public Object clone() {
        ReadingZone clone = null;
        try {
            clone = (ReadingZone) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();

        }
        
        if (this._bounds != null) {
            clone._bounds = (Rect) this._bounds.clone();
        }
        // No null check is needed because nothing in this class sets _shots to null, unlike the
        // other collections, which have setters.
        clone._shots = new ArrayList<>(this._shots);
        if (this._shotRects != null) {
            clone._shotRects = new HashMap<>(this._shotRects);
        }
        if (this._annotations != null) {
            clone._annotations = new ArrayList<>(this._annotations);
        }
        if (this._annotationPoints != null) {
            clone._annotationPoints = new HashMap<>(this._annotationPoints);
        }
        if (this._annotationStyles != null) {
            clone._annotationStyles = new HashMap<>(this._annotationStyles);
        }

        return clone;
    }
    
    public Rect getShotRect(String shotId){
        return (_shotRects != null ? _shotRects.get(shotId) : null);
    }
    
    /**
     * Maps a shot rectangle given as fractions of the zone into the coordinates of the zone
     * bounds. Example: bounds at (100, 50) sized 400 by 200 and a shot at (0.25, 0.5) sized 0.5 by
     * 0.25 give origin (200, 150) and size 200 by 50. Returns null if the shot has no rectangle or
     * the zone has no bounds.
     */
    public Rect getScaledShotRect(String shotId){
        Rect rect = getShotRect(shotId);
        
        Rect scaledRect = null;
        if(rect != null && _bounds != null){
            scaledRect = new Rect(rect);
            scaledRect.origin.x = _bounds.origin.x + rect.origin.x * _bounds.size.width;
            scaledRect.origin.y = _bounds.origin.y + rect.origin.y * _bounds.size.height;
            scaledRect.size.width = _bounds.size.width * rect.size.width;
            scaledRect.size.height = _bounds.size.height * rect.size.height;
        }
        
        return scaledRect;
    }
    
    public String getNextShot(String shotID){
        String nextShot = null;
        
        // indexOf finds the first match, so with a repeated id stepping goes on from its first
        // occurrence; an unknown id or the last shot gives null.
        int index = _shots.indexOf(shotID);
        if(index >= 0 && index + 1< _shots.size()){
            nextShot = _shots.get(index+1);
        }
        
        return nextShot;
    }
    
    public String getPreviousShot(String shotID){
        String previousShot = null;
        
        int index = _shots.indexOf(shotID);
        // Index 0 and -1 both fail this test, so the first shot and an unknown id give null.
        if(index > 0){
            previousShot = _shots.get(index-1);
        }
        
        return previousShot;
    }
    
    public String getFirstShot(){
        return (_shots.size() > 0 ? _shots.get(0) : null);
    }

    public String getLastShot() {
        return (_shots.size() > 0 ? _shots.get(_shots.size() - 1) : null);
    }

    /**
     * Annotations are read in list order, as set by setAnnotations.
     */
    public String getFirstAnnotation() {
        return (_annotations.size() > 0 ? _annotations.get(0) : null);
    }

    public String getLastAnnotation() {
        return (_annotations.size() > 0 ? _annotations.get(_annotations.size() - 1) : null);
    }

    @Override
    public String toString() {
        String description = "ReadingZone [scene ID (" + this._sceneId + "); zone (" + this._bounds + "); type ("+this._zoneType+"); shots (" + this._shots + ")]";
        for(String shotID : this._shots){
            // A shot with no rectangle in the map prints as null, as does an annotation with no
            // point.
            description += "\n\tShot " + shotID + " - Rect (" + this._shotRects.get(shotID) + ")";
        }
        for (String annotId : this._annotations) {
            description += "\n\tAnnotation " + annotId + " - Point (" + this._annotationPoints.get(annotId) + ")";
        }
        return description;
    }
    
}
