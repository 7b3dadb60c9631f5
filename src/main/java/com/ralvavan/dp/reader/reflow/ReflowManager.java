/*
 * Holds a popup, a title bar and a browser bar, all built on the same activity and view, and
 * passes show, hide, label and visibility calls on to them. The browser bar is given this manager,
 * and the host listener is kept so it can be read back through getListener.
 */
package com.ralvavan.dp.reader.reflow;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.DisplayStateType;

/**
 * The controller of the reflow popups
 */
public class ReflowManager {
	private ReaderActivity readerActivity;
	private ReaderView engine;
	private ReflowBrowserBar.BrowserBarHost listener;

	private AVEDocument document;

	private ReflowPopup layoutManager;
	private ReflowTitleBar styleManager;
	private ReflowBrowserBar displayManager;

	public ReflowManager(ReaderActivity app, ReaderView engine, AVEDocument document, ReflowBrowserBar.BrowserBarHost listener) {
		this.readerActivity = app;
		this.engine = engine;
		this.listener = listener;
		this.document = document;

		layoutManager = new ReflowPopup(readerActivity, engine);
		styleManager = new ReflowTitleBar(readerActivity, engine);
		displayManager = new ReflowBrowserBar(readerActivity, engine, this);
	}

	public ReflowPopup getLayoutManager() {
		return layoutManager;
	}
	
	public void refreshLayout() {
		// Refreshing only hides the popup and does not show it again.
		layoutManager.hidePopup();
	}
	/**
	 * The reflow button of the title bar: the same as the popup's own button.
	 */
	public void showReflow() {
		// Does the same thing as setLayoutEnabled(true).
		setLayoutEnabled(true);
	}

	public void setLayoutEnabled(boolean enable) {
		layoutManager.setPopupShown(enable);
	}

	public void setLayoutTarget(String target) {
		layoutManager.setLabel(target);
	}


	public void setStyleTarget(String target) {
		styleManager.showText(target);
	}
	
	public void setStyleEnabled(boolean enable) {
		styleManager.setBarVisible(enable);
	}
	
	public ReflowBrowserBar.BrowserBarHost getListener() {
		return listener;
	}


	public void setDisplayEnabled(boolean b) {
		displayManager.setVisible(b);
	}
	
	public void setDisplayState(DisplayStateType state) {
		// setDisplayState shows the browser bar for the given state, and updateDisplayState hides
		// it for that state.
		displayManager.show(state);
	}

	public void updateDisplayState(DisplayStateType state) {
		displayManager.hide(state);
	}

}
