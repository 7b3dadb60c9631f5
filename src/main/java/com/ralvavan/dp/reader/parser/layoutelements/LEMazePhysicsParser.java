/*
 * Turns a mazePhysics element into a DropZoneDescription flagged as a maze. Each cursor, wall and
 * zone becomes a PhysicsBody that is added on its end tag. Shapes become ElementLayout entries
 * whose margin, height and spacing carry the body's density, elasticity and friction. Collision
 * and touch action elements become ElementTag zones. Action lists under contactActions or actions
 * are handed to a nested ActionsParser; once it reports balanced, its actions are attached to the
 * current ElementTag. The start and end handlers share currentObject, currentShape and the physics
 * values, so bodies must open before their shapes, references and actions.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.engine.ReaderConfig;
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

/**
 * Maze physics parser.
 * 
 */
public class LEMazePhysicsParser extends LayoutElementParser {

    /**
     * Body built between a cursor, wall or zone start tag and its end tag. Later objectReference,
     * shapeDef and action elements attach to it, so one of those bodies must have started first.
     */
    private PhysicsBody currentObject;
    private ElementLayout currentShape;
    /**
     * Most recent ElementTag. It is paired with the nested parser's actions when that parser
     * balances, then cleared.
     */
    private ElementTag currentAction;
    /**
     * While non-null, it receives every start event and the character data.
     */
    private ActionsParser<?> nestedParser;
    /**
     * The first zoneShape inside a zone clears this flag and records its type in zoneShapeType,
     * which the closing zone uses for its extra shape. Zone end sets the flag back to true.
     */
    private boolean firstZone = true;
    private DropZoneDescription.HighlightShape zoneShapeType;
    /**
     * Gives walls and zones sequential names "0", "1" and so on. The cursor is named "cursor" and
     * does not advance the counter.
     */
    private int shapeCounter = 0;
    /**
     * Physics values of the current body, copied into each shape made after them. They are zeroed
     * when a cursor, wall or zone ends. Zone start does not read them, so a zone's shapes carry
     * zeros.
     */
    private float density;
    private float elasticity;
    private float friction;
    
    @Override
    public LayoutElementDescription createDescription() {
        return getMazePhysicsDescription();
    }

    public LEMazePhysicsParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    /**
     * Creates the description lazily and stamps it with the current page. Later calls return the
     * same instance.
     */
    public DropZoneDescription getMazePhysicsDescription() {
        if (description == null) {
            description = new DropZoneDescription();
            ((DropZoneDescription) description).setPage(document.getCurrentPage());
        }
        return (DropZoneDescription) description;
    }

    @Override
    public boolean isDelegating() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // An active nested parser takes every start event before any other branch, so, for
        // example, a cursor element inside an actions block is not treated as a body.
        if (nestedParser != null) {
            nestedParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("mazePhysics")) {
            ((DropZoneDescription) description).setMaze(true);
            ((DropZoneDescription) description).setRepeatable(Constants.parseBoolean(attributes.getValue("debug"),
                    false) || ReaderConfig.experimentalFeatures);
            ((DropZoneDescription) description).setScale(0);
            ((DropZoneDescription) description).setShuffle(Constants.parseBoolean(attributes.getValue("accelerometer"),
                    false));            ((DropZoneDescription) description).setId(attributes.getValue("id"));
        } else if (localName.contentEquals("cursor")) {
            currentObject = new PhysicsBody();
            currentObject.setBodyName("cursor");
            currentObject.setBullet(true);
            currentObject.setDynamic(true);
            // When an attribute is absent, isDragable defaults to true and isDropable, isBullet
            // and fixedRotation default to false. They feed setSensor, setFixed, setAwake and
            // setGravityEnabled respectively.
            currentObject.setSensor(Constants.parseBoolean(attributes.getValue("isDragable"),
                    true));
            density = Constants.parseFloat(attributes.getValue("density"), 0);
            elasticity = Constants.parseFloat(attributes.getValue("elasticity"), 0);
            friction = Constants.parseFloat(attributes.getValue("friction"), 0.0f);
            currentObject.setFixed(Constants.parseBoolean(attributes.getValue("isDropable"),
                     false));
            currentObject.setVisible(false);
            // The body's restitution and friction are fixed values. The parsed elasticity and
            // friction reach only the shapes.
            currentObject.setRestitution(0.4f);
            currentObject.setAwake(Constants.parseBoolean(attributes.getValue("isBullet"),
                    false));
            currentObject.setGravityEnabled(Constants.parseBoolean(attributes.getValue("fixedRotation"),
                    false));
            currentObject.setFriction(1);
        } else if (localName.contentEquals("wall")) {
            currentObject = new PhysicsBody();
            // Post-increment: the first wall or zone is named "0" and the counter becomes 1.
            currentObject.setBodyName("" + shapeCounter++);
            density = Constants.parseFloat(attributes.getValue("density"), 0);
            elasticity = Constants.parseFloat(attributes.getValue("elasticity"), 0);
            friction = Constants.parseFloat(attributes.getValue("friction"), 0);
            currentObject.setBullet(true);
            currentObject.setDynamic(true);
            currentObject.setSensor(false);
            currentObject.setFixed(false);
            currentObject.setVisible(true);
            currentObject.setAwake(false);
        } else if (localName.contentEquals("zone")) {
            currentObject = new PhysicsBody();
            currentObject.setBodyName("" + shapeCounter++);
            currentObject.setBullet(true);
            currentObject.setDynamic(true);
            currentObject.setSensor(false);
            currentObject.setFixed(false);
            currentObject.setVisible(true);
            currentObject.setAwake(false);
        } else if (localName.contentEquals("objectReference") && currentObject.getDescription() == null) {
            // The first objectReference after a body starts, while the body has no description,
            // stores its id there. Later ones fall through to the shape-label branch below.
            currentObject.setDescription(attributes.getValue("id"));
        } else if (localName.contentEquals("shapeDef")) {
            String type = attributes.getValue("typeId");
            // Only the two listed typeId values create a shape; any other leaves currentShape as
            // it was. Both kinds are added to the body at once, unlike shape and zoneShape.
            if (type.equals("local.shapeSimpleDef")) {
                currentShape = new ElementLayout();
                currentShape.setAlignment(DropZoneDescription.HighlightShape.fromValue(Constants.parseInt(attributes.getValue("typeShape"))));
                currentShape.setMarginTop(density);
                currentShape.setHeight(elasticity);
                currentShape.setSpacing(friction);
                currentShape.setHidden(Constants.parseBoolean(attributes.getValue("isSensor"),
                        false));
                currentShape.setLocked(false);
                currentObject.addElement(currentShape);
            } else if (type.equals("local.zoneSimpleDef")) {
                currentShape = new ElementLayout();
                currentShape.setAlignment(DropZoneDescription.HighlightShape.fromValue(Constants.parseInt(attributes.getValue("typeShape"))));
                currentShape.setMarginTop(density);
                currentShape.setHeight(elasticity);
                currentShape.setSpacing(friction);
                // A zoneSimpleDef shape is always hidden, whereas a shapeSimpleDef takes isSensor.
                currentShape.setHidden(true);
                currentShape.setLocked(false);
                currentObject.addElement(currentShape);
            }
        } else if (localName.contentEquals("shape")) {
            // Unlike shapeDef, typeShape defaults to 2, the shape is locked, and it is not yet
            // added to the body. The next objectReference that finds it unlabelled adds it.
            currentShape = new ElementLayout();
            currentShape.setAlignment(DropZoneDescription.HighlightShape.fromValue(Constants.parseInt(attributes.getValue("typeShape"),2)));
            currentShape.setMarginTop(density);
            currentShape.setHeight(elasticity);
            currentShape.setSpacing(friction);
            currentShape.setHidden(Constants.parseBoolean(attributes.getValue("isSensor"),
                    false));
            currentShape.setLocked(true);
        } else if (localName.contentEquals("zoneShape")) {
            currentShape = new ElementLayout();
            currentShape.setAlignment(DropZoneDescription.HighlightShape.fromValue(Constants.parseInt(attributes.getValue("typeShape"),2)));
            // Only the first zoneShape since the last zone end records its type. Later ones inside
            // the same zone do not change zoneShapeType.
            if (firstZone) {
                firstZone = false;
                zoneShapeType = currentShape.getAlignment();
            }
            // isSensor defaults to true here, unlike the false default in shape.
            currentShape.setHidden(Constants.parseBoolean(attributes.getValue("isSensor"),
                    true));
            currentShape.setLocked(true);
        } else if (localName.contentEquals("objectReference") && currentShape.getLabel() == null) {
            // Labels the pending shape and adds it to the body. A second objectReference finds the
            // label set and matches no branch, so the same shape is never added twice.
            currentShape.setLabel(attributes.getValue("id"));
            currentObject.addElement(currentShape);
        } else if ((localName.contentEquals("collisionActionList")) || localName.contentEquals("collisionContactAction")) {
            // Registers an ElementTag as a zone with key "cursor" and the current body's name as
            // its value. For example, inside the third wall or zone the value is "2" and the title
            // is "Action n°2". Only the icon differs between the three action kinds.
            currentAction = new ElementTag();
            currentAction.setTitle("Action n°" + currentObject.getBodyName());
            currentAction.setIcon("contact");
            currentAction.setKey("cursor");
            currentAction.setValue(currentObject.getBodyName());
            ((DropZoneDescription) description).addZone(currentAction);
        } else if (localName.contentEquals("collisionEndAction")) {
            currentAction = new ElementTag();
            currentAction.setTitle("Action n°" + currentObject.getBodyName());
            currentAction.setIcon("contactEnd");
            currentAction.setKey("cursor");
            currentAction.setValue(currentObject.getBodyName());
            ((DropZoneDescription) description).addZone(currentAction);
        } else if (localName.contentEquals("touchUpInsideAction")) {
            currentAction = new ElementTag();
            currentAction.setTitle("Action n°" + currentObject.getBodyName());
            currentAction.setIcon("TouchUpInside");
            currentAction.setKey("cursor");
            currentAction.setValue(currentObject.getBodyName());
            ((DropZoneDescription) description).addZone(currentAction);
        } else if (localName.contentEquals("contactActions")) {
            // A nested parser is created only when none is active. The opening element is
            // forwarded so that the nested parser counts it toward its balance.
            if (nestedParser == null) {
                nestedParser = new ActionsParser<>(document, this);
                nestedParser.startElement(uri, localName, qName, attributes);
            }
        } else if (localName.contentEquals("actions")) {
            if (nestedParser == null) {
                nestedParser = new ActionsParser<>(document, this);
                nestedParser.startElement(uri, localName, qName, attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Unlike startElement, the body end tags are tested before the nested parser, so they are
        // never forwarded to it.
        if (localName.contentEquals("cursor")) {
            ((DropZoneDescription) description).addItem(currentObject);
            // The physics values are zeroed so the next body's shapes do not inherit this cursor's
            // values.
            density = 0.0f;
            elasticity = 0.0f;
            friction = 0.0f;
        } else if (localName.contentEquals("wall")) {
            // Adds a closing shape with alignment code 2, labelled with the body's description id,
            // before the wall body itself is added.
            currentShape = new ElementLayout();
            currentShape.setAlignmentCode(2);
            currentShape.setLabel(currentObject.getDescription());
            currentShape.setLocked(true);
            currentObject.addElement(currentShape);
            ((DropZoneDescription) description).addItem(currentObject);
            density = 0.0f;
            elasticity = 0.0f;
            friction = 0.0f;
        } else if (localName.contentEquals("zone")) {
            currentShape = new ElementLayout();
            // Uses the type recorded by the zone's first zoneShape. zoneShapeType is not reset, so
            // a zone without any zoneShape reuses the previous zone's type, or null for the first
            // zone.
            currentShape.setAlignment(zoneShapeType);
            currentShape.setHidden(true);
            currentShape.setLabel(currentObject.getDescription());
            currentShape.setLocked(true);
            currentObject.addElement(currentShape);
            ((DropZoneDescription) description).addItem(currentObject);
            density = 0.0f;
            elasticity = 0.0f;
            friction = 0.0f;
            // Resetting the flag lets the next zone record its own first zoneShape type.
            firstZone = true;
        } else if (localName.contentEquals("contactActions")) {
            // The closing tag is forwarded. Only when the nested parser reports balanced are its
            // actions tied to currentAction and both fields cleared; an inner close that leaves it
            // unbalanced keeps it active.
            if (nestedParser != null) {
                nestedParser.endElement(uri, localName, qName);
                if (nestedParser.isBalanced()) {
                    ((DropZoneDescription) description).addZoneActions(currentAction, nestedParser.getActions());
                    nestedParser = null;
                    currentAction = null;
                }
            }
        } else if (localName.contentEquals("actions")) {
            if (nestedParser != null) {
                nestedParser.endElement(uri, localName, qName);
                if (nestedParser.isBalanced()) {
                    ((DropZoneDescription) description).addZoneActions(currentAction, nestedParser.getActions());
                    nestedParser = null;
                    currentAction = null;
                }
            }
        } else if (nestedParser != null) {
            // All other end tags go to the active nested parser so that its element balance stays
            // correct.
            nestedParser.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Character data reaches this parser's logic only while a nested parser is active.
        if (nestedParser != null) {
            nestedParser.characters(ch, start, length);
        }
    }
}
