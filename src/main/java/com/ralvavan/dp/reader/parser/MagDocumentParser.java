/*
 * Builds a magazine document model from a SAX stream, one handler call at a time. Start events go
 * first to an open transition parser, then to an open layout element parser, and otherwise are
 * matched against section elements. infos sets layout mode, navigation and registered layout
 * sizes; textStyles toggles strict style parsing; articles holds article elements whose layouts
 * hold pages. Boolean flags record which sections are open, so the same name, such as layouts or
 * layout, is read differently inside infos and inside an article. articleIndex and pageIndex
 * locate each page and layout element as parsing moves on.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Layout2;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.ActionListElementDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.dp.reader.parser.layoutelements.LayoutElementParser;
import com.ralvavan.utils.DeviceUtils;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MagDocumentParser extends DocumentParser {

    private static String TAG = "AVEMagDocumentParser";

    /**
     * Static, so it is shared by every instance and reset by each constructor; it numbers pages
     * across all articles for their labels.
     */
    private static int pageCounter = 0;

    private Page currentPage;

    private LayoutElementParser<? extends LayoutElementDescription> currentElementParser;

    private String currentElementName;

    /**
     * Position of the next page within the current layout; reset on each article and layout start
     * and raised on each page end.
     */
    private int pageIndex = 0;

    /**
     * Starts at -1 and is raised on each article start, so the first article has index 0.
     */
    private int articleIndex = -1;

    private Article currentArticle;

    private Layout2 currentLayout;

    private boolean inLayouts;

    private boolean inTransition;

    private PageTransitionParser transitionParser;

    private boolean inArticles;

    private boolean inInfos = false;

    private boolean inArticleLayouts;

    private boolean inPage;

    private Point displaySize = null;

    private long startTime;

    public MagDocumentParser(Context context, String basePath, @Nullable ParserOptions parserOptions) {
        super(context, basePath, parserOptions);
        MagDocumentParser.pageCounter = 0;
        startTime = 0;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Both navigation modes start as SWIPE; articleNavigation and pageNavigation elements may
        // replace them.
        document.setNavigationMode(AVEDocument.NavigationModeType.SWIPE);
        document.setTabNavigationMode(AVEDocument.NavigationModeType.SWIPE);
    }

    /**
     * Returns the index of the last article started, or -1 before any article.
     */
    @Override
    public int getPageCount() {
        return articleIndex;
    }

    /**
     * Returns pageIndex, the number of pages closed so far in the current layout.
     */
    @Override
    public int getPageHeight() {
        return pageIndex;
    }

    @Override
    public Page getPage() {
        return currentPage;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        super.startElement(uri, localName, qName, attributes);

        // Order matters: while a transition or layout element is open, its parser takes every
        // nested start event before any section branch can match a child's name.
        if (transitionParser != null && inTransition) {
            transitionParser.parseStart(uri, localName, qName, attributes);
        } else if (currentElementParser != null) {

            currentElementParser.startElement(uri, localName, qName, attributes);
        } else if (localName.equals("infos")) {
            inInfos = true;
        } else if (localName.equals("layoutMode")) {

            // Swipe stays enabled unless the attribute is present and not "1".
            document.setSwipeEnabled(attributes.getValue("swipeEnabled") == null
                    || attributes.getValue("swipeEnabled").contentEquals("1"));

            // columned selects paging mode 0; linear and custom both select 1, and custom also
            // marks the layout as custom. Other values change nothing.
            if (attributes.getValue("mode") != null) {
                if (attributes.getValue("mode").contentEquals("columned"))
                    document.setPagingMode(0);
                if (attributes.getValue("mode").contentEquals("linear"))
                    document.setPagingMode(1);
                if (attributes.getValue("mode").contentEquals("custom")) {
                    document.setPagingMode(1);
                    document.setCustomLayout(true);
                }
            }

            document.setCanZoom(Constants.parseBoolean(attributes.getValue("canZoom"), true));
            document.setReadInverse(Constants.parseBoolean(attributes.getValue("rightToLeft")));

            String skipPreview = attributes.getValue("skipPreview");
            if (!TextUtils.isEmpty(skipPreview) && skipPreview.equals("1")) {
                document.setSkipPreview(true);
            }
        }
        else if (localName.equals("navigationPersistence")) {

            String saveLastPageRead = attributes.getValue("saveLastPageRead");
            // Only an explicit "0" turns persistence off; absent or other values keep the
            // document's setting.
            if (saveLastPageRead != null && saveLastPageRead.equals("0")) {
                document.setSaveLastPageRead(false);
            }

            String articleSessionPersistence = attributes.getValue("articleSessionPersistence");
            if (articleSessionPersistence != null && articleSessionPersistence.equals("0")) {
                document.setArticleSessionPersistence(false);
            }

        } else if (localName.equals("articleNavigation")) {

            int intValue = Constants.parseInt(attributes.getValue("mode"));
            // A -1 result keeps the SWIPE mode set in startDocument.
            if (intValue != -1)
                document.setNavigationMode(AVEDocument.NavigationModeType.fromValue(intValue));

        } else if (localName.equals("pageNavigation")) {

            // The value is read from an attribute named pageNavigation on the pageNavigation
            // element, and -1 keeps the SWIPE tab mode.
            int intValue = Constants.parseInt(attributes.getValue("pageNavigation"));
            if (intValue != -1)
                document.setTabNavigationMode(AVEDocument.NavigationModeType.fromValue(intValue));

        } else if (localName.equals("layouts") && inInfos) {
            inLayouts = true;
        } else if (localName.equals("layout") && inLayouts) {
            String identifier = attributes.getValue("id");
            Constants.Size layoutSize = new Constants.Size(Constants.parseFloat(attributes.getValue("width")),
                    Constants.parseFloat(attributes.getValue("height")));
            // Negative sizes are clamped to 0, and a zero height is filled from the width for a
            // fixed set of widths; for example width 1024 and height 0 become 1024 by 768, which
            // the orientation step below marks landscape.
            if (layoutSize.height < 0)
                layoutSize.height = 0;
            if (layoutSize.width < 0)
                layoutSize.width = 0;
            if (layoutSize.height == 0) {
                if (layoutSize.width == 1024) {
                    layoutSize.height = 768;
                } else if (layoutSize.width == 480) {
                    layoutSize.height = 320;
                } else if (layoutSize.width == 960) {
                    layoutSize.height = 640;
                } else if (layoutSize.width == 768) {
                    layoutSize.height = 1024;
                } else if (layoutSize.width == 640) {
                    layoutSize.height = 960;
                } else if (layoutSize.width == 320) {
                    layoutSize.height = 480;
                }
            }

            // With options.ignoreFonts set, the parsed size is replaced by the display size,
            // fetched once by loadFonts.
            if (options.ignoreFonts) {
                loadFonts();
                layoutSize.width = this.displaySize.x;
                layoutSize.height = this.displaySize.y;
            }

            int orientation = -1;
            if (attributes.getValue("orientation") != null) {
                orientation = Constants.parseInt(attributes.getValue("orientation"));
            }

            // An explicit orientation attribute wins; otherwise comparing width with height picks
            // landscape, portrait, or any for a square.
            if (orientation == -1) {

                // Calculate orientation
                if (layoutSize.width > layoutSize.height) {
                    orientation = LayoutDescription.landscape;
                } else if (layoutSize.width < layoutSize.height) {
                    orientation = LayoutDescription.portrait;
                } else {
                    orientation = LayoutDescription.any;
                }
            }
            LayoutDescription layoutDesc = new LayoutDescription(identifier, layoutSize);
            layoutDesc.setType(orientation);
            document.addLayoutDescription(layoutDesc);
        } else if (localName.equalsIgnoreCase("textStyles")) {
            // strict is true only between textStyles start and end, so style elements elsewhere
            // are not read as text styles.
            strict = true;
        } else if (localName.equalsIgnoreCase("style") && strict) {
            parseTextStyle(attributes);
        } else if (localName.equalsIgnoreCase("articles")) {
            inArticles = true;
        } else if (localName.equalsIgnoreCase("article") && inArticles) {

            currentArticle = new Article();
            currentArticle.setId(attributes.getValue("id"));
            currentArticle.setTitle(attributes.getValue("title"));
            currentArticle.setSummarized(Constants.parseBoolean(attributes.getValue("summary")));

            // A new article restarts page numbering at 0; each of its layouts resets it again.
            articleIndex++;
            pageIndex = 0;
        } else if (localName.equalsIgnoreCase("layouts") && inArticles && null != currentArticle) {
            inArticleLayouts = true;
        } else if (localName.equalsIgnoreCase("layout") && inArticleLayouts) {

            // If layout identifiers match
            LayoutDescription layoutDescription = document.getLayoutDescription(attributes.getValue("id"));

            // Creates the corresponding Layout Description if not found
            if (layoutDescription == null && attributes.getValue("id") != null
                    && attributes.getValue("width") != null) {
                // An article layout with an unknown id and a width is registered here with the
                // same size rules as in infos, though only widths 1024, 480 and 960 fill a zero
                // height.
                String identifier = attributes.getValue("id");

                Constants.Size layoutSize = new Constants.Size(Constants.parseFloat(attributes.getValue("width")),
                        Constants.parseFloat(attributes.getValue("height")));

                if (layoutSize.height < 0)
                    layoutSize.height = 0;

                if (layoutSize.width < 0)
                    layoutSize.width = 0;

                if (layoutSize.height == 0) {
                    if (layoutSize.width == 1024) {
                        layoutSize.height = 768;
                    } else if (layoutSize.width == 480) {
                        layoutSize.height = 320;
                    } else if (layoutSize.width == 960) {
                        layoutSize.height = 640;
                    }
                }

                if (options.ignoreFonts) {
                    loadFonts();
                    layoutSize.width = this.displaySize.x;
                    layoutSize.height = this.displaySize.y;
                }

                int orientation = -1;
                if (attributes.getValue("orientation") != null) {
                    orientation = Constants.parseInt(attributes.getValue("orientation"));
                }

                if (orientation == -1) {

                    // Calculate orientation
                    if (layoutSize.width > layoutSize.height) {
                        orientation = LayoutDescription.landscape;
                    } else if (layoutSize.width < layoutSize.height) {
                        orientation = LayoutDescription.portrait;
                    } else {
                        orientation = LayoutDescription.any;
                    }
                }

                LayoutDescription layoutDesc = new LayoutDescription(identifier, layoutSize);
                layoutDesc.setType(orientation);
                document.addLayoutDescription(layoutDesc);

                layoutDescription = layoutDesc;
            } else if (layoutDescription == null) {
                // Without an id or width the layout falls back to an unregistered description
                // named default.
                layoutDescription = new LayoutDescription("default");
            }

            // Each article layout gets its own Layout2, which the layout end event appends to the
            // current article.
            currentLayout = new Layout2();
            currentLayout.setDescription(layoutDescription);
            pageIndex = 0;

        } else if (localName.equalsIgnoreCase("page") && inArticleLayouts && currentLayout != null) {

            // Pages are read only inside an article layout; each one is made the document's
            // current page before its attributes are read.
            currentPage = new Page();
            document.setCurrentPage(currentPage);
            currentPage.setOptions(document.getOptions());
            currentPage.setRenderer(document.getSettings());
            currentPage.setVariants(document.getLayoutDescriptions());

            if (currentArticle != null) {
                currentPage.setParentArticle(currentArticle.getId());
            }

            // index becomes the page id and id the owner id; the owner id later names an anchor
            // for this page.
            currentPage.setId(attributes.getValue("index"));

            currentPage.setOwnerId(attributes.getValue("id"));

            currentPage.setPageIndex(Constants.parseInt(attributes.getValue("pageContentMode"), -1));

            // The variant's size is passed as the fallback for a missing width or height.
            currentPage.setSize(new Constants.Size(Constants.parseFloat(attributes.getValue("width"),
                    (float) currentPage.getVariant(this.context).getSize().width), Constants.parseFloat(
                    attributes.getValue("height"), (float) currentPage.getVariant(this.context).getSize().height)));

            // Overwrite pages size
            if (options.ignoreFonts) {
                loadFonts();
                currentPage.getSize().width = this.displaySize.x;
                currentPage.getSize().height = this.displaySize.y;
            }

            // Set frame with position set to undefined (-1)
            currentPage.setPosition(Constants.parseInt(attributes.getValue("alignmentPosition"), -1));

            // Relative preview and thumbnail names are joined to the document directory, and an
            // absent attribute stays null.
            String preview = attributes.getValue("preview");
            currentPage.setPreview(preview == null ? null : documentDirectory + File.separator + preview);
            // A page without a thumbnail keeps none, so that its readers take its preview.
            String thumbnail = attributes.getValue("thumbnail");
            currentPage.setThumbnail(thumbnail == null ? null : documentDirectory + File.separator + thumbnail);
            String cacheKey = attributes.getValue("ressource");
            currentPage.setCacheKey(cacheKey);
            // The cache name gets the savePartExtensionCapital folder prefix unless the key
            // already starts with it. Example: key p1 gives documentDirectory/prefix/p1/, while a
            // null or empty key gives documentDirectory//.
            String freeRessourceName = cacheKey == null ? "" : cacheKey;
            if (!TextUtils.isEmpty(cacheKey) && !cacheKey.startsWith(ReaderConfig.savePartExtensionCapital + File.separator)) {
                freeRessourceName = ReaderConfig.savePartExtensionCapital + File.separator + cacheKey;
            }
            String cacheName = documentDirectory + File.separator + freeRessourceName + File.separator;
            currentPage.setCacheName(cacheName);
            // Pages are registered under the raw ressource value, not the prefixed cache name.
            document.addPage(cacheKey, currentPage);
            // statsInfo is preferred; stat is read only when statsInfo is absent.
            String coverPath = attributes.getValue("statsInfo");
            if (coverPath == null)
                coverPath = attributes.getValue("stat");
            currentPage.setCoverPath(coverPath);
            // Sort order and order index store the article and page positions that anchors copy
            // later.
            currentPage.setSortOrder(articleIndex);
            currentPage.setOrderIndex(pageIndex);

            currentPage.setPositionLocation(new PagePositionLocation(options.fontName,articleIndex,pageIndex,0));
            // Labels take the counter before increment, so the first page after construction is
            // labelled 0.
            currentPage.setLabel(String.valueOf(pageCounter));

            pageCounter++;

            // The default magazine animator applies unless a transition child replaces it at its
            // end event.
            currentPage.setAnimator(DocumentSettings.forDocumentType(Constants.DocumentType.AVEDocumentTypeMag));
            inPage = true;
        } else if (localName.equalsIgnoreCase("transition") && inArticles && inArticleLayouts && inPage && currentPage != null) {
            inTransition = true;
            transitionParser = new PageTransitionParser();
            transitionParser.parseStart(uri, localName, qName, attributes);
        } else if (inArticles && inArticleLayouts && inPage && currentPage != null) {

            // Any other element inside a page starts a layout element parser chosen by its name.
            // Names the factory does not know yield null, so that element is skipped and its
            // children are each tried again as new elements.
            if (currentElementName == null) {
                currentElementName = localName;
                currentElementParser = LEParserFactory.createParser(document, currentElementName);

                if (currentElementParser != null) {
                    currentElementParser.setParent(this);
                } else {
                    currentElementName = null;
                }
            }

            if (currentElementParser != null) {
                currentElementParser.startElement(uri, localName, qName, attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // While an element parser is open, every end event goes to it and none of the section
        // branches below run.
        if (currentElementParser != null) {
            currentElementParser.endElement(uri, localName, qName);

            // The element ends only when the closing tag has the opening element's name and the
            // parser itself reports finished, so a closing child of the same name ends it only if
            // isFinished agrees.
            if (localName.contentEquals(currentElementName) && currentElementParser.isFinished()) {
                LayoutElementDescription element = currentElementParser.createDescription();

                if (element != null) {

                    // Overwrite LayoutElements frame size
                    if (options.ignoreFonts) {
                        element.getAbsoluteFrame().size.width = 1;
                        element.getAbsoluteFrame().size.height = 1;
                        element.getAbsoluteFrame().origin.x = 0;
                        element.getAbsoluteFrame().origin.y = 0;
                    }

                    currentPage.addLayoutElement(element);
                    // Records the element's article and page position before pageIndex moves on at
                    // the page end.
                    addLayoutElement(element);

                    if (currentElementParser instanceof LEMarkerParser) {
                        // A marker yields a second description, cast to an action list element;
                        // its identifier becomes the anchor's layout entry, which
                        // ContentInfoParser later resolves to a spread.
                        ActionListElementDescription actionListElement = (ActionListElementDescription) currentElementParser.createDescription();

                        Anchor anchor = ((LEMarkerParser) currentElementParser).getMarker();
                        if (anchor != null) {
                            anchor.setLayoutEntry(actionListElement.getIdentifier());
                            anchor.setArtIndex(currentPage.getSortOrder());
                            anchor.setPageIndex(currentPage.getOrderIndex());
                            addElement(anchor);
                        }

                        currentPage.addLayoutElement(actionListElement);
                    }
                }

                // Clearing both fields lets the next element inside the page pick a new parser.
                currentElementParser = null;
                currentElementName = null;
            }

        } else if (localName.equals("infos")) {
            inInfos = false;
        } else if (localName.equals("layouts") && inInfos) {
            inLayouts = false;
        } else if (localName.equalsIgnoreCase("textStyles")) {
            strict = false;
        } else if (localName.equalsIgnoreCase("articles")) {
            inArticles = false;
        } else if (localName.equalsIgnoreCase("article") && inArticles && currentArticle != null) {
            // Every article is added once; a summarized one keeps its flag, which
            // getSummarizedArticleIndex looks for.
            document.addArticle(currentArticle);
            currentArticle = null;
        } else if (localName.equalsIgnoreCase("layouts") && inArticles) {
            inArticleLayouts = false;
        } else if (localName.equalsIgnoreCase("layout") && inArticleLayouts && currentLayout != null) {
            currentArticle.getLayouts().add(currentLayout);
            currentLayout = null;
        } else if (localName.equalsIgnoreCase("page") && inPage && currentPage != null) {

            // Closing a page adds it to its layout and, when it had an id attribute, registers an
            // anchor carrying its article and page position.
            currentLayout.getPages().add(currentPage);
            currentPage.setLayer(currentLayout);
            if (currentPage.getOwnerId() != null) {
                Anchor anchor = new Anchor(currentPage.getOwnerId());
                anchor.setArtIndex(currentPage.getSortOrder());
                anchor.setPageIndex(currentPage.getOrderIndex());
                addElement(anchor);
            }
            currentPage = null;
            inPage = false;
            // pageIndex moves on only here, so the elements and anchors of one page share one
            // index.
            pageIndex++;
        } else if (localName.equalsIgnoreCase("transition") && transitionParser != null && inTransition) {
            // The transition's settings become the animator of the page that is still open.
            transitionParser.parseEnd(uri, localName, qName);
            if (currentPage != null) {
                currentPage.setAnimator(transitionParser.getTransition());
            } else
                Log.w(TAG, "Transition parsed but no page associated with it.");
            transitionParser = null;
            inTransition = false;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Characters go to an open transition parser first, then to an open element parser; other
        // text is dropped.
        if (transitionParser != null) {
            transitionParser.parseCharacters(ch, start, length);
        } else if (currentElementParser != null) {
            currentElementParser.characters(ch, start, length);
        }
    }

    /**
     * Maps the element id to a Point whose x is the article index and y the page index at the time
     * the element closes.
     */
    public void addLayoutElement(LayoutElementDescription element) {
        document.getPoints().put(element.getIdentifier(), new Point(articleIndex, pageIndex));
    }

    /**
     * Caches the display size on first call so every size override uses the same value.
     */
    private void loadFonts() {

        if (null == displaySize) {
            displaySize = DeviceUtils.getDisplaySize(context);
        }
    }
}
