/*
 * Builds a layout element that draws nothing. It has a transparent background and zero load time,
 * and its lifecycle hooks do nothing except mark the content loaded once showing starts.
 * LayoutElementFactory falls back to it for descriptions that are not interactive or have no
 * registered creator.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

/**
 * Implementation of a 0-dimension, no-background layout element.<br/><br/>
 */
public class EmptyLayoutElement extends LayoutElement<LayoutElementDescription> {

	/**
	 * Constructor
	 * 
	 * @param context the context of this LE
	 */
	public EmptyLayoutElement(Context context) {
		super(context);
	}
	
	@Override
	public void setLayoutElementDescription(LayoutElementDescription layoutModel) {
		// The transparent background is set after the base class has handled the description, so
		// it applies to the finished element.
		super.setLayoutElementDescription(layoutModel);
		
		/*
		 * Transparent background.
		 */
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected long getLoadTime() {
		return 0;
	}

	@Override
	public void setVisibleBounds(Constants.Rect rect, Constants.Rect visibleBounds) {
		
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStartShow() {
		// With nothing to fetch, the state jumps straight to Loaded once showing begins.
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onStartHide() {
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onUnload() {
		
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		// No touch handler is supplied for this element.
		return null;
	}
}
