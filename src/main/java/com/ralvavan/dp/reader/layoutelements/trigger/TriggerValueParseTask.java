/*
 * Turns the XML of an action into one flat map of strings for TriggerValueLayoutElement. The XML
 * is wrapped in a root element. For each actionData child of each action element, the value
 * attribute is stored, along with every attribute of its triggerIdentifiedBy children. Entries
 * from all actions share one map, so later ones overwrite earlier ones. The returned list always
 * holds exactly this one map, even after a parse error.
 */
package com.ralvavan.dp.reader.layoutelements.trigger;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.ListLoadTask;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TriggerValueParseTask extends ListLoadTask {

    @Override
    public Object doInBackground() {
        return this.loadList();
    }

    public TriggerValueParseTask(AveGenAction action) {
        super(action);
    }

    @Override
    public List<Map<String, String>> loadList() {
        // This method prepare and compute the ActionList to return

        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

        // A single map serves all nodes. Example: two actionData elements with value "true" then
        // "false" leave "false".
        Map<String, String> action = new HashMap<String, String>();

        // Retrieving actions by parsing the xml data of the action

        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Document type declarations and external entities are not needed here
            try {
                // The feature rejects any DOCTYPE. A parser that lacks it throws
                // ParserConfigurationException, which is ignored so parsing still goes on.
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // the parser does not support this feature
            }
            docBuilderFactory.setExpandEntityReferences(false);
            // XML needs a single root, so the wrapper lets the action XML hold several top-level
            // elements.
            String xmlString = "<root> ".concat(((AveGenAction) _data).getXml()).concat(" </root>");

            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlString));
            Document doc = docBuilder.parse(is);
            // getElementsByTagName matches action elements at any depth below the wrapper, not
            // only direct children.
            NodeList rootElements = doc.getDocumentElement().getElementsByTagName("action");

            for (int i = 0; i < rootElements.getLength(); i++) {
                Node node = rootElements.item(i);

                if (node.getNodeName().equalsIgnoreCase("action")) {
                    NodeList actionElements = node.getChildNodes();

                    // Only direct children are examined, and names are compared ignoring case.
                    for (int j = 0; j < actionElements.getLength(); j++) {
                        Node actionNode = actionElements.item(j);

                        if (actionNode.getNodeName().equalsIgnoreCase("actionData")) {
                            NodeList actionAttributeElements = actionNode.getChildNodes();

                            action.put("value", ((Element) actionNode).getAttribute("value"));

                            for (int k = 0; k < actionAttributeElements.getLength(); k++) {
                                Node actionAttributeNode = actionAttributeElements.item(k);

                                if (actionAttributeNode.getNodeName().equalsIgnoreCase("triggerIdentifiedBy")) {
                                    NamedNodeMap attributes = actionAttributeNode.getAttributes();
                                    for (int l = 0, len = attributes.getLength(); l < len; l++) {
                                        Attr attr = (Attr) attributes.item(l);
                                        // Attribute names become keys as they stand.
                                        // TriggerValueLayoutElement reads typeId, index and name
                                        // from them.
                                        action.put(attr.getNodeName(), attr.getNodeValue());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends parsing. Entries stored before it stay in the map.
            Log.e("LETriggerGenActionParser", "Error when generic action parsed.");
            e.printStackTrace();
        }

        // The map is added even when it is empty, so the listener always gets a list of one map.
        mapList.add(action);

        return mapList;
    }

}
