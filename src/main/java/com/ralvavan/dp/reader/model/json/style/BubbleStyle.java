/*
 * Holds a bubble's background colour, background type, text colour and shadow flag, and prints
 * them in toString as labelled, tab-indented lines.
 */
package com.ralvavan.dp.reader.model.json.style;

public class BubbleStyle extends Style {
	private String backgroundColor;
	private String backgroundType;
	private String textColor;
	
	private boolean shadow;
	
	/*
	 * TOSTRING
	 */
	@Override
	public String toString(){
		// The identity hash in the header tells instances apart in logs.
		String toReturn = "JSONBubbleStyle"+this.hashCode();
		toReturn += "\n\tBackground color : " + backgroundColor;
		toReturn += "\n\tBackground type : " + backgroundType;
		toReturn += "\n\tText color : " + textColor;
		toReturn += "\n\tShadow : " + shadow;
		
		return toReturn;
	}
	/*
	 * END TOSTRING
	 */
	
}
