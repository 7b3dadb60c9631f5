/*
 * Reads a reader GUI configuration XML with SAX and writes what it finds into an AVEDocument:
 * browse bars on a layout, menu bars and their items, reader options in a ReflowSettings, link and
 * search highlight styles, a side toolbar slot and a bookmark button placement. Callers construct
 * the parser and then call parse(), which opens the file from assets or through InputStreamFactory
 * and feeds it to this handler. Event handling depends on state kept between callbacks: flags for
 * nested sections, the bar, item or highlighter currently open, and child parsers. While a child
 * parser is active, all start, end and text events are forwarded to it until its element closes.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.DocumentType;
import com.ralvavan.dp.reader.model.HighlightConfig;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.MarkupSettings;
import com.ralvavan.dp.reader.model.MarkupSettings.MarkupType;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.gui.BarButtonStyle;
import com.ralvavan.dp.reader.model.gui.ExtendedBarDescription;
import com.ralvavan.dp.reader.model.gui.ItemPlacement;
import com.ralvavan.dp.reader.model.gui.ItemPlacement.Corner;
import com.ralvavan.dp.reader.model.gui.LayoutSlot;
import com.ralvavan.dp.reader.model.gui.LayoutSlot.Edge;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.PlacementHolder;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.dp.reader.parser.layoutelements.LayoutElementParser;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.framework.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Root SAX handler for the GUI file; child action and layout parsers are given this object as
 * their parent.
 */
public class GuiParser extends DefaultHandler implements ParentHandler
{
    /**
     * Target of every parsed description; setters on it and on its settings receive the results.
     */
    private AVEDocument document;

    /**
     * Collects menuButton, overlay, articleLabel, guidedReading and reflowToPDFZoomed options; one
     * instance is attached to the document in the constructor and again to the document settings
     * when a pdfReader or reflowReader element closes.
     */
    private ReflowSettings guiSettings;

    /**
     * Asset-relative path when fromAssets is true, otherwise a path handed to InputStreamFactory.
     */
    private String fileName;

    private boolean fromAssets;

    private Context context;

    /**
     * Layout that receives the browse bar; set by a layout element with an id, or picked when the
     * first spreadView or stackView appears without one.
     */
    private LayoutDescription layout;

    /**
     * Non-null only between an action start tag and its end tag; while set it receives every
     * event.
     */
    private AveActionParser actionParser;

    /**
     * Non-null only between an actions start tag and its end tag; while set it receives every
     * event that layoutParser does not.
     */
    private ActionsParser actionsParser;

    /**
     * Bar position codes: positionTop maps to bar position 1, positionBottom to 0, and
     * positionDefault means no toolbar element has been seen yet.
     */
    private final int positionTop = 0;

    private final int positionBottom = 1;

    private final int positionDefault = 2;

    /**
     * Copied into each bar created inside a toolbar element and reset to false when that toolbar
     * closes.
     */
    private boolean toolbarVisible = false;

    /**
     * Copied into each bar created inside a toolbar element and reset to true when that toolbar
     * closes.
     */
    private boolean toolbarEnabled = false;

    /**
     * Set by topToolbar or bottomToolbar and never reset, so a bar declared after a toolbar closes
     * keeps the last position seen.
     */
    private int barPosition = positionDefault;

    /**
     * Bar that item elements are added to; set by menuBar or spreadScreenMenuBar and cleared when
     * they close.
     */
    private MenuBarDescription menuBar = null;

    /**
     * Open spreadView bar; spreadScreenView elements are applied to it only while it is non-null.
     */
    private ExtendedBarDescription spreadView = null;

    /**
     * Open spreadScreenView style; spreadScreenMenuBar is read only while it is non-null.
     */
    private BarButtonStyle spreadScreenView = null;

    /**
     * Open item; action, actions and spreadScreenView elements attach to it while it is non-null.
     */
    private MenuBarItemDescription menuItem = null;

    /**
     * Non-null only between linkHighlighter tags; style, highlight and underline elements fill it.
     */
    private MarkupSettings linkHighlighter = null;

    /**
     * Non-null only between searcher tags; highlight elements fill it.
     */
    private HighlightConfig searcher = null;

    /**
     * Last style built; when linkHighlighter and searcher are both open, the same object is given
     * to both.
     */
    private HighlightStyle highlight;

    /**
     * Collects layout element descriptions from the content section and is stored on the document
     * when sideToolbar closes.
     */
    private LayoutSlot sideToolbar = null;

    /**
     * Active layout element parser inside a side toolbar content section; it has first claim on
     * every event.
     */
    private LayoutElementParser<? extends LayoutElementDescription> layoutParser = null;

    /**
     * Nesting flags for the toolbars, sideToolbar, content path; content elements become layout
     * parsers only when all apply in order.
     */
    private boolean inToolbars = false;

    private boolean inSideToolbar = false;

    private boolean inContent = false;

    /**
     * Created by a bookmark inside bookmarkNote and stored on the document when bookmarkNote
     * closes.
     */
    private PlacementHolder bookmark = null;

    /**
     * Placement read from quickActionButton; moved into the bookmark when the bookmark closes.
     */
    private ItemPlacement quickActionButton = null;

    /**
     * Nesting flags for the bookmarkNote, bookmark, quickActionButton path.
     */
    private boolean inBookmarkNote = false;

    private boolean inBookmark = false;

    /**
     * Create an instance of this parser
     * 
     * @param context : Context needed to load image in asset directory
     * @param document
     * @param filePath
     * @param fromAssets
     */
    public GuiParser(Context context, AVEDocument document, String filePath, boolean fromAssets)
    {
        super();
        this.context = context;
        this.fromAssets = fromAssets;
        this.document = document;
        this.fileName = filePath;
        this.guiSettings = new ReflowSettings();

        // Attaching the settings here means the document holds them even if parsing fails or no
        // reader element closes.
        this.document.setReflowSettings(this.guiSettings);
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.parser.ParentHandler#getParent()
     */
    @Override
    public ParentHandler getParent()
    {
        // Returns null because this handler is the top of the parent chain.
        return null;
    }

    private String resolvePath(String filename)
    {
        String result = filename;
        if (result != null && !result.startsWith("file:///android_asset"))
            result = document.getDocumentPath() + File.separator + filename;

        return result;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, name, attributes);

        // Child parsers are checked first so that tags nested in an action, actions or layout
        // element are never read as GUI tags here.
        if (layoutParser != null)
        {
            layoutParser.startElement(uri, localName, name, attributes);
        }
        else if (actionParser != null)
        {
            actionParser.startElement(uri, localName, name, attributes);
        }
        else if (actionsParser != null)
        {
            actionsParser.startElement(uri, localName, name, attributes);
        }
        else if (localName.equals("topToolbar") || localName.equals("bottomToolbar"))
        {
            if (localName.equals("topToolbar"))
            {
                barPosition = positionTop;
            }
            else
            {
                barPosition = positionBottom;
            }

            // Visible only when the attribute is exactly "1"; a missing attribute means hidden.
            toolbarVisible = (attributes.getValue("visible") != null) && attributes.getValue("visible").equals("1");
            // Enabled unless the attribute is exactly "0"; ReaderConfig.featureFlagI forces it on,
            // so enable="0" with the flag off gives false and with it on gives true.
            toolbarEnabled = (attributes.getValue("enable") == null) || !attributes.getValue("enable").equals("0")
                    || ReaderConfig.featureFlagI;
        }
        else if (localName.equals("layout"))
        {
            String id = attributes.getValue("id");
            if (id != null)
            {
                layout = document.getLayoutDescription(id);
            }
        }
        else if (localName.equals("spreadView"))
        {
            // Without an earlier layout element, the layout stored under whichever key the
            // enumeration yields first is used, falling back to the default layout when that
            // lookup gives null.
            if (layout == null)
            {
                Enumeration<String> keysEnum = document.getLayoutDescriptions().keys();
                layout = document.getLayoutDescriptions().get(keysEnum.nextElement());

                if (layout == null)
                {
                    // fall back to the default layout
                    layout = document.getDefaultLayout().getDescription();
                }
            }

            spreadView = new ExtendedBarDescription();
            if (attributes.getValue("color") != null)
            {
                // Colors go through Constants.normalizeColor before Color.parseColor, which
                // accepts only its own formats.
                spreadView.setBarColor(Color.parseColor(Constants.normalizeColor(attributes.getValue("color"))));
            }
            if (attributes.getValue("height") != null)
            {
                spreadView.setBarHeight(Integer.parseInt(attributes.getValue("height")));
            }
            if (attributes.getValue("translucent") != null)
            {
                spreadView.setTranslucent(attributes.getValue("translucent").equals("1"));
            }
            if (attributes.getValue("usePopup") != null)
            {
                spreadView.setAutoHide(attributes.getValue("usePopup").equals("1"));
            }
            if (attributes.getValue("paintMode") != null)
            {
                // The attribute names map onto differently named setters: paintMode sets items per
                // row, popUpSize the tile size and showArrows the thumbnails flag.
                spreadView.setItemsPerRow(Integer.parseInt(attributes.getValue("paintMode")));
            }
            if (attributes.getValue("popUpSize") != null)
            {
                spreadView.setTileSize(Integer.parseInt(attributes.getValue("popUpSize")));
            }
            if (attributes.getValue("showArrows") != null)
            {
                spreadView.setThumbnailsEnabled(attributes.getValue("showArrows").equals("1"));
            }

            spreadView.setVisible(toolbarVisible);
            spreadView.setEnabled(toolbarEnabled);
            // For spread views, only a top toolbar gives position 1; bottom and no toolbar both
            // give 0.
            switch (barPosition)
            {
            case positionTop:
                spreadView.setPosition(1);
                break;
            case positionBottom:
            default:
                spreadView.setPosition(0);
                break;
            }
            layout.setBrowseBar(spreadView);
        }
        else if (localName.equals("stackView"))
        {
            // Same layout selection as for spreadView, so both bars go to the same layout when no
            // layout element preceded them.
            if (layout == null)
            {
                Enumeration<String> keysEnum = document.getLayoutDescriptions().keys();
                layout = document.getLayoutDescriptions().get(keysEnum.nextElement());

                if (layout == null)
                {
                    // fall back to the default layout
                    layout = document.getDefaultLayout().getDescription();
                }
            }

            StackBarDescription stackView = new StackBarDescription();
            if (attributes.getValue("articleWidth") != null)
            {
                stackView.setArticleWidth(Integer.parseInt(attributes.getValue("articleWidth")));
            }
            if (attributes.getValue("articleHeight") != null)
            {
                stackView.setArticleHeight(Integer.parseInt(attributes.getValue("articleHeight")));
            }
            if (attributes.getValue("pageGap") != null)
            {
                stackView.setPageGap(Integer.parseInt(attributes.getValue("pageGap")));
            }
            if (attributes.getValue("articleGap") != null)
            {
                stackView.setArticleGap(Integer.parseInt(attributes.getValue("articleGap")));
            }
            if (attributes.getValue("scrollDeceleration") != null)
            {
                stackView.setScrollDeceleration(Integer.parseInt(attributes.getValue("scrollDeceleration")));
            }

            stackView.setVisible(toolbarVisible);
            stackView.setEnabled(toolbarEnabled);
            // An explicit barPosition attribute is used as given and overrides the enclosing
            // toolbar; otherwise top and no toolbar give 1 and bottom gives 0.
            if (attributes.getValue("barPosition") != null)
            {
                stackView.setPosition(Integer.parseInt(attributes.getValue("barPosition")));
            }
            else
            {
                switch (barPosition)
                {
                case positionTop:
                    stackView.setPosition(1);
                    break;
                case positionBottom:
                    stackView.setPosition(0);
                    break;
                default:
                    stackView.setPosition(1);
                    break;
                }
            }
            layout.setBrowseBar(stackView);
        }
        else if (localName.equals("menuBar"))
        {
            menuBar = new MenuBarDescription();
            if (attributes.getValue("barType") != null)
            {
                menuBar.setBarType(Integer.parseInt(attributes.getValue("barType")));
            }
            if (attributes.getValue("height") != null)
            {
                menuBar.setBarHeight(Integer.parseInt(attributes.getValue("height")));
            }
            if (attributes.getValue("color") != null)
            {
                menuBar.setBarColor(Color.parseColor(Constants.normalizeColor(attributes.getValue("color"))));
            }
            // resolvePath returns null for a missing attribute, so the background is only set when
            // one is given.
            String backgroundImage = resolvePath(attributes.getValue("backgroundImage"));
            if (backgroundImage != null)
            {
                menuBar.setBackgroundImage(backgroundImage);
            }
            if (attributes.getValue("translucent") != null)
            {
                menuBar.setTranslucent(attributes.getValue("translucent").equals("1"));
            }
            else
            {
                // Translucency defaults to false here, whereas a spreadScreenMenuBar leaves it
                // unset when the attribute is missing.
                menuBar.setTranslucent(false);
            }

            if (attributes.getValue("visible") != null)
            {
                // The parsed value is also stored in toolbarVisible, so bars declared later in the
                // same toolbar inherit it.
                menuBar.setShown(toolbarVisible = Constants.parseBoolean(attributes.getValue("visible"), false));
            }
            else
            {
                menuBar.setShown(toolbarVisible);
            }

            menuBar.setEnabled(toolbarEnabled);
            switch (barPosition)
            {
            case positionTop:
                menuBar.setPosition(1);
                break;
            case positionBottom:
                menuBar.setPosition(0);
                break;
            default:
                menuBar.setPosition(1);
                break;
            }
            // The document's main menu bar; item elements that follow before the closing tag are
            // added to this object.
            document.setMenuBar(menuBar);
        }
        else if (localName.equals("spreadScreenView") && (spreadView != null))
        {
            spreadView.setFullscreen(true);
            spreadScreenView = new BarButtonStyle();
            String backgroundImage = resolvePath(attributes.getValue("backgroundImage"));
            if (backgroundImage != null)
            {
                spreadScreenView.loadIcon(context.getResources(), backgroundImage);

            }
            if (attributes.getValue("itemShadow") != null)
            {
                // itemShadow drives the style's visible flag.
                spreadScreenView.setVisible(attributes.getValue("itemShadow").equals("1"));
            }
            if (attributes.getValue("itemStrokeColor") != null)
            {
                spreadScreenView.setActiveColor(Color.parseColor(Constants.normalizeColor(attributes
                        .getValue("itemStrokeColor"))));
            }
            spreadView.setStyle(spreadScreenView);
        }
        else if (localName.equals("spreadScreenMenuBar") && (spreadScreenView != null))
        {
            menuBar = new MenuBarDescription();
            if (attributes.getValue("barType") != null)
            {
                menuBar.setBarType(Integer.parseInt(attributes.getValue("barType")));
            }
            if (attributes.getValue("height") != null)
            {
                menuBar.setBarHeight(Integer.parseInt(attributes.getValue("height")));
            }
            if (attributes.getValue("color") != null)
            {
                menuBar.setBarColor(Color.parseColor(Constants.normalizeColor(attributes.getValue("color"))));
            }
            String backgroundImage = resolvePath(attributes.getValue("backgroundImage"));
            if (backgroundImage != null)
            {
                menuBar.setBackgroundImage(backgroundImage);
            }
            if (attributes.getValue("translucent") != null)
            {
                menuBar.setTranslucent(attributes.getValue("translucent").equals("1"));
            }
            menuBar.setShown(toolbarVisible);
            menuBar.setEnabled(toolbarEnabled);
            menuBar.setPosition(1);
            spreadScreenView.setMenuBar(menuBar);
        }
        else if (localName.equals("item") && (menuBar != null))
        {
            menuItem = new MenuBarItemDescription();
            if (attributes.getValue("type") != null)
            {
                // A non-numeric type throws NumberFormatException, which leaves startElement and
                // is caught in parseStream, ending the parse.
                int actionType = Integer.parseInt(attributes.getValue("type"));
                // type 25 is handled as type 13
                switch (actionType)
                {
                case 25:
                    menuItem.setType(MenuBarItemDescription.ITEM_TYPE_LIST_ANNOTATIONS);
                    break;
                default:
                    menuItem.setType(actionType);
                    break;
                }
            }
            String imageName = resolvePath(attributes.getValue("imageName"));
            if (imageName != null)
            {
                menuItem.setImageName(imageName);
            }
            String selectedImage = resolvePath(attributes.getValue("selectedImage"));
            if (selectedImage != null)
            {
                menuItem.setSelectedImage(selectedImage);
            }
            if (attributes.getValue("title") != null)
            {
                menuItem.setCustomTitle(attributes.getValue("title"));
            }
            if (attributes.getValue("textColor") != null)
            {
                menuItem.setTextColor(Color.parseColor(Constants.normalizeColor(attributes.getValue("textColor"))));
            }
            String backgroundName = resolvePath(attributes.getValue("backgroundName"));
            if (backgroundName != null)
            {
                menuItem.setBackgroundName(backgroundName);
            }
            // Only the first item of each type is added; a repeated type is still parsed and
            // becomes menuItem, but is not put on the bar.
            if (!menuBar.containsItemType(menuItem.getType()))
            {
                menuBar.addItem(menuItem);
            }

        }
        else if (localName.equals("action") && (menuItem != null))
        {
            // The child parser is given the opening tag itself so it sees its whole element; later
            // events reach it through the checks at the top.
            if (actionParser == null)
            {
                actionParser = new AveActionParser(document);
                actionParser.setParent(this);
                actionParser.startElement(uri, localName, name, attributes);
            }
        }
        else if (localName.equals("actions") && (menuItem != null))
        {
            if (actionsParser == null)
            {
                // ActionsParser receives this handler as its parent through its constructor.
                actionsParser = new ActionsParser(document, this);

                actionsParser.startElement(uri, localName, name, attributes);
            }
        }
        else if (localName.equals("spreadScreenView") && (menuItem != null))
        {
                    // Inside an item the style is attached to the item instead of a spread view.
                    spreadScreenView = new BarButtonStyle();
                    String backgroundImage = resolvePath(attributes.getValue("backgroundImage"));
                    if (backgroundImage != null)
                    {
                            spreadScreenView.loadIcon(context.getResources(), backgroundImage);

                    }
                    if (attributes.getValue("itemShadow") != null)
                    {
                            spreadScreenView.setVisible(attributes.getValue("itemShadow").equals("1"));
                    }
                    if (attributes.getValue("itemStrokeColor") != null)
                    {
                            spreadScreenView.setActiveColor(Color.parseColor(Constants.normalizeColor(attributes.getValue("itemStrokeColor"))));
                    }
                    menuItem.setStyle(spreadScreenView);
        }
        else if (localName.equals("menuButton"))
        {
            // The enable attribute is required here; when missing, equals on null throws, and
            // parseStream catches it and stops parsing.
            guiSettings.setMenuBarButtonEnabled(attributes.getValue("enable").equals("1"));
        }
        else if (localName.equals("sceneOverlay"))
        {
            // sceneOverlay needs enable, color and useChainedScene; any missing one ends parsing
            // the same way.
            guiSettings.setSceneHighlightEnabled(attributes.getValue("enable").equals("1"));
            guiSettings.setSceneHighlightColor(Color.parseColor(Constants.normalizeColor(attributes.getValue("color"))));
            guiSettings.setChainedSceneUsed(attributes.getValue("useChainedScene").equals("1"));
        }
        else if (localName.equals("pageOverlay"))
        {
            guiSettings.setPageOverlayEnabled(attributes.getValue("enable").equals("1"));
            guiSettings.setPageOverlayColor(Color.parseColor(Constants.normalizeColor(attributes.getValue("color"))));
        }
        else if (localName.equals("articleLabel"))
        {
            guiSettings.setArticleLabelEnabled(attributes.getValue("enable").equals("1"));
        }
        else if (localName.equals("guidedReading"))
        {

            guiSettings.setReadingMode(Constants.parseInt(attributes.getValue("mode")));
        }
        else if (localName.equals("reflowToPDFZoomed"))
        {
            guiSettings.setReflowToPdfZoomed(attributes.getValue("enable").equals("1"));
        }
        else if (localName.equals("linkHighlighter"))
        {
            linkHighlighter = new MarkupSettings();
        }
        else if (localName.equals("searcher"))
        {
            searcher = new HighlightConfig();
        }
        else if (localName.equals("style"))
        {
            if (linkHighlighter != null)
            {
                // A name of "highlight" selects HIGHLIGHT and any other non-empty name selects
                // UNDERLINE; an empty or missing name leaves the active type as it was.
                String name2 = attributes.getValue("name");
                if (!TextUtils.isEmpty(name2))
                {
                    linkHighlighter.setActiveType(name2.equals("highlight") ? MarkupType.HIGHLIGHT
                            : MarkupType.UNDERLINE);
                }

                // persistence feeds the enabled flag, true by default, and displayDuration feeds
                // the thickness, 0 by default.
                linkHighlighter.setEnabled(Constants.parseBoolean(attributes.getValue("persistence"), true));
                linkHighlighter.setThickness(Constants.parseInt(attributes.getValue("displayDuration"), 0));
            }
        }
        else if (localName.equals("highlight"))
        {
            // The style is built only when a linkHighlighter or searcher is open; its colors are
            // parsed as given, without normalizeColor.
            if ((linkHighlighter != null) | (searcher != null))
            {
                highlight = new HighlightStyle();

                String color = attributes.getValue("color");
                if (!TextUtils.isEmpty(color))
                {
                    highlight.setNormalColor(Color.parseColor(color));
                }

                String borderColor = attributes.getValue("borderColor");
                if (!TextUtils.isEmpty(borderColor))
                {
                    highlight.setSelectedColor(Color.parseColor(borderColor));
                }

                // Adding 0.5 before the int cast rounds to the nearest whole width, so borderWidth
                // "2.6" gives 3.1 and then 3, and "2.4" gives 2.9 and then 2.
                highlight.setLineWidth((int) (Constants.parseFloat(attributes.getValue("borderWidth"), 1) + .5f));
                highlight.setAlpha(Constants.parseFloat(attributes.getValue("alpha"), 1));
                highlight.setOffset(Constants.parseFloat(attributes.getValue("padding"), 0));

                if (linkHighlighter != null)
                    linkHighlighter.setStyle(MarkupType.HIGHLIGHT, highlight);
                if (searcher != null)
                    searcher.setHighlight(highlight);
            }
        }
        else if (localName.equals("underline"))
        {
            if (linkHighlighter != null)
            {
                highlight = new HighlightStyle();

                String color = attributes.getValue("color");
                if (!TextUtils.isEmpty(color))
                {
                    // An underline keeps its color in the selected color slot, and its thickness
                    // is rounded like a highlight border.
                    highlight.setSelectedColor(Color.parseColor(Constants.normalizeColor(color)));
                }

                highlight.setLineWidth((int) (Constants.parseFloat(attributes.getValue("lineThickness"), 1) + .5f));

                linkHighlighter.setStyle(MarkupType.UNDERLINE, highlight);
            }
        }
        else if (localName.equals("toolbars"))
        {
            inToolbars = true;
        }
        else if (inToolbars && localName.equals("sideToolbar"))
        {
            inSideToolbar = true;
            sideToolbar = new LayoutSlot();

            // size goes into the slot order with 200 as default, and side is turned into an Edge
            // through Edge.fromValue with 1 as default.
            sideToolbar.order = Constants.parseInt(attributes.getValue("size"), 200);
            sideToolbar.edge = Edge.fromValue(Constants.parseInt(attributes.getValue("side"), 1));
        }
        else if (inSideToolbar && localName.equals("content"))
        {
            // Every later start tag until content closes is treated as a layout element.
            inContent = true;
        }
        else if (inContent)
        {
            // The factory picks a parser from the tag name; an unknown tag is logged and skipped,
            // and its child tags reach this same branch in turn.
            layoutParser = LEParserFactory.createParser(document, localName);
            if (layoutParser != null)
            {
                layoutParser.setParent(this);
                layoutParser.startElement(uri, localName, name, attributes);
            }
            else
            {
                Log.d("AVEGuiParser", "Unknown tag " + localName);
            }
        }
        else if (localName.equals("bookmarkNote"))
        {
            inBookmarkNote = true;
        }
        else if ((inBookmarkNote) && (localName.equals("bookmark")))
        {
            bookmark = new PlacementHolder();
            inBookmark = true;
        }
        else if (inBookmark && localName.equals("quickActionButton"))
        {
            quickActionButton = new ItemPlacement();
            // enableImage is stored as the subtitle and disableImage as the title, both resolved
            // against the document path.
            quickActionButton.setSubtitle(resolvePath(attributes.getValue("enableImage")));
            quickActionButton.setTitle(resolvePath(attributes.getValue("disableImage")));
            quickActionButton.setX(Constants.parseInt(attributes.getValue("x"), 0));
            quickActionButton.setY(Constants.parseInt(attributes.getValue("y"), 0));
            quickActionButton.setWidth(Constants.parseInt(attributes.getValue("width"), 0));
            quickActionButton.setHeight(Constants.parseInt(attributes.getValue("height"), 0));
            // align indexes Corner.values() directly, so align="1" selects the second constant; an
            // index outside the array throws and parseStream ends the parse.
            quickActionButton.setCorner(Corner.values()[Constants.parseInt(attributes.getValue("align"), 0)]);

        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException
    {
        super.endElement(uri, localName, name);
        if (layoutParser != null)
        {
            layoutParser.endElement(uri, localName, name);
            // The layout parser decides when its own element is complete; its description is then
            // appended to the side toolbar, which exists because layout parsers start only inside
            // sideToolbar content.
            if (layoutParser.isFinished())
            {
                sideToolbar.elements.add(layoutParser.createDescription());
                layoutParser = null;
            }
        }
        else if (localName.equals("actions") && (actionsParser != null))
        {
            // The closing tag is forwarded before the actions are read so the child can finish,
            // then the parser is dropped so events return to this handler.
            actionsParser.endElement(uri, localName, name);
            menuItem.addActions(actionsParser.getActions());
            actionsParser = null;
        }
        else if (actionsParser != null)
        {
            actionsParser.endElement(uri, localName, name);
        }
        else if (localName.equals("action") && (actionParser != null))
        {
            actionParser.endElement(uri, localName, name);

            // The single action result is added to the open item, and clearing the parser hands
            // the following events back to this handler.
            menuItem.addAction(actionParser.getActionResult());
            actionParser = null;
        }
        else if (actionParser != null)
        {
            actionParser.endElement(uri, localName, name);
        }
        else if (localName.equals("topToolbar") || localName.equals("bottomToolbar"))
        {
            // Bars declared outside any toolbar after this point are hidden and enabled.
            toolbarVisible = false;
            toolbarEnabled = true;
        }
        else if (localName.equals("spreadView"))
        {
            spreadView = null;
        }
        else if (localName.equals("spreadScreenView"))
        {
            // Outside an item this also drops the bar set by spreadScreenMenuBar, so later items
            // are not added to it.
            spreadScreenView = null;
            if (menuItem == null)
            {
                menuBar = null;
            }
        }
        else if (localName.equals("menuBar"))
        {
            menuBar = null;
        }
        else if (localName.equals("item"))
        {
            menuItem = null;
        }
        else if (localName.equals("pdfReader") || localName.equals("reflowReader"))
        {
            // Either reader element closing stores the collected options in the document settings.
            document.getSettings().setReflowSettings(guiSettings);
        }
        else if (localName.equals("linkHighlighter"))
        {
            // The link highlighter is stored as the reading preferences and then cleared so later
            // style elements no longer apply to it.
            document.getSettings().setReadingPrefs(linkHighlighter);
            linkHighlighter = null;
        }
        else if (localName.equals("searcher"))
        {
            document.getSettings().setHighlight(searcher);
            searcher = null;
        }
        else if (inToolbars && localName.equals("toolbars"))
        {
            inToolbars = false;
        }
        else if (inSideToolbar && localName.equals("sideToolbar"))
        {
            inSideToolbar = false;
            // The side toolbar, with every layout element collected from its content, becomes the
            // document's layout slot.
            document.setLayoutSlot(sideToolbar);
        }
        else if (inBookmark && localName.equals("bookmark"))
        {
            // The bookmark gets the last quick action button read, or null when there was none.
            bookmark.setPlacement(quickActionButton);
            quickActionButton = null;
            inBookmark = false;
        }
        else if (inBookmarkNote && localName.equals("bookmarkNote"))
        {
            document.setPlacementHolder(bookmark);
        }
        else if (inContent && localName.equals("content"))
        {
            inContent = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        // Text is forwarded only to an active child parser; text between GUI tags is ignored.
        if (layoutParser != null)
        {
            layoutParser.characters(ch, start, length);
        }
        else if (actionParser != null)
        {
            actionParser.characters(ch, start, length);
        }
        else if (actionsParser != null)
        {
            actionsParser.characters(ch, start, length);
        }
    }

    @Override
    public void startDocument() throws SAXException
    {
        // Magazine documents start with bars enabled and hidden; other types keep both flags false
        // until a toolbar closes.
        if (document.getDocumentType() == DocumentType.AVEDocumentTypeMag)
        {
            toolbarEnabled = true;
            toolbarVisible = false;

        }

        super.startDocument();
    }

    public void parse()
    {
        InputStream inputStream = null;

        // An IOException is printed and leaves the stream null, so parseStream does nothing and
        // the document keeps only the settings attached by the constructor.
        if (fromAssets == true)
        {
            try
            {
                inputStream = context.getAssets().open(fileName);
            }
            catch (IOException iEx)
            {
                iEx.printStackTrace();
            }
        }
        else
        {
            try
            {
                inputStream = InputStreamFactory.getInstance().createInputStream(this.fileName);
            }
            catch (IOException iEx)
            {
                iEx.printStackTrace();
            }
        }

        parseStream(inputStream);
        // The stream is closed after parsing, whether or not the parse succeeded.
        FileUtils2.close(inputStream);
    }

    private void parseStream(InputStream stream)
    {
        SAXParserFactory fabrique = SAXParserFactory.newInstance();
        // Namespace awareness makes the SAX parser fill localName, which every element test in
        // this handler relies on.
        fabrique.setNamespaceAware(true);
        SAXParser parseur;
        try
        {
            parseur = fabrique.newSAXParser();
            if (stream != null)
            {
                // Any exception from parsing or from attribute conversion is logged here, and
                // whatever was already written to the document stays.
                parseur.parse(stream,
                        this);
            }
        }
        catch (Exception e)
        {
            Log.e("AVEGuiParser", "Parse error :" + e.getMessage());
            e.printStackTrace();
        }
    }
}
