/*
 * Parses the XML of a generic action into a list of media actions. doInBackground delegates to
 * loadList, which reads the XML from the task's data cast to AveGenAction, wraps it in a synthetic
 * root and parses it with DOM. It then builds one action per "action" element through
 * MediaActionFactory, keyed by the element's name attribute. "callAction" entries also get a call
 * name, and "goTo" entries get pause and scene/slide/state indexes from their actionData children.
 * Any parser error is logged and gives an empty list, and unknown names add nothing.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.ListLoadTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.media.GoToAction;
import com.ralvavan.dp.reader.model.actions.media.MediaAction;
import com.ralvavan.dp.reader.model.actions.media.MediaActionFactory;
import com.ralvavan.dp.reader.model.actions.media.ScriptCallAction;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * AsyncTask for loading actions
 */
public class ActionParseTask extends ListLoadTask
{
    /**
     * C'tor
     */
    public ActionParseTask(AveGenAction action)
    {
        // CALL SUPER
        super(action);
    }

    @Override
    public Object doInBackground()
    {
        // The task's result is the list built by loadList, returned as a plain Object.
        return loadList();
    }

    @Override
    public List<MediaAction> loadList()
    {
        // INITIALIZE LIST
        List<MediaAction> actions = new ArrayList<MediaAction>();

        // PARSE ACTION
        StringBuilder actionIdentifier = new StringBuilder();
        // Reassigned from the factory for each action element, so a value from an earlier
        // iteration never leaks into the next one.
        MediaAction newAction = null;

        // A document may have only one top-level element, so a fragment such as two sibling action
        // elements would not parse alone; wrapping it in a root element makes both children of one
        // document.
        String parsingXML = "<root> ".concat(((AveGenAction) _data).getXml()).concat(" </root>");

        // GET ROOT ELEMENT
        Element rootNode = null;

        // PARSE
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

        try
        {
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

            // PARSE USING BUILDER
            InputSource source = new InputSource();
            source.setCharacterStream(new StringReader(parsingXML));

            // The document element is the synthetic root added above, so every real action sits
            // below it.
            rootNode = docBuilder.parse(source).getDocumentElement();
        }
        catch (ParserConfigurationException e)
        {
            // On any of these failures rootNode stays null, and the check below returns the
            // still-empty list.
            Log.w("LEMotionComposerGenActionParser", "ParserConfigurationException DOM : " + e);
        }
        catch (SAXException e)
        {
            Log.w("LEMotionComposerGenActionParser", "SAXException DOM : " + e);
        }
        catch (IOException e)
        {
            Log.w("LEMotionComposerGenActionParser", "IOException DOM : " + e);
        }

        // NOTHING TO READ IF PARSING FAILED
        if (rootNode == null)
        {
            return actions;
        }

        // Searches all descendants in document order, so action elements nested at any depth under
        // the root are collected.
        NodeList nodeList = rootNode.getElementsByTagName("action");

        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);

            if (node.getNodeName().equalsIgnoreCase("action"))
            {
                // Clears the previous element's name; without this, names from successive elements
                // would run together.
                actionIdentifier.setLength(0);
                actionIdentifier.append(((Element) node).getAttribute("name"));
                newAction = MediaActionFactory.createAction(actionIdentifier.toString());

                if (actionIdentifier.toString().equals("callAction"))
                {
                    // The factory's object for "callAction" is treated as a ScriptCallAction; its
                    // call name comes from the id attribute, and WebActionElement later resolves
                    // linked actions by that name.
                    ScriptCallAction scriptCallAction = (ScriptCallAction) newAction;
                    scriptCallAction.setCallName(((Element) node).getAttribute("id"));
                }
                else if (actionIdentifier.toString().equals("goTo"))
                {
                    // PARSE SUB NODE actionData
                    NodeList actionDataNodeList = ((Element) node).getElementsByTagName("actionData");

                    // Every actionData descendant writes into the same GoToAction, so when several
                    // exist the values of the last one remain.
                    for (int j = 0; j < actionDataNodeList.getLength(); j++)
                    {
                        Node actionDataNode = actionDataNodeList.item(j);
                        if (actionDataNode.getNodeName().equalsIgnoreCase("actionData"))
                        {
                            ((GoToAction) newAction).setAutoPlay(Constants.parseBoolean(((Element) actionDataNode).getAttribute("andPause")));

                            if (((Element) actionDataNode).getAttribute("sceneIndex") != null)
                                ((GoToAction) newAction).setChapter(Constants.parseInt(((Element) actionDataNode).getAttribute(
                                        "sceneIndex")));

                            ((GoToAction) newAction).setPage(Constants.parseInt(((Element) actionDataNode).getAttribute("slideIndex")));
                            ((GoToAction) newAction).setFrame(Constants.parseInt(((Element) actionDataNode).getAttribute("stateIndex")));
                        }
                    }
                }

                // ADD TO LIST (an unknown action name gives no action)
                if (newAction != null)
                    actions.add(newAction);
            }
        }

        // RETURN RESULT
        return actions;
    }
}
