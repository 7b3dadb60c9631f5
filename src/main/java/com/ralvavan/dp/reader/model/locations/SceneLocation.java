/*
 * A Location2 with type code 2 whose location text is the scene ID. setLocationText and setSceneId
 * write the same field, and getLocationText and getSceneId read it. Both constructors leave the
 * base Location2 text null.
 */
package com.ralvavan.dp.reader.model.locations;

public class SceneLocation extends Location2 {

    private String sceneId;

    @Deprecated
    public SceneLocation() {
        super(2);
    }

    @Deprecated
    public SceneLocation(String sceneID) {
        super(2);
        setSceneId(sceneID);
    }

    @Override
    public void setLocationText(String locationText) {
        sceneId = locationText;
    }

    @Override
    public String getLocationText() {
        return sceneId;
    }

    /**
     * Gets the scene ID.
     */
    public String getSceneId() {
        return sceneId;
    }

    /**
     * Sets the scene ID.
     */
    public void setSceneId(String value) {
        sceneId = value;
    }

    @Override
    public String toString() {
        return "SceneLocation [_sceneId=" + sceneId + "]";
    }

}
