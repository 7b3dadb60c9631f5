/*
 * Holds reflow display options as plain fields behind accessors, with no checks or change events.
 * Every field starts at the Java default, false or 0, so the reading mode starts at 0, the value
 * READING_MODE_FIRST is given.
 */
package com.ralvavan.dp.reader.model;

public class ReflowSettings {
	
	/**
	 * Reading modes
	 */
	public static int READING_MODE_FIRST = 0;
	/**
	 * setReadingMode takes any int; nothing here limits it to these two values.
	 */
	public static int READING_MODE_SECOND = 1;
	
	private boolean menuBarButtonEnabled;
	private boolean sceneHighlightEnabled;
	private int sceneHighlightColor;
	private boolean chainedSceneUsed;
	private boolean pageOverlayEnabled;
	private int pageOverlayColor;
	private boolean articleLabelEnabled;
	private int readingMode;
	private boolean reflowToPdfZoomed;
	
	public boolean isMenuBarButtonEnabled() {
		return menuBarButtonEnabled;
	}
	public void setMenuBarButtonEnabled(boolean _isMenuBarButtonEnabled) {
		this.menuBarButtonEnabled = _isMenuBarButtonEnabled;
	}
	public boolean isSceneHighlightEnabled() {
		return sceneHighlightEnabled;
	}
	public void setSceneHighlightEnabled(boolean _isSceneHighlightEnabled) {
		this.sceneHighlightEnabled = _isSceneHighlightEnabled;
	}
	public int getSceneHighlightColor() {
		return sceneHighlightColor;
	}
	public void setSceneHighlightColor(int _sceneHighlightColor) {
		this.sceneHighlightColor = _sceneHighlightColor;
	}
	public boolean isChainedSceneUsed() {
		return chainedSceneUsed;
	}
	public void setChainedSceneUsed(boolean _isChainedSceneUsed) {
		this.chainedSceneUsed = _isChainedSceneUsed;
	}
	public boolean isPageOverlayEnabled() {
		return pageOverlayEnabled;
	}
	public void setPageOverlayEnabled(boolean _isPageOverlayEnabled) {
		this.pageOverlayEnabled = _isPageOverlayEnabled;
	}
	/**
	 * The overlay colour and the article label flag have no getters; within this class only
	 * toString reads them.
	 */
	public void setPageOverlayColor(int _pageOverlayColor) {
		this.pageOverlayColor = _pageOverlayColor;
	}
	public void setArticleLabelEnabled(boolean _isArticleLabelEnabled) {
		this.articleLabelEnabled = _isArticleLabelEnabled;
	}
	
	public int getReadingMode() {
		return readingMode;
	}
	public void setReadingMode(int _readingMode) {
		this.readingMode = _readingMode;
	}
	
	public boolean isReflowToPdfZoomed() {
		return reflowToPdfZoomed;
	}

	public void setReflowToPdfZoomed(boolean isReflowToPdfZoomed) {
		this.reflowToPdfZoomed = isReflowToPdfZoomed;
	}
	
	@Override
	public String toString() {
		// The labels are not the field names: most carry an underscore and an "is" prefix, and the
		// zoom flag prints as _isReflowToPDFZoomedEnabled, so searches in printed output must use
		// these labels.
		return "ReflowSettings [_isMenuBarButtonEnabled="
				+ menuBarButtonEnabled + ", _isSceneHighlightEnabled="
				+ sceneHighlightEnabled + ", _sceneHighlightColor="
				+ sceneHighlightColor + ", _isChainedSceneUsed="
				+ chainedSceneUsed + ", _isPageOverlayEnabled="
				+ pageOverlayEnabled + ", _pageOverlayColor="
				+ pageOverlayColor + ", _isArticleLabelEnabled="
				+ articleLabelEnabled + ", _readingMode=" + readingMode 
				+ ", _isReflowToPDFZoomedEnabled=" + reflowToPdfZoomed + "]";
	}
}
