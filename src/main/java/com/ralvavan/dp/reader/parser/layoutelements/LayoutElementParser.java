/*
 * Base SAX handler that turns one layout element and its nested tags into a description object
 * supplied by the subclass. The first start tag gives the common attributes (frame, id, colour,
 * flags, z-order). After that, animation and action tags are handed to a PathAnimationParser or
 * AveActionParser, which receive events until their closing tag, and their results are stored on
 * the description. The actions and scrollActions containers set the event type given to actions
 * closed inside them, and depth decides when finished turns true.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.ShapeAttributes;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.AveActionParser;
import com.ralvavan.dp.reader.parser.DocumentParser;
import com.ralvavan.dp.reader.parser.ParentHandler;
import com.ralvavan.dp.reader.parser.PathAnimationParser;
import com.ralvavan.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class LayoutElementParser<T extends LayoutElementDescription> extends DefaultHandler implements ParentHandler
{
    /**
     * Null until the first start tag is read. It is never cleared, so common attributes are read
     * only once per parser, even if depth returns to zero.
     */
    private String rootTag;
    protected ParentHandler parent;
    protected T description;
    private boolean finished;
    /**
     * Number of open tags since the element began: 1 inside the element's own tag, 2 inside one of
     * its direct children.
     */
    protected int depth;

    protected AVEDocument document;

    /**
     * Raw x, y, width and height from the first tag. The description receives a clone, so the two
     * are separate objects.
     */
    private Constants.Rect boundingRect;

    protected AveActionParser actionParser;

    protected PathAnimationParser animationParser;

    /**
     * Event type stamped on each action when its parser closes. It is Click by default and outside
     * any container tag.
     */
    protected AveActionDescription.EventType actionType;

    public LayoutElementParser(AVEDocument document)
    {
        this.document = document;
        rootTag = null;
        finished = false;
        depth = 0;
        actionType = AveActionDescription.EventType.Click;

        // This runs before any subclass field initializers, and its return value is discarded.
        // Implementations must therefore assign description themselves and can't rely on their own
        // fields.
        createDescription();
    }

    public abstract T createDescription();

    public ParentHandler root()
    {
        ParentHandler a = this;

        while( a.getParent() != null) {
            a = a.getParent();
        }

        return a;
    }

    @Override
    public ParentHandler getParent()
    {
        return parent;
    }

    public void setParent(ParentHandler parent)
    {
        this.parent = parent;
    }

    public abstract boolean isDelegating();


    /**
     * Because depth is incremented before handling, 2 means the current tag is a direct child of
     * the element's own tag.
     */
    protected boolean isAtDepthTwo()
    {
        return depth == 2;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        super.startElement(uri, localName, qName, attributes);

        if (depth == 0) {
            // new element
            finished = false;
        }

        depth++;

        if (!isDelegating()) {
            // Open animation and action parsers take precedence, so tags nested inside them are
            // not read as this element's own.
            if (animationParser != null) {
                animationParser.startElement(uri, localName, qName, attributes);
            } else if (actionParser != null) {
                actionParser.startElement(uri, localName, qName, attributes);
            } else {
                if (rootTag == null) {
                    float x = Constants.parseFloat(attributes.getValue("x"));
                    float y = Constants.parseFloat(attributes.getValue("y"));
                    float w = Constants.parseFloat(attributes.getValue("width"));
                    float h = Constants.parseFloat(attributes.getValue("height"));

                    boundingRect = new Constants.Rect(x, y, w, h);

                    // on définit sa taille réelle à sa création à la position de son layout
                    description.setFrame((Constants.Rect) boundingRect.clone(), getParentSize());

                    description.setIdentifier(attributes.getValue("id"));

                    description.setSelected(Constants.parseBoolean(attributes.getValue("keepPagePreview"), false));

                    String backgroundColor = attributes.getValue("backgroundColor");
                    if(!TextUtils.isEmpty(backgroundColor)) {
                        description.setColorFromHex(backgroundColor);
                    }
                    description.setLabel(attributes.getValue("typeId"));
                    description.setStyleName(attributes.getValue("_displayName"));
                    description.setEnabled(Constants.parseBoolean((attributes.getValue("hidden"))));
                    description.setVisible(Constants.parseBoolean(attributes.getValue("userInteractionEnabled"), true));

                    description.setLocked(Constants.parseBoolean(attributes.getValue("isPersistent")));

                    // statsInfo wins over stat when both are present. If neither is present, null
                    // is passed.
                    String stat = attributes.getValue("statsInfo");
                    if (stat == null) {
                        stat = attributes.getValue("stat");
                    }

                    description.setKind(stat);

                    String groupIds = attributes.getValue("groupIds");
                    if (groupIds != null) {
                        description.addTag(groupIds);
                    }

                    String channel = attributes.getValue("channel");
                    if (!TextUtils.isEmpty(channel)) {
                        // A non-numeric channel makes Integer.parseInt throw NumberFormatException
                        // out of this method.
                        description.setZIndex(Integer.parseInt(channel));
                    }

                    rootTag = localName;
                }

                else if (localName.contentEquals("animation")) {
                    if (animationParser == null) {
                        animationParser = new PathAnimationParser();
                    }

                    animationParser.startElement(uri, localName, qName, attributes);
                } else if (localName.contentEquals("action")) {
                    description.setVisible(Constants.parseBoolean(attributes.getValue("userInteractionEnabled"), true));
                    if (actionParser == null) {
                        // The action parser gets this as its parent and then receives all events
                        // until the action closes.
                        actionParser = new AveActionParser(document);
                        actionParser.setParent(this);
                        actionParser.startElement(uri, localName, qName, attributes);
                    }
                } else if (localName.contentEquals("actions")) {
                    actionType = AveActionDescription.EventType.Click;
                    String id = attributes.getValue("id");
                    // An actions container with id finished marks its actions as FinishedMedia.
                    // Any other id, or none, gives Click.
                    if ((id != null) && id.contentEquals("finished")) {
                        actionType = AveActionDescription.EventType.FinishedMedia;
                    }
                } else if (localName.contentEquals("scrollActions")) {
                    actionType = AveActionDescription.EventType.Scroll;
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The decrement comes first, so closing the element's own tag (depth 1 → 0) sets finished
        // during the same call.
        depth--;
        if (depth == 0) {
            finished = true;
        }

        if (!isDelegating()) {
            if (localName.contentEquals("animation") && (animationParser != null)) {
                animationParser.endElement(uri, localName, qName);
                ShapeAttributes animation = animationParser.getAnimation();
                description.setBehavior(animation);
                // Clearing the parser returns later events to this class.
                animationParser = null;
            } else if (localName.contentEquals("action") && (actionParser != null)) { // end of action...
                actionParser.endElement(uri, localName, qName);

                // The action parser may see several nested action end tags. Only once it reports
                // closed is its result taken, stamped with the current actionType and added.
                if (actionParser.isActionClosed()) {
                    AveActionDescription actionDescription = actionParser.getActionResult();
                    actionDescription.setEventType(actionType);
                    addAction(actionDescription);
                    actionParser = null;
                }
            } else if (animationParser != null) {
                animationParser.endElement(uri, localName, qName);
            } else if (actionParser != null) {
                actionParser.endElement(uri, localName, qName);
            } else if (localName.contentEquals("actions")) {
                // Leaving a container restores Click, so actions after it are not tagged with the
                // container's type.
                actionType = AveActionDescription.EventType.Click;
            } else if (localName.contentEquals("scrollActions")) {
                actionType = AveActionDescription.EventType.Click;
            }
        }

        super.endElement(uri, localName, qName);
    }

    protected void addAction(AveActionDescription actionDescription) {
        description.addAction(actionDescription);
    }


    /**
     * Returns the page size of a DocumentParser or LESubLayoutParser parent. For a parent that is
     * another element parser, it uses the page of the top of the parent chain, cast to
     * DocumentParser. Otherwise it returns null.
     */
    protected Constants.Size getParentSize() {
        Constants.Size s = null;

        if(parent instanceof DocumentParser) {
            s = ((DocumentParser)parent).getPage().getSize();
        }
        else if(parent instanceof LESubLayoutParser) {
            s = ((LESubLayoutParser)parent).getPage().getSize();
        }
        else if(parent instanceof LayoutElementParser) {
            s = ((DocumentParser)root()).getPage().getSize();
        }

        return s;
    }

    public Constants.Rect getRect() {
        return this.boundingRect;
    }


    public boolean isFinished()
    {
        return finished;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Text is forwarded only to an open action parser, never to the animation parser.
        if( this.actionParser != null ) {
            actionParser.characters(ch, start, length);
        }
    }




    /**
     * Crée le {@link FileSource} en résolvant le chemin du fichier
     */
    protected FileSource createFileSource(Attributes attributes)
    {
        FileSource fileSource = new FileSource();

        fileSource.setRelativePath(attributes.getValue("path"));
        // Without a dataprovider attribute the source is typed File.
        if (attributes.getValue("dataprovider") != null)
        {
            int dataProvider = -1;
            String dataProviderStr = attributes.getValue("dataprovider");
            // A numeric value is used as the code directly. The names FILE, URL and MEDIALIST map
            // to their codes, so dataprovider=URL ends with 853. An unrecognised name leaves -1
            // for fromValue.
            if (StringUtils.isNumeric(dataProviderStr))
            {
                dataProvider = Constants.parseInt(dataProviderStr);
            }
            // named providers map to their numeric codes
            if (dataProvider == -1)
            {
                if (attributes.getValue("dataprovider").contentEquals("FILE"))
                {
                    dataProvider = 851;
                }
                else if (attributes.getValue("dataprovider").contentEquals("URL"))
                {
                    dataProvider = 853;
                }
                else if (attributes.getValue("dataprovider").contentEquals("MEDIALIST"))
                {
                    dataProvider = 852;
                }
            }

            fileSource.setType(Constants.FileSourceType.fromValue(dataProvider));
        }
        else
        {
            fileSource.setType(Constants.FileSourceType.File);
        }

        // Resolution uses the type and relative path set above. When the document can't resolve
        // them, the method returns null, so callers must check for it.
        String absolutePath = document.getPathForFileSource(fileSource);

        if (absolutePath == null)
        {
            fileSource = null;
        }
        else
        {
            fileSource.setAbsolutePath(absolutePath);
        }

        return fileSource;
    }
}
