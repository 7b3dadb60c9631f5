/*
 * Builds a DropZoneDescription for a simpleMaze2 element, whose cursor and actionZone children
 * each become a PhysicsBody with one ElementLayout attached. Each actionZone also gets an
 * ElementTag action, registered on the description at once. An actions section read by an
 * ActionsParser is later attached to the latest such tag. currentZone, currentCursorStyle and
 * currentAction hold the body, layout and tag being built, and while an ActionsParser exists it
 * receives every start and character event.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.DropZoneDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.ElementLayout;
import com.ralvavan.dp.reader.model.layoutelements.physics.ElementTag;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.parser.ActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEDragNDropParser extends LayoutElementParser
{
    
    /**
     * Body of the most recent cursor or actionZone; it is not cleared after being added, so later
     * objectReference elements still reach it.
     */
    private PhysicsBody currentZone;
    private ElementLayout currentCursorStyle;
    /**
     * Tag of the most recent actionZone; cleared once its actions are attached.
     */
    private ElementTag currentAction;
    
    /**
     * Non-null while an actions section is open.
     */
    private ActionsParser<?> actionsParser;
    
    @Override
    public LayoutElementDescription createDescription()
    {
        return getDragNDrop();
    }
    
    public LEDragNDropParser(AVEDocument doc)
    {
        super(doc);
        
    }
    
    /**
     * Created on first call on the current page; later calls return the same instance.
     */
    public DropZoneDescription getDragNDrop()
    {
        if (this.description == null)
        {
            this.description = new DropZoneDescription();
            ((DropZoneDescription) this.description).setPage(this.document.getCurrentPage());
        }
        
        return ((DropZoneDescription) this.description);
    }
    
    @Override
    public boolean isDelegating()
    {
        return false;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        // Starts inside an actions section are all forwarded, so cursor or actionZone elements
        // nested there create no bodies.
        if (this.actionsParser != null)
        {
            this.actionsParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.contentEquals("simpleMaze2"))
        {
            ((DropZoneDescription) this.description).setEnabled(true);
            ((DropZoneDescription) this.description).setRequired(true);
            ((DropZoneDescription) this.description).setScale(0.0f);
            ((DropZoneDescription) this.description).setShuffle(false);
            ((DropZoneDescription) this.description).setId(attributes.getValue("id"));
            ((DropZoneDescription) this.description).setBackgroundColor(attributes.getValue("backgroundColor"));
            // The null check is needed because Float.parseFloat throws NullPointerException on
            // null; a present non-numeric value still throws NumberFormatException. The parsed
            // startBounceSize is stored as the opacity.
            if (attributes.getValue("startBounceSize") != null)
                ((DropZoneDescription) this.description).setOpacity(Float.parseFloat(attributes.getValue("startBounceSize")));
        }
        else if (localName.contentEquals("cursor"))
        {
            // The cursor body is a dynamic, non-fixed sensor that is not drawn, with gravity off
            // and friction 1; its awake flag comes from isBullet, default false.
            this.currentZone = new PhysicsBody();
            this.currentZone.setBodyName("cursor");
            this.currentZone.setBullet(true);
            this.currentZone.setDynamic(true);
            this.currentZone.setSensor(true);
            this.currentZone.setFixed(false);
            this.currentZone.setVisible(false);
            this.currentZone.setAwake(Constants.parseBoolean(attributes.getValue("isBullet"), false));
            this.currentZone.setGravityEnabled(false);
            this.currentZone.setFriction(1.0f);
            
            // The layout uses alignment code 2 with zero margin, height and spacing, and stays
            // shown and unlocked.
            this.currentCursorStyle = new ElementLayout();
            this.currentCursorStyle.setAlignmentCode(2);
            this.currentCursorStyle.setMarginTop(0.0f);
            this.currentCursorStyle.setHeight(0.0f);
            this.currentCursorStyle.setSpacing(0.0f);
            this.currentCursorStyle.setHidden(false);
            this.currentCursorStyle.setLocked(false);
            
            this.currentZone.addElement(this.currentCursorStyle);
        }
        else if (localName.contentEquals("actionZone"))
        {
            // Unlike the cursor, a zone body is visible, not a sensor and starts asleep, and its
            // layout is hidden.
            this.currentZone = new PhysicsBody();
            
            this.currentZone.setBodyName("zone");
            this.currentZone.setBullet(true);
            this.currentZone.setDynamic(true);
            this.currentZone.setSensor(false);
            this.currentZone.setFixed(false);
            this.currentZone.setVisible(true);
            this.currentZone.setAwake(false);
            
            this.currentCursorStyle = new ElementLayout();
            this.currentCursorStyle.setAlignmentCode(2);
            this.currentCursorStyle.setMarginTop(0.0f);
            this.currentCursorStyle.setHeight(0.0f);
            this.currentCursorStyle.setSpacing(0.0f);
            this.currentCursorStyle.setHidden(true);
            this.currentCursorStyle.setLocked(false);
            
            this.currentZone.addElement(this.currentCursorStyle);
            
            // Action linking the cursor body to this zone; mode 0 fires on contact
            this.currentAction = new ElementTag();
            // The body name was just set to zone, so every action title reads Action n°zone.
            this.currentAction.setTitle("Action n\u00b0" + this.currentZone.getBodyName());
            // A mode value that Constants.parseFloat reads as 0 gives contact, and any other value
            // gives TouchUpInside.
            if (Constants.parseFloat(attributes.getValue("mode")) == 0f)
                this.currentAction.setIcon("contact");
            else
                this.currentAction.setIcon("TouchUpInside");
            
            // The tag is registered before its actions are known; addZoneActions later links them
            // to this same tag object.
            this.currentAction.setKey("cursor");
            this.currentAction.setValue("zone");
            ((DropZoneDescription) this.description).addZone(this.currentAction);
        }
        else if (localName.contentEquals("objectReference") && this.currentZone.getDescription() == null)
        {
            // Only the first objectReference for a body sets its description. A cursor or
            // actionZone must have opened before it, since currentZone is dereferenced.
            this.currentZone.setDescription(attributes.getValue("id"));
        }
        else if (localName.contentEquals("actions"))
        {
            // The start is forwarded to the new sub-parser, so its balance count includes the
            // opening actions element.
            if (this.actionsParser == null)
            {
                this.actionsParser = new ActionsParser<>(this.document, this);
                this.actionsParser.startElement(uri, localName, qName, attributes);
            }
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // The base class sees each close before the handling below.
        super.endElement(uri, localName, qName);
        
        // Both kinds of body are added when their element closes, after any objectReference
        // children have set the description.
        if (localName.contentEquals("cursor"))
        {
            ((DropZoneDescription) this.description).addItem(this.currentZone);
        }
        else if (localName.contentEquals("actionZone"))
        {
            ((DropZoneDescription) this.description).addItem(this.currentZone);
        }
        else if (localName.contentEquals("actions") && this.actionsParser != null)
        {
            this.actionsParser.endElement(uri, localName, qName);
            // A nested actions close leaves the parser unbalanced, so only the outermost close
            // attaches the actions to the current tag and ends the section.
            if (this.actionsParser.isBalanced())
            {
                ((DropZoneDescription) this.description).addZoneActions(this.currentAction, this.actionsParser.getActions());
                this.actionsParser = null;
                this.currentAction = null;
            }
        }
        else if (this.actionsParser != null)
        {
            // Other closes inside the section are forwarded so the sub-parser stays in step with
            // the element nesting.
            this.actionsParser.endElement(uri, localName, qName);
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        if (this.actionsParser != null)
            this.actionsParser.characters(ch, start, length);
    }
    
}
