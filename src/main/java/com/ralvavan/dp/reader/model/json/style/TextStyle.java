/*
 * Text style read from a Gson element: font family, font size, and horizontal and vertical
 * alignment.
 */
package com.ralvavan.dp.reader.model.json.style;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TextStyle extends Style {

	private String fontFamily;
	private int fontSize;
	private String horizontalAlign;
	private String verticalAlign;

	/*
	 * CONSTRUCTOR
	 */
	public TextStyle(JsonElement styleJson) {
		// With a null element, fontSize stays 0 and the string fields stay null.
		this.fontSize = 0;
		
		if (styleJson != null) {
			// getAsJsonObject throws if the element is not an object. A missing key makes get
			// return null, and the getAs call then throws, so all four keys are required.
			JsonObject styleObject = styleJson.getAsJsonObject();
			
			fontFamily = styleObject.get("fontFamily").getAsString();
			fontSize = styleObject.get("fontSize").getAsInt();
			horizontalAlign = styleObject.get("horizontalAlign").getAsString();
			verticalAlign = styleObject.get("verticalAlign").getAsString();
		}
	}
	/*
	 * END CONSTRUCTOR
	 */

	/*
	 * TOSTRING
	 */
	@Override
	public String toString() {
		String toReturn = "JSONTextStyle" + this.hashCode();
		
		toReturn += "\n\tFont family(" + fontFamily +
				"), Font size(" + fontSize +
				"), horizontal align(" + horizontalAlign +
				"), vertical align(" + verticalAlign + ")";
		
		return toReturn;
	}

	/*
	 * END TOSTRING
	 */

}
