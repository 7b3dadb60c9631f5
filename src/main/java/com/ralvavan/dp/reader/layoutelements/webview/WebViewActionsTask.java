/*
 * Background task that parses an XML string of actions, held in the task's _data, and applies each
 * parsed action to a web layout element. doInBackground parses and postExecute applies, so
 * setTarget must be called before the task completes.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.ActionsParser;
import com.ralvavan.dp.reader.parser.ParentHandler;
import com.ralvavan.utils.os.Task;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class WebViewActionsTask extends Task implements ParentHandler {
	
	// the target web view
	private WebViewLayoutElement target;
	
	public WebViewActionsTask(final String antialias) {
		super(antialias);
	}
	
	public void setTarget(final WebViewLayoutElement wve) {
		target = wve;
	}

	@Override
	public Object doInBackground() {
		return parseActions();
	}
	
	

	@SuppressWarnings("unchecked")
  @Override
	public void postExecute(final Object result) {
		applyActions((List<AveActionDescription>)result);
	}



	@Override
	public ParentHandler getParent() {
		return null; // no parent
	}


	/**
	 * Parse the actions from the task data
	 * @return the parsed actions
	 */
	public List<AveActionDescription> parseActions() {
		// ActionsParser gathers the actions; this task is its parent handler, and getParent
		// returning null marks it as the root.
		ActionsParser<?> handler = new ActionsParser<>(null, this);

		// Instanciate a SAX parser on the actions
		ByteArrayInputStream bais;
		SAXParser parser;
		try {
		  bais = new ByteArrayInputStream(((String) _data).getBytes());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// External entities are switched off so the parser does not fetch outside resources
			// named in the XML.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = factory.newSAXParser();
			parser.parse(bais, handler);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return handler.getActions();
	}


	/**
	 * Apply the actions given onto the target
	 * @param actions Actions to apply
	 */
	public void applyActions(final List<AveActionDescription> actions) {

		if(actions != null && actions.size() > 0){
			for(AveActionDescription action : actions){
				if( (action != null) && (action instanceof AveActionDescription)) {
					target.performAction(action);
				}
			}
		}
		// The target is dropped after one pass, so a reused task needs setTarget again.
		target = null;
	}
}
