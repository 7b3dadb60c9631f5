/*
 * Style holding a spread's background colour, printed by toString after an identity-hash header.
 */
package com.ralvavan.dp.reader.model.json.style;

public class SpreadStyle extends Style{
	private String backgroundColor;
	
	/*
	 * TOSTRING
	 */
	@Override
	public String toString(){
		String toReturn = "JSONSpreadStyle"+this.hashCode();
		
		toReturn += "\n\tBackground color("+backgroundColor+")";
		
		return toReturn;
	}
	/*
	 * END TOSTRING
	 */
	
}
