/*
 * Turns a transition element and its type child into a DocumentSettings object that
 * MagDocumentParser sets as a page's animator. The settings are filled entirely in parseStart;
 * parseEnd and parseCharacters leave them unchanged.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentSettings;

import org.xml.sax.Attributes;

public class PageTransitionParser {
	
	private static String TAG = "AVEPageTransitionParser";
	private DocumentSettings transition; 

	public PageTransitionParser() {
		this.transition = new DocumentSettings();
	}

	public DocumentSettings getTransition() {
		return transition;
	}

	public void parseStart(String uri, String localName, String qName, Attributes attributes) {
		
		// Only attributes that are present overwrite the defaults of the new DocumentSettings;
		// duration goes to the flip ratio and id to the name.
		if (transition != null && localName.equalsIgnoreCase("transition")) { 
			if (attributes.getValue("duration") != null) {
				transition.setFlipRatio(Constants.parseFloat(attributes.getValue("duration"))); 
			}
			if (attributes.getValue("id") != null) {
				transition.setName(attributes.getValue("id")); 
			}			
		} else if (transition != null && localName.equalsIgnoreCase("type")) { // Parallax or Fade
			// On the type element, useFade, parallaxType, parallaxAmplitude and typeId fill auto
			// play, border style, border width and transition type, in that order.
			if (attributes.getValue("useFade") != null) {
				transition.setAutoPlay(Constants.parseBoolean(attributes.getValue("useFade"))); 
			}	
			if (attributes.getValue("parallaxType") != null) {
				transition.setBorderStyle(DocumentSettings.BorderStyle.fromValue(Constants.parseInt(attributes.getValue("parallaxType")))); 
			}
			if (attributes.getValue("parallaxAmplitude") != null) {
				transition.setBorderWidth(Constants.parseFloat(attributes.getValue("parallaxAmplitude"))); 
			}
			if (attributes.getValue("typeId") != null) {
				transition.setTransition(DocumentSettings.TransitionType.fromValue(attributes.getValue("typeId")));
			}				
		}
	}	
	
	/**
	 * Finalizes the parsing of the transition tag.
	 */
	public void parseEnd(String uri, String localName, String qName) {		
	}
	
	/**
	 * Parsing the inline data
	 */
	public void parseCharacters(char[] ch, int start, int length) {	
	}	
}
