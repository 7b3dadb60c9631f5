/*
 * Builds a BoxLayoutElement for an embedded web box from SAX events. The root tag supplies clip
 * and frame rectangles and several flags, a url element's text becomes the file source, and
 * richText with span and br children becomes an HTML string stored as target id. scrollableZone
 * elements add scroll regions. An LEImageParser takes over for an image inside alternateImage and
 * an ActionListMapParser for webActions; while either exists, events go to it until it reports
 * finished. richTextState decides which character data is kept.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.os.Build;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.BoxLayoutElement;
import com.ralvavan.dp.reader.parser.ActionListMapParser;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEWebViewParser extends LayoutElementParser {

	/**
	 * Non-null from webActions start until it reports finished; while set, start, end and
	 * character events go to it.
	 */
	private ActionListMapParser webActionsParser;
	/**
	 * Holds "", "urlAction", "richTextAction", "richTextActionInSpan" or "defaultAction";
	 * characters are captured only in urlAction and richTextActionInSpan.
	 */
	private String richTextState;
	private boolean inAlternateImage;
	
	/**
	 * Root element name compared in both handlers; protected and non-final, so a subclass can
	 * assign another name.
	 */
	protected String webViewTag = "webView";
	
	private LEImageParser imageParser;
	
	/**
	 * Shared buffer for url text and rich-text HTML, reset whenever a url or richText element
	 * starts.
	 */
	private StringBuilder textBuilder;
	
	public LEWebViewParser(AVEDocument document) {
		super(document);
		richTextState = "";
		inAlternateImage = false;
		imageParser = null;
		textBuilder = new StringBuilder();
	}
	
	@Override
	public LayoutElementDescription createDescription() {
		return getWebView();
	}
	
	public BoxLayoutElement getWebView() {
		if (description == null) {
			description = new BoxLayoutElement();
			((BoxLayoutElement) description).setPage(document.getCurrentPage());
		}
		return (BoxLayoutElement) description;
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		super.startElement(uri, localName, qName, attributes);
		
		if(null != imageParser){
			imageParser.startElement(uri, localName, qName, attributes);
		} else if (null != webActionsParser) {
			webActionsParser.startElement(uri, localName, qName, attributes);
		} else {
			// Relative coordinates form the clip rectangle and the absolute x, y, width and height
			// form the frame, each read through Constants.parseFloat.
			if (localName.contentEquals(webViewTag)) {
				//html box clip rect
		        float left = Constants.parseFloat(attributes.getValue("relativeX"));
		        float top = Constants.parseFloat(attributes.getValue("relativeY"));
		        float width = Constants.parseFloat(attributes.getValue("relativeWidth"));
		        float height = Constants.parseFloat(attributes.getValue("relativeHeight"));
		        ((BoxLayoutElement) description).setClipRect(new Constants.Rect(left, top, width, height));
		        
		        //html box frame
		        left    = Constants.parseFloat(attributes.getValue("x"));
		        top    = Constants.parseFloat(attributes.getValue("y"));
		        width  = Constants.parseFloat(attributes.getValue("width"));
		        height   = Constants.parseFloat(attributes.getValue("height"));
		        ((BoxLayoutElement) description).setBounds3(new Constants.Rect(left, top, width, height));
		        
		        //html box online
		        ((BoxLayoutElement) description).setScrollable(Constants.parseBoolean(attributes.getValue("online")));
		        ((BoxLayoutElement) description).setClickable(Constants.parseBoolean(attributes.getValue("canScroll"), true));
		        ((BoxLayoutElement) description).setCanScale(Constants.parseBoolean(attributes.getValue("canScale"), true));
		        ((BoxLayoutElement) description).setSelectable(Constants.parseBoolean(attributes.getValue("backgroundTransparent")));
		        //html box locked
		        ((BoxLayoutElement) description).setLocked3(Constants.parseBoolean(attributes.getValue("canScroll"), false) && Constants.parseBoolean(attributes.getValue("hasScrollableZones"), false));
		        
		        // preload is read only on API 19 or newer; on older releases the hidden flag is
		        // not set here.
		        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		        {
			        ((BoxLayoutElement) description).setHidden(Constants.parseBoolean(attributes.getValue("preload" ), false));
		        }
		        
		        // interaction is applied only when present, so an absent attribute leaves
		        // visibility as it was.
		        if(null != attributes.getValue("interaction"))
					((BoxLayoutElement) description).setVisible(Constants.parseBoolean(attributes.getValue("interaction")));
		        
			} else if (localName.contentEquals("fileSource") && isAtDepthTwo()) {
				// The first depth-two fileSource wins; a later one, or one after a url element has
				// created a source, is ignored.
				if(null == ((BoxLayoutElement) description).getFileSource())
					((BoxLayoutElement) description).setFileSource(createFileSource(attributes));
			} else if (localName.contentEquals("url")) {
				// Reuses the existing source if there is one. A Flux-typed source is left alone
				// and the url text is not captured, because richTextState stays unchanged.
				FileSource fileSource;
				fileSource = ((BoxLayoutElement) description).getFileSource();
				if(fileSource == null){
					fileSource = new FileSource();
				}
				if(fileSource.getType() == Constants.FileSourceType.Flux){
					return;
				}

				((BoxLayoutElement) description).setFileSource(fileSource);
				richTextState = "urlAction";
				textBuilder.setLength(0);
				 
			} else if(localName.contentEquals("richText")) {
				richTextState = "richTextAction";
				textBuilder.setLength(0);
			} else if(localName.contentEquals("span") && richTextState.contentEquals("richTextAction")) {
				// Each attribute is written raw as name="value", so a span with style="b" becomes
				// <span style="b"  > before its text.
				textBuilder.append("<span");
				for (int i = 0; i < attributes.getLength(); i++) {
					textBuilder.append(" " + attributes.getLocalName(i) + "=\"" + attributes.getValue(i) + "\" ");
				}
				textBuilder.append(" >");				
				// Only one span level is tracked, and text is captured only inside a span.
				richTextState = "richTextActionInSpan";
			} else if(localName.contentEquals("br") && richTextState.contentEquals("richTextAction")) {
				// br is recorded only between spans, since the state must be richTextAction and
				// not the in-span state.
				textBuilder.append("<br/>");
			} else if (localName.contentEquals("alternateImage")) {
				inAlternateImage = true;
			} else if (localName.contentEquals("image") && inAlternateImage) {									
				// Create image parser if needed
				if (imageParser == null) {
					imageParser = new LEImageParser(document); 
					// The image sub-parser gets this parser's own parent rather than this parser.
					imageParser.setParent(parent);
					imageParser.startElement(uri, localName, qName, attributes);
				}
			} else if (localName.contentEquals("webActions")) {
				if (webActionsParser == null) {
					webActionsParser = new ActionListMapParser(document, this);
					webActionsParser.startElement(uri, localName, qName, attributes);
				}	
			} else if (localName.contentEquals("scrollableZone")) {
				((BoxLayoutElement) description).addScrollRegion(BoxLayoutElement.ScrollRegion.parse(attributes));
			}			
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// The superclass runs first here, before any of the branches below.
		super.endElement(uri, localName, qName);
		
		// The captured text becomes the source path. The scrollable flag, set from the online
		// attribute, picks the kind: URL keeps the text as both paths, while File prefixes the
		// document path, so "page.html" becomes document path, separator, "page.html".
		if(localName.contentEquals("url") && richTextState.contentEquals("urlAction")){
			FileSource fileSource;
			fileSource = ((BoxLayoutElement) description).getFileSource();
			String fileSourceRelativePath = textBuilder.toString();
			String fileSourceAbsolutePath = textBuilder.toString();

			if(((BoxLayoutElement) description).isScrollable()){
				fileSource.setType(Constants.FileSourceType.URL);
			} else {
				fileSource.setType(Constants.FileSourceType.File);
				fileSourceAbsolutePath = this.document.getDocumentPath() + File.separator + fileSourceRelativePath;
			}
			
			fileSource.setRelativePath(fileSourceRelativePath);
			fileSource.setAbsolutePath(fileSourceAbsolutePath);
			// defaultAction stops further text capture until another url or richText starts.
			richTextState = "defaultAction";
		} else if(localName.contentEquals("span") && richTextState.contentEquals("richTextActionInSpan")) {
			textBuilder.append("</span>");
			// Returning to richTextAction lets a following span or br be recorded; when richText
			// closes outside both sub-parsers, the buffer becomes the target id.
			richTextState = "richTextAction";
		} else if (null == imageParser && null == webActionsParser && localName.contentEquals("richText")) {
			 ((BoxLayoutElement) description).setTargetId(textBuilder.toString());
		} else if(null != imageParser) {
			imageParser.endElement(uri, localName, qName);		
			// Delegation ends only when the image parser reports finished.
			if (imageParser.isFinished()) {
				((BoxLayoutElement) description).setImageDescription(imageParser.getImageDescription());
				imageParser = null;
			}
		} else if (localName.contentEquals("webActions") && (null != webActionsParser)) {
			webActionsParser.endElement(uri, localName, qName);
			// The action lists are copied and the parser dropped only once it reports finished;
			// until then later events keep going to it.
			if(webActionsParser.isFinished())
			{
				((BoxLayoutElement) description).putAllActions(webActionsParser.getActionLists());
				webActionsParser = null;
			}
		} else if(null != webActionsParser) {
			// Any other end event inside webActions is forwarded; once none are open, the root's
			// close marks the box selectable when its color alpha is below 5.
			webActionsParser.endElement(uri, localName, qName);
		} else if (localName.contentEquals(webViewTag)) {
			// set selectable on transparent WebViews
			if(Color.alpha(((BoxLayoutElement) description).getColor()) < 5)	
				((BoxLayoutElement) description).setSelectable(true);	
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// The superclass does not receive text here. Text is kept only in the url and in-span
		// states and is also forwarded while webActionsParser is active.
		if(richTextState.contentEquals("urlAction") || richTextState.contentEquals("richTextActionInSpan")){
			textBuilder.append(ch, start, length);
		}
		
		if (null != webActionsParser) {
			webActionsParser.characters(ch, start, length);
		}
	}

}
