/*
 * Collects the action descriptions nested inside one XML element into a sorted set, by handing
 * each `action` subtree to a fresh AveActionParser and keeping what it produces. It runs as a SAX
 * handler fed by a parent handler. It also counts how many elements carrying the first seen tag
 * name are still open, so the caller can tell when that enclosing element has fully closed. The
 * results come back through getActions.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The type parameter T is declared but not used by any member shown here. While an action is being
 * parsed, every SAX event goes to the delegate before this class looks at it.
 */
public class ActionsParser<T extends LayoutElementDescription> extends DefaultHandler implements ParentHandler {
    /**
     * The local name of the first element this handler receives. It is set once and never reset.
     */
    private String rootTag;
    private AveActionDescription lastAction;
    /**
     * The number of elements named rootTag that are currently open. Opening one adds one and
     * closing one takes one away, so nested elements with the same name are balanced correctly.
     */
    private int depth = 0;
    private AVEDocument document;
    private AveActionParser actionParser;
    /**
     * A TreeSet orders actions by their natural ordering. An action that compares equal to one
     * already stored is not added.
     */
    private SortedSet<AveActionDescription> actions;
    private AveActionDescription.EventType defaultActionType;
    protected ParentHandler parent;

    public ActionsParser(AVEDocument aveDocument, ParentHandler parent) {
        this.document = aveDocument;
        this.actions = new TreeSet();
        this.parent = parent;
    }

    @Override
    public ParentHandler getParent() {
        return parent;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

        super.startElement(uri, localName, name, attributes);

        // The first startElement call fixes the root name. That same call then falls through and
        // counts as the first depth increment.
        if (rootTag == null) {
            rootTag = localName;
        }

        if (rootTag != null && rootTag.contentEquals(localName)) {
            depth++;
        }

        // An active delegate receives every nested element, including inner `action` elements. A
        // new delegate is only created when none is active.
        if (actionParser != null) {
            actionParser.startElement(uri, localName, name, attributes);
        } else if (localName.contentEquals("action") && actionParser == null) {
            actionParser = new AveActionParser(document);
            // The delegate is linked to this handler's parent, not to this handler itself.
            actionParser.setParent(parent);
            actionParser.startElement(uri, localName, name, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (rootTag.contentEquals(localName)) {
            depth--;
        }

        // When an `action` element ends, the delegate decides whether its own action is complete.
        // If it is, the result is kept when it is not null, and the delegate is dropped so that
        // the next `action` starts a fresh one.
        if (localName.contentEquals("action") && actionParser != null) {
            actionParser.endElement(uri, localName, name);

            if (actionParser.isActionClosed()) {
                lastAction = actionParser.getActionResult();
                if (lastAction != null) {
                    actions.add(lastAction);
                }
                actionParser = null;
            }
            return;
        } else if (localName.contentEquals("actions")) {
            defaultActionType = AveActionDescription.EventType.Click;
        } else if (localName.contentEquals("scrollActions")) {
            defaultActionType = AveActionDescription.EventType.Click;
        }

        // End tags that are not `action` are still forwarded, so the delegate can track the inner
        // elements it opened.
        if (actionParser != null) {
            actionParser.endElement(uri, localName, name);
        }

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        if (actionParser != null) {
            actionParser.characters(ch, start, length);
        }
    }

    /**
     * True only after at least one element has been seen and every root-named element that was
     * opened has closed again.
     */
    public boolean isBalanced() {
        return depth == 0 && rootTag != null;
    }

    /**
     * Returns a new list in the set's sorted order, so changing the list does not affect the
     * stored set.
     */
    public List<AveActionDescription> getActions() {
        return new ArrayList<AveActionDescription>(actions);
    }
}
