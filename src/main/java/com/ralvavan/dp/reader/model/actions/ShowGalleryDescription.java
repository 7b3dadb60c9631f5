/*
 * Holds the parameters of a gallery-showing action: a gallery id and an index, plus an action name
 * that starts as "action.showGallery" and is replaced by setName, whose value getName then
 * returns.
 */
package com.ralvavan.dp.reader.model.actions;

public class ShowGalleryDescription extends AveActionDescription
{

	private String actionName = "action.showGallery";
	
	// id de la gallerie
	private String galleryId = null;
	private int galleryIndex = 0;
	
	public ShowGalleryDescription()
	{
		super(825);
	}
	
	public String getGalleryId() {
		return galleryId;
	}

	/**
	 * Only stores the given id as the gallery id; nothing is parsed or looked up.
	 */
	public void typeFromName(String id) {
		this.galleryId = id;
	}

	public int getGalleryIndex() {
		return galleryIndex;
	}

	public void setGalleryIndex(int galleryIndex) {
		this.galleryIndex = galleryIndex;
	}

	@Override
	public String getName() {
		return actionName;
	}

	@Override
	public void setName(String name) {
		actionName = name;
	}

}
