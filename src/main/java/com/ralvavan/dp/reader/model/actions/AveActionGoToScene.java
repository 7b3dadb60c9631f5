/*
 * Type -23 action that parseAction creates for goToScene; its private scene fields start at -1 and
 * null.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionGoToScene extends AveActionDescription {
	
	@SuppressWarnings("unused")
	private int sceneId = -1;
	@SuppressWarnings("unused")
	private String sceneName=null;
	
	public AveActionGoToScene() {
		super(-23);
	}
	
}
