package com.ralvavan.dp.reader.model.actions;

public class AveActionGoToWeb extends AveActionDescription {
	
	private String url=null;
	/**
	 * showDialog starts true and openExternal false. The dialog texts default to the English
	 * strings below.
	 */
	private boolean showDialog = true;
	private boolean openExternal = false;
	
	private String dialogTitle = "External link";
	private String dialogMessage = "Do you want to open the web browser to see this link?";
	private String cancelLabel = "Cancel";
	private String okLabel = "OK";
	
	/**
	 * Built for code 800 or the name goToWeb. The url starts null.
	 */
	public AveActionGoToWeb() {
		super(800);
	}

	/**
	 * Gets the url that the action will go to
	 * @return a string representing the url that the action will go when executed
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * Sets the url
	 * @param url - a string representing the url that the action will go to
	 */
	public void setUrl(String url) {
		this.url=url;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public void setOpenExternal(boolean openExternal) {
		this.openExternal = openExternal;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public String getDialogMessage() {
		return dialogMessage;
	}

	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	public String getCancelLabel() {
		return cancelLabel;
	}

	public void setCancelLabel(String cancelLabel) {
		this.cancelLabel = cancelLabel;
	}

	public String getOkLabel() {
		return okLabel;
	}

	public void setOkLabel(String okLabel) {
		this.okLabel = okLabel;
	}
}
