/*
 * Reads a physicsLight element into a DropZoneDescription: its attributes set the scene options,
 * each body becomes a PhysicsBody with its shapes, and each collisionAction becomes an ElementTag
 * with the actions listed under it. Shared state ties the events together: the current body and
 * shape receive the object references, filter counts accumulate until collideWith ends, and the
 * current collision action receives the actions collected by a nested ActionsParser. Each setter
 * takes the attribute named beside it, so code reading the description must use the same pairing.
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

public class LEPhysicsLightParser extends LayoutElementParser {

	private PhysicsBody currentBody;
	private ElementLayout currentShape;
	/**
	 * True once currentShape has been added to currentBody, so a shape is never added twice.
	 */
	private boolean currentShapeAttached;
	/**
	 * Current {@link ElementTag}.
	 */
	private ElementTag currentCollisionAction;

	private ActionsParser<?> actionsParser;

	/**
	 * The collision numbers summed from filter elements since the last collideWith ended.
	 */
	private int pendingCollisionNum = 0;

	/**
	 * Constructor with {@link AVEDocument}
	 */
	public LEPhysicsLightParser(AVEDocument document) {
		super(document);
	}

	@Override
	public LayoutElementDescription createDescription() {
		return getPhysicsLightDescription();
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (actionsParser != null) {
			actionsParser.startElement(uri, localName, qName, attributes);
		} else {
			if (localName.contentEquals("physicsLight")) {

				((DropZoneDescription) description).setRepeatable(Constants.parseBoolean(attributes.getValue("debug"), false) || ReaderConfig.experimentalFeatures);
				((DropZoneDescription) description).setScale(Constants.parseFloat(attributes.getValue("gravity")));
				((DropZoneDescription) description).setShuffle(Constants.parseBoolean(attributes.getValue("accelerometer"), false));
				((DropZoneDescription) description).setId(attributes.getValue("id"));

			} else if (localName.contentEquals("body")) {

				currentBody = new PhysicsBody();
				currentBody.setBodyName(attributes.getValue("name"));
				// Both flags come from the same "enable" attribute and default to true.
				currentBody.setBullet(Constants.parseBoolean(attributes.getValue("enable"), true));
				currentBody.setDynamic(Constants.parseBoolean(attributes.getValue("enable"), true));
				currentBody.setSensor(Constants.parseBoolean(attributes.getValue("isDragable"), false));
				currentBody.setFixed(Constants.parseBoolean(attributes.getValue("isDropable"), false));
				currentBody.setVisible(Constants.parseBoolean(attributes.getValue("isStatic"), false));
				currentBody.setAwake(Constants.parseBoolean(attributes.getValue("isBullet"), false));
				currentBody.setGravityEnabled(Constants.parseBoolean(attributes.getValue("fixedRotation"), false));
				currentBody.setFriction(Constants.parseFloat(attributes.getValue("gravityScale")));
				currentBody.setRestitution(Constants.parseFloat(attributes.getValue("damping")));
				currentBody.setZIndex(Constants.parseInt(attributes.getValue("collisionNum")));

			} else if (localName.contentEquals("objectReference") && currentBody.getDescription() == null) {

				currentBody.setDescription(attributes.getValue("id"));

			} else if (localName.contentEquals("shapeDef")) {

				// Only this typeId makes a shape; it is unlocked and added to the body at once,
				// while other shapeDef types are ignored.
				if (attributes.getValue("typeId").equals("local.shapeSimpleDef")) {
					currentShape = new ElementLayout();
					currentShape.setAlignmentCode(Constants.parseInt(attributes.getValue("typeShape")));
					currentShape.setMarginTop(Constants.parseFloat(attributes.getValue("density")));
					currentShape.setHeight(Constants.parseFloat(attributes.getValue("elasticity")));
					currentShape.setSpacing(Constants.parseFloat(attributes.getValue("friction")));
					currentShape.setHidden(Constants.parseBoolean(attributes.getValue("isSensor"), false));
					currentShape.setLocked(false);

					currentBody.addElement(currentShape);
					currentShapeAttached = true;
				}

			} else if (localName.contentEquals("shape")) {

				// A plain shape is locked and is added to the body only when its first
				// objectReference arrives.
				currentShape = new ElementLayout();
				currentShape.setAlignmentCode(Constants.parseInt(attributes.getValue("typeShape")));
				currentShape.setMarginTop(Constants.parseFloat(attributes.getValue("density")));
				currentShape.setHeight(Constants.parseFloat(attributes.getValue("elasticity")));
				currentShape.setSpacing(Constants.parseFloat(attributes.getValue("friction")));
				currentShape.setHidden(Constants.parseBoolean(attributes.getValue("isSensor"), false));
				currentShape.setLocked(true);
				currentShapeAttached = false;

			} else if (localName.contentEquals("objectReference") && currentShape.getLabel() == null) {

				// Only the first objectReference sets the label and attaches a shape not yet
				// attached, so a shape is added at most once.
				currentShape.setLabel(attributes.getValue("id"));
				if (!currentShapeAttached) {
					currentBody.addElement(currentShape);
					currentShapeAttached = true;
				}

			} else if (localName.contentEquals("collisionAction")) {
				
				currentCollisionAction = new ElementTag();
				currentCollisionAction.setTitle(attributes.getValue("collisionActionName"));
				currentCollisionAction.setIcon(attributes.getValue("typeCollision"));
				// bodyA and bodyB are stored as the tag's key and value.
				currentCollisionAction.setKey(attributes.getValue("bodyA"));
				currentCollisionAction.setValue(attributes.getValue("bodyB"));
				
				((DropZoneDescription) description).addZone(currentCollisionAction);
			} else if (localName.contentEquals("actions")) {
				if (actionsParser == null) {
					actionsParser = new ActionsParser<>(document, this);
					actionsParser.startElement(uri, localName, qName, attributes);
				}
			} else if (localName.contains("filter")) {
				// Any element whose name contains "filter" adds its collisionNumFilter, so filters
				// of 2 and 4 give 6.
				pendingCollisionNum += Constants.parseInt(attributes.getValue("collisionNumFilter"));
			}

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// body and collideWith ends are handled even while an actions sub-parser is active,
		// because they are checked before it.
		if (localName.contentEquals("body")) {
			
			((DropZoneDescription) description).addItem(currentBody);
			
		} else if (localName.contentEquals("collideWith")) {
			// With no filters, or filters that add up to zero, the layer becomes 1; the sum is
			// then reset for the next collideWith.
			if (pendingCollisionNum == 0)
				pendingCollisionNum = 1;
			currentBody.setLayer(pendingCollisionNum);
			pendingCollisionNum = 0;
		} else if (localName.contentEquals("actions") && actionsParser != null) {
			actionsParser.endElement(uri, localName, qName);

			// The actions are attached to the most recent collisionAction only when the sub-parser
			// is balanced; both are then cleared, so the next actions list needs a new
			// collisionAction.
			if (actionsParser.isBalanced()) {
				((DropZoneDescription) description).addZoneActions(currentCollisionAction, actionsParser.getActions());
				actionsParser = null;
				currentCollisionAction = null;
			}
		} else {
			if (actionsParser != null) {
				actionsParser.endElement(uri, localName, qName);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (actionsParser != null) {
			actionsParser.characters(ch, start, length);
		}
	}

	/**
	 * Return the physicsLight description linked with this parser.
	 * 
	 * @return the {@link DropZoneDescription} linked with this parser
	 */
	public DropZoneDescription getPhysicsLightDescription() {
		// Created once, on first request, and stamped with the document's current page.
		if (description == null) {
			description = new DropZoneDescription();
			((DropZoneDescription) description).setPage(document.getCurrentPage());
		}
		return ((DropZoneDescription) description);
	}

}
