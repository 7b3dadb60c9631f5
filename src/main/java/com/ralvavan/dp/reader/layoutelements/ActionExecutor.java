package com.ralvavan.dp.reader.layoutelements;

import android.util.Log;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the parameters of a generic action in the background: each actionData element of the
 * action's XML fragment becomes a map of its attributes, in document order. The list is then
 * handed to the element that runs the action (its ActionListLoadListener), with the action.
 */
public class ActionExecutor extends ListLoadTask<Map<String, String>>
{
    public ActionExecutor(AveGenAction action)
    {
        super(action);
    }

    /**
     * The element the parameters are handed to.
     */
    public void setLayoutElement(ActionListLoadListener<Map<String, String>> element)
    {
        setListener(element);
    }

    public void setCompletionListener(ActionListLoadListener<Map<String, String>> listener)
    {
        setListener(listener);
    }

    public void setLoadListener(ActionListLoadListener<Map<String, String>> listener)
    {
        setListener(listener);
    }

    public void setActionListLoadListener(ActionListLoadListener<Map<String, String>> listener)
    {
        setListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Map<String, String>> loadList()
    {
        List<Map<String, String>> res = new ArrayList<>();
        String xml = ((AveGenAction) _data).getXml();
        if (xml == null)
        {
            return res;
        }

        // The fragment is wrapped in a single root because it may hold several top-level elements.
        String stringXml = "<root> " + xml + " </root>";
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Never resolve external entities.
            builder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource inputSource = new InputSource(new StringReader(stringXml));
            Document document = builder.parse(inputSource);
            NodeList nodeList = document.getDocumentElement().getElementsByTagName("actionData");
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                NamedNodeMap attributes = ((Element) nodeList.item(i)).getAttributes();
                Map<String, String> params = new HashMap<>();
                for (int k = 0; k < attributes.getLength(); k++)
                {
                    Node attribute = attributes.item(k);
                    params.put(attribute.getNodeName(), attribute.getNodeValue());
                }
                res.add(params);
            }
        }
        catch (Exception ex)
        {
            // A malformed fragment gives the entries read so far.
            Log.e("ActionExecutor", "Error when action data parsed.");
            ex.printStackTrace();
        }
        return res;
    }
}
