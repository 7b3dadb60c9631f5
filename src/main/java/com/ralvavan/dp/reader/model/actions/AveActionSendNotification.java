/*
 * Type-821 action carrying a notification title and message, both null until set and read back
 * unchanged.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionSendNotification extends AveActionDescription {

	private String title;
	private String message;

	public AveActionSendNotification() {
		super(821);
	}

	public String getTitle()
    {
        return title;
    }
	
	public void setTitle(String title) {
		this.title = title; 
	}

	public String getMessage() {
		return message;
	}
	
	public void setMessage(String value) {
		message = value; 
	}

}
