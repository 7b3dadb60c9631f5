/*
 * Holds the id and name of the location a type-834 action targets. Both are null until their
 * setters run and are read back unchanged.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionGoToLocation extends AveActionDescription {
	
	private String locationName;
	private String locationId;
	
	public AveActionGoToLocation() {
		super(834);
	}
	
	public void setLocationId(String locationId) {
		this.locationId = locationId; 
	}

	public String getLocationId()
    {
        return locationId;
    }
	
	public void setLocationName(String locationName) {
		 this.locationName = locationName; 
	}

	public String getLocationName() {
		return locationName;
	}
}
