/*
 * Parses an action's XML fragment into a list of ParsedAction entries, each holding a delay and an
 * action id; this is the list-loading task that ActionConcentrator runs. The fragment is wrapped
 * in one root element and parsed with DOM, and each actionData child of an action element becomes
 * one entry.
 */
package com.ralvavan.dp.reader.layoutelements.concentrator;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.ListLoadTask;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GenericActionParser extends ListLoadTask
{
    @Override
    public Object doInBackground()
    {
        return loadList();
    }

    public GenericActionParser(AveGenAction action)
    {
        super(action);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ParsedAction> loadList()
    {
        List<ParsedAction> res = new ArrayList<>();

        // Wrapping lets a fragment with several top-level action elements parse as a single
        // document.
        String stringXml = "<root> ";

        stringXml = stringXml.concat(((AveGenAction)_data).getXml());

        stringXml = stringXml.concat(" </root>");

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        StringBuilder strBuilder = new StringBuilder();
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Never resolve external entities.
            builder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    // Any external entity resolves to empty input, so no outside resource is read
                    // during parsing.
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(stringXml));
            Document document = builder.parse(inputSource);
            Element docElement = document.getDocumentElement();

            // getElementsByTagName also returns nested action elements at any depth, not only
            // direct children of the root.
            NodeList nodeList = docElement.getElementsByTagName("action");

            for (int i = 0; i < nodeList.getLength(); i++)
            {
                Node current = nodeList.item(i);
                if (current.getNodeName().equalsIgnoreCase("action"))
                {
                    strBuilder.setLength(0);

                    // The builder starts each action with its name attribute, which becomes the id
                    // when an actionData has no actionId child.
                    strBuilder.append(((Element) current).getAttribute("name"));

                    NodeList current2 = current.getChildNodes();
                    for(int k=0; k<current2.getLength(); k++)
                    {
                        Node node = current2.item(k);

                        if(node.getNodeName().equalsIgnoreCase("actionData"))
                        {
                            Element element = (Element)node;
                            // A missing or non-numeric delay throws here; the catch below ends
                            // parsing but keeps the entries already added.
                            int delay = Integer.parseInt(element.getAttribute("delay"));

                            NodeList lNodeList = node.getChildNodes();
                            for(int j=0; j < lNodeList.getLength(); j++)
                            {
                                Node current22 = lNodeList.item(j);

                                if(current22.getNodeName().equalsIgnoreCase("actionId"))
                                {
                                    // An actionData without actionId reuses whatever the builder
                                    // holds: the action's name, or the id from an earlier
                                    // actionData of the same action.
                                    strBuilder.setLength(0);
                                    strBuilder.append(current22.getFirstChild().getNodeValue());
                                }
                            }
                            res.add(new ParsedAction(delay, strBuilder.toString()));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any parse or lookup failure ends up here and is only logged; the method still
            // returns a list.
            Log.e("LEActionConcentratorGenActionParser", "Error when generic action parsed.");
            ex.printStackTrace();
        }

        // The fallback entry has delay 0 and takes the builder's contents. For example, an action
        // named X with no actionData yields one entry with id X; the builder holds nothing if no
        // action element was reached.
        if (res.isEmpty()) {
            res.add(new ParsedAction(0, strBuilder.toString()));
        }

        return res;
    }

    /**
     * An inner class, so instances are created through a parser instance; delay keeps the parsed
     * value unchanged, which ActionConcentrator reads as seconds.
     */
    public class ParsedAction
    {
        int delay;
        String actionId;

        public ParsedAction(int delay, String actionId)
        {
            this.delay = delay;
            this.actionId = actionId;
        }

        public int getDelay()
        {
            return delay;
        }

        public String getActionId()
        {
            return actionId;
        }
    }
}
