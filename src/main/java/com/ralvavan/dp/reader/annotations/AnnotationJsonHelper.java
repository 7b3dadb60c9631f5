/*
 * Builds a JSON string for the reader's current page. It holds globalIndex, which is
 * getPageNumberAt for the visible page of the spread plus one, and pageName, the label at the
 * page's render index.
 */
package com.ralvavan.dp.reader.annotations;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageBitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationJsonHelper {

	public static String getPageInfoJson(ReaderView readerView)
	{
		JSONObject obj = new JSONObject();
		try 
		{
			Page page = readerView.getCurrentLayoutContainer().getPageModel();
			obj.put("globalIndex", PageBitmapUtils.getPageNumberAt(page, readerView.getCurrentLayoutContainer().getCurrentPageIndexInSpread()) + 1);
			obj.put("pageName", PageBitmapUtils.getPageLabelAt(page, page.getRenderIndex()));
		} 
		catch (JSONException e) 
		{
			// The error is only printed; any keys already put are still returned.
			e.printStackTrace();
		} 	
		return obj.toString();
	}

}
