package com.ralvavan.dp.reader.reflow;

import android.app.Activity;

/**
 * A share made in the reflow view, handled by the app's own class: the class named by the
 * "ExtraCustomShare" extra, built through its no-arg constructor.
 */
public interface ShareHandler
{
	/**
	 * @param activity          the reflow view
	 * @param shareService      the service asked for by the reflow page
	 * @param shareObjectAsJson what to share (subject, body, url, image) as JSON
	 * @return true when the share has been made, false to let the default share run
	 */
	boolean handleShare(Activity activity, String shareService, String shareObjectAsJson);
}
