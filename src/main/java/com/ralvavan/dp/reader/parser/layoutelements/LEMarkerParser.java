/*
 * Reads a marker element into an ActionListElementDescription: the title, colour and hint come
 * from its attributes, and a name attribute also creates an Anchor of type SublayoutMarker.
 * Actions reported through addAction are routed to the action list or the hide-action list,
 * depending on whether activateActions or deactivateActions opened most recently.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActionListElementDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser of the marker layout elements
 */
public class LEMarkerParser extends LayoutElementParser {

    /**
     * Picks the list that incoming actions join. It is true after activateActions and false after
     * deactivateActions. Actions seen before either element go to addHideAction.
     */
    private boolean inActivateActions = false;
    /**
     * Anchor built from the marker's name attribute. It stays null when the element has no name,
     * so getMarker can return null.
     */
    private Anchor marker = null;

    @Override
    public LayoutElementDescription createDescription() {
        return getMarkerDescription();
    }

    public LEMarkerParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    /**
     * Creates the description lazily on the first call and stamps it with the current page. Later
     * calls return the same instance.
     */
    public ActionListElementDescription getMarkerDescription() {
        if (description == null) {
            description = new ActionListElementDescription();
            ((ActionListElementDescription) description).setPage(document.getCurrentPage());
        }

        return (ActionListElementDescription) description;
    }

    @Override
    public boolean isDelegating() {
        return false;
    }

    @Override
    protected void addAction(AveActionDescription actionDescription) {
        // Reads the flag when the action arrives. Closing activateActions does not reset it, so
        // later actions keep going to addAction until a deactivateActions element opens.
        if (inActivateActions) {
            ((ActionListElementDescription) description).addAction(actionDescription);
        } else {
            ((ActionListElementDescription) description).addHideAction(actionDescription);
        }
    }

    public Anchor getMarker() {
        return marker;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Unlike the map parser, these branches have no actionParser guard, so they run for every
        // element name that matches.
        if (localName.contentEquals("marker")) {
            String channelId = attributes.getValue("channelId");
            // A missing or empty channelId falls back to the fixed title ChannelDefault.
            if (TextUtils.isEmpty(channelId)) {
                ((ActionListElementDescription) description).setTitle("ChannelDefault");
            } else {
                ((ActionListElementDescription) description).setTitle(channelId);
            }

            String backColor = "";
            // A non-empty color wins. Otherwise backgroundColor is used, even when it is also
            // absent; backColor is then null and no colour is set. For example, color="" with
            // backgroundColor present uses backgroundColor.
            if (TextUtils.isEmpty(attributes.getValue("color"))) {
                backColor = attributes.getValue("backgroundColor");
            } else {
                backColor = attributes.getValue("color");
            }

            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a
            // value that is still malformed after normalizeColor stops the parse.
            if (backColor != null) {
                ((ActionListElementDescription) description)
                        .setColor3(Color.parseColor(Constants.normalizeColor(backColor)));
            }

            if (attributes.getValue("name") != null) {
                marker = new Anchor(attributes.getValue("name"));
                marker.setType(Anchor.AnchorType.SublayoutMarker);
                // The frame is read after super.startElement has run for this element, so the
                // anchor gets the absolute frame as it stands at that moment.
                marker.setRect(((ActionListElementDescription) description).getAbsoluteFrame());
                ((ActionListElementDescription) description).setHint(attributes.getValue("name"));
            }
        } else if (localName.contentEquals("activateActions")) {
            inActivateActions = true;
        } else if (localName.contentEquals("deactivateActions")) {
            inActivateActions = false;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
    }
}
