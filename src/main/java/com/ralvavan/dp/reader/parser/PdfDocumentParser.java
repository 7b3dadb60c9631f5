/*
 * Builds the spreads, pages, media, sections and guided-reading structure of a PDF- or
 * image-backed document from SAX events, filling the shared document object as tags open and
 * close. Boolean flags track which section the parser is inside, so one tag name can mean
 * different things in different places. While the pages section is read, each spread is laid out
 * with background descriptions when its tag closes, and is registered by page id. The later
 * structure section uses that registry to attach scenes, shots, action elements and reading
 * motions to those spreads. Once structure_info closes, every article gets its position location.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EngineSettings;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.FileSourceType;
import com.ralvavan.dp.reader.model.Constants.MediaType;
import com.ralvavan.dp.reader.model.Constants.PageCaptionSummary;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.IntegerList;
import com.ralvavan.dp.reader.model.IntegerListStore;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Media;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.ShapeStyle;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.ActionListElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.PdfLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.ResourceLayoutElement;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.dp.reader.parser.layoutelements.LayoutElementParser;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler that builds the spreads, pages and reading structure of a pdf based document xml.
 */
public class PdfDocumentParser extends DocumentParser {

    /**
     * Running page number used for labels. It is static, so it is shared by every instance of the
     * class, and each constructor resets it to zero.
     */
    private static int pageCounter = 0;

    /**
     * Each shot is associated to a scene id.
     */
    private List<String> shotIds = new ArrayList<String>();
    /**
     * Non-null only while buildSections runs. It maps each spread to the reading motion being
     * filled for it at that moment.
     */
    private Map<Spread, ReadingMotion> sectionByPage;
    /**
     * Created when a smartReading tag opens and cleared when an extra tag closes. buildSections
     * applies it as the motion style.
     */
    private ShapeStyle smartReadingInfo;
    /**
     * In actions mode, this holds the tag name used to pick the child parser. For an actions tag
     * it is "actions". Inside an extra tag it starts as null, so the first child tag name chooses
     * the parser.
     */
    private String layoutElementName;
    /**
     * Receives every start, end and characters event while inActions is set. Its isFinished result
     * decides when the closing tags become visible to this parser again.
     */
    private LayoutElementParser<? extends LayoutElementDescription> layoutElementParser;

    /**
     * These fields are captured from the reader tag and cleared when it closes. readerType must be
     * non-null for the extra and smartReading handling to run.
     */
    private boolean inReader;
    private String readerType;
    private String sceneList;
    private String startScene;
    private String endScene;

    /**
     * Id of the last shot tag read.
     */
    private String shotId;
    /**
     * Set when a scene tag opens and cleared when it closes. Shot and actions tags are ignored
     * while it is null.
     */
    private String currentSceneId;

    /**
     * shotRects and shotSceneIds are keyed by shot id, and sceneRects by scene id. shotTypes is
     * also keyed by scene id, so each shot in a scene overwrites it and the scene keeps the type
     * of its last shot.
     */
    private Map<String, Rect> shotRects = new HashMap<>();
    private Map<String, Rect> sceneRects = new HashMap<>();
    private Map<String, String> shotTypes = new HashMap<>();
    /**
     * Filled when a spread closes in the pages section, and read by page tags in the structure
     * section to find the spread again.
     */
    private Map<String, Spread> spreadsByPageId = new HashMap<>();
    /**
     * Records which spread each scene belongs to, from the spread current when the scene tag
     * opened. buildSections and the action handling rely on it.
     */
    private Map<String, Spread> spreadsBySceneId = new HashMap<>();
    /**
     * Maps each shot id to the scene that was open when the shot was read. buildSections uses it
     * to collect each scene's shots.
     */
    private Map<String, String> shotSceneIds = new HashMap<>();

    /**
     * Raw index of the spread, grows by 1 each time a new spread-level tag is reached
     */
    private int spreadIndex = -1;

    /**
     * Index of the current page inside its spread, reset to -1 when the spread ends.
     */
    private int pageIndexInSpread = -1;

    /**
     * True when a page tag arrived with no enclosing spread. The closing page tag then closes the
     * spread created for it.
     */
    private boolean implicitSpread = false;
    /**
     * Set inside an extra tag. It stops a smartReading or smartZooming closing tag from building
     * sections there, because the extra closing tag builds them itself.
     */
    private boolean inExtra = false;
    /**
     * Nesting flags. Each is set when its tag opens and cleared when it closes. inStructure is
     * never cleared in this class.
     */
    private boolean inSection;
    private boolean inSections;
    private boolean inMedias;
    private boolean inStructure;
    private boolean inPages;
    private boolean inActions;

    /**
     * Spread being built in the pages section, or the spread looked up by page id in the structure
     * section. It is null between spreads.
     */
    private Spread currentSpread;
    /**
     * Article that wraps the current spread. Its first layout receives the spread when the spread
     * closes.
     */
    private Article currentSpreadSequence;
    /**
     * Section list being filled. It is created when a section opens and handed to the store when
     * it closes.
     */
    private IntegerList currentSection;
    /**
     * Media being read. It is stored in the document when its closing tag arrives.
     */
    private Media currentMedia;

    /**
     * Each new parser restarts the shared static page counter, so labels begin at 0 for every
     * document parsed.
     */
    public PdfDocumentParser(Context context, String filePath, @Nullable ParserOptions options) {
        super(context, filePath, options);
        PdfDocumentParser.pageCounter = 0;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Every document read by this parser starts in scroll navigation mode.
        super.document.setNavigationMode(AVEDocument.NavigationModeType.SCROLL);
        super.document.setNavigationMode(AVEDocument.NavigationModeType.SCROLL);
    }

    @Override
    public int getPageCount() {
        // Returns the raw spread index: -1 before any spread or page tag, and afterwards the index
        // of the last spread started.
        return spreadIndex;
    }

    @Override
    public int getPageHeight() {
        return 0;
    }

    @Override
    public Page getPage() {
        // Returns the spread being built, or null between spreads.
        return currentSpread;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // The base class sees every tag first. The else-if chain below is order-sensitive:
        // inActions is tested first, so any tag inside an action block goes only to the child
        // parser, even if its name matches a later branch.
        super.startElement(uri, localName, name, attributes);

        if (inActions) {
            // The actions or extra tag that opened this mode is not forwarded. Only its children
            // reach the child parser. If the factory returns null for the chosen name, each later
            // child tries again with the stored name.
            if (null == layoutElementName) {
                layoutElementName = localName;
                layoutElementParser = LEParserFactory.createParser(document, localName);
            } else if (null == layoutElementParser) {
                layoutElementParser = LEParserFactory.createParser(document, layoutElementName);
            }

            if (null != layoutElementParser) {
                layoutElementParser.setParent(this);
                layoutElementParser.startElement(uri, localName, name, attributes);
            }
        } else if (localName.equalsIgnoreCase("document")) {
            // Defaults apply when an attribute is absent: zooming is on and the maximum zoom is 5.
            // Snap, right-to-left reading and skipPreview default to the single-argument parse
            // result.
            document.setCanZoom(Constants.parseBoolean(attributes.getValue("canZoom"), true));
            document.setZoomMax(Constants.parseFloat(attributes.getValue("zoomMax"), 5));

            document.setPageDisplay(PageDisplay.fromValue(Constants.parseInt(attributes.getValue("pageDisplay"))));

            document.setSnapActivated(Constants.parseBoolean(attributes.getValue("singleSnap")));
            document.setReadInverse(Constants.parseBoolean(attributes.getValue("rightToLeft")));

            document.setSkipPreview(Constants.parseBoolean(attributes.getValue("skipPreview")));

            // takes the pageCaptionSummary value if present, otherwise use the default one.
            document.setPageCaptionSummary(PageCaptionSummary.fromValue(Constants.parseInt(attributes.getValue("pageCaptionSummary"), 900)));
        } else if (localName.equalsIgnoreCase("layoutMode")) {
            // skipPreview here can only switch the flag on, and only for the exact value "1". Any
            // other value leaves the setting from the document tag unchanged.
            final String skipPreview = attributes.getValue("skipPreview");
            if (!TextUtils.isEmpty(skipPreview) && skipPreview.equals("1")) {
                document.setSkipPreview(true);
            }
        } else if (localName.equalsIgnoreCase("pages") && !inStructure && !inPages) {
            // A pages tag inside structure is ignored, so structure page tags are handled by the
            // structure branch of the page case.
            inPages = true;
        } else if (localName.equalsIgnoreCase("spread") && !inSection) {
            // A spread outside a section starts a new article whose first layout is the document
            // default. The spread's sort order is its raw spread index, so the first spread is 0.
            ++spreadIndex;
            currentSpreadSequence = new Article();
            currentSpreadSequence.getLayouts().add(document.getDefaultLayout());
            currentSpread = new Spread();
            document.setCurrentPage(currentSpread);
            currentSpread.setVariants(document.getLayoutDescriptions());
            currentSpread.setOrderIndex(0);
            currentSpread.setSortOrder(spreadIndex);
            currentSpreadSequence.setSummary(attributes.getValue("ressource"));

            currentSpread.setLayer(document.getDefaultLayout());

            // currentSpread already points at this spread here, so applyPageAttributes reads the
            // spread's own ressource attribute.
            applyPageAttributes(attributes, currentSpread);

            // A spread that has a preview image is marked locked.
            if (!TextUtils.isEmpty(currentSpread.getPreview())) {
                currentSpread.setLocked(true);
            }
        } else if (localName.equalsIgnoreCase("page")) {
            // Page labels come from the shared counter before it is incremented, so the first page
            // of a document is labelled "0". The render index is the page's position in its
            // spread, starting at 0.
            if (inPages) {
                ++pageIndexInSpread;

                final Page page = new Page();
                page.setVariants(document.getLayoutDescriptions());
                page.setLayer(document.getDefaultLayout());

                applyPageAttributes(attributes, page);

                page.setLabel(String.valueOf(pageCounter));

                // Sort order and attributes are applied before the implicit spread below is
                // created. A page that opens an implicit spread therefore gets the spread index
                // from before that spread's increment, and reads its own ressource.
                page.setSortOrder(spreadIndex);
                page.setOrderIndex(0);
                page.setRenderIndex(pageIndexInSpread);
                ++pageCounter;

                // A page with no enclosing spread gets a spread of its own. That spread copies the
                // page's id and name and is closed by the page's end tag through implicitSpread.
                if (currentSpread == null) {
                    implicitSpread = true;
                    ++spreadIndex;
                    currentSpreadSequence = new Article();
                    currentSpreadSequence.getLayouts().add(document.getDefaultLayout());
                    currentSpread = new Spread();
                    document.setCurrentPage(currentSpread);
                    currentSpread.setVariants(document.getLayoutDescriptions());
                    currentSpread.setLayer(document.getDefaultLayout());
                    currentSpread.setId(page.getId());
                    currentSpread.setName(page.getName());
                    currentSpread.setOrderIndex(0);
                    currentSpread.setSortOrder(spreadIndex);
                }
                currentSpread.getPages().add(page);
            } else if (inStructure) {
                // In the structure section a page tag switches to the spread registered under its
                // pageId. An unknown id yields null, and the scene tags under it are then skipped.
                currentSpread = this.spreadsByPageId.get(attributes.getValue("pageId"));
            }
        } else if (localName.equalsIgnoreCase("sections")) {
            inSections = true;
            // Each sections tag replaces the document's list store with an empty one.
            document.setIntegerListStore(new IntegerListStore());
        } else if (localName.equalsIgnoreCase("spread") && inSection) {
            // A spread inside a section adds only its numeric pageId to the current list. A
            // missing or non-numeric value is passed to Constants.parseInt as is.
            if (currentSection != null)
                currentSection.addInteger(Constants.parseInt(attributes.getValue("pageId")));
        } else if (localName.equalsIgnoreCase("section") && inSections) {
            inSection = true;
            // An existing list is reused. The list is handed to the store and reset only when the
            // section closes.
            if (currentSection == null) {
                currentSection = new IntegerList();
            }
        } else if (localName.equalsIgnoreCase("textStyles")) {
            // strict is set on the base class and is not cleared in this class. style tags are
            // therefore parsed from here on.
            super.strict = true;
        } else if (localName.equalsIgnoreCase("style") && strict) {
            parseTextStyle(attributes);
        } else if (localName.equalsIgnoreCase("medias") && !inStructure) {
            inMedias = true;
        } else if (localName.equalsIgnoreCase("media") && inMedias) {
            // Width and height become the media's size. The lang attribute becomes its default
            // locale, and locale children add file names per language.
            currentMedia = new Media();
            currentMedia.setId(attributes.getValue("id"));
            currentMedia.setMediaType(MediaType.fromValue(Constants.parseInt(attributes.getValue("type"))));
            currentMedia.setSize(new Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height"))));
            currentMedia.setDefaultLocale(attributes.getValue("lang"));
        } else if (localName.equalsIgnoreCase("locale") && inMedias && currentMedia != null) {
            currentMedia.putLocaleValue(attributes.getValue("fileName"), attributes.getValue("lang"));
        } else if (localName.equalsIgnoreCase("structure")) {
            inStructure = true;

        } else if (localName.equalsIgnoreCase("scene") && inStructure && currentSpread != null) {
            // The scene rectangle is stored both in the parser map used for framing and zones, and
            // in the document's rect map. The scene is also registered as a document spread under
            // its id.
            float x = Constants.parseFloat(attributes.getValue("x"));
            float y = Constants.parseFloat(attributes.getValue("y"));
            float width = Constants.parseFloat(attributes.getValue("width"));
            float height = Constants.parseFloat(attributes.getValue("height"));
            currentSceneId = attributes.getValue("id");
            spreadsBySceneId.put(currentSceneId, currentSpread);
            sceneRects.put(currentSceneId, new Rect(x, y, width, height));
            registerSpread(currentSceneId, currentSpread);
            document.getRects().put(currentSceneId, new Rect(x, y, width, height));
        } else if (localName.equalsIgnoreCase("shot") && inStructure && currentSceneId != null) {
            float x = Constants.parseFloat(attributes.getValue("x"));
            float y = Constants.parseFloat(attributes.getValue("y"));
            float width = Constants.parseFloat(attributes.getValue("width"));
            float height = Constants.parseFloat(attributes.getValue("height"));
            shotId = attributes.getValue("id");
            // Shots are kept in document order in shotIds. buildSections scans this list to
            // collect each scene's shots in that order.
            shotIds.add(shotId);

            shotSceneIds.put(shotId, currentSceneId);
            shotRects.put(shotId, new Rect(x, y, width, height));
            shotTypes.put(currentSceneId, attributes.getValue("type"));
            document.getSceneTypes().put(currentSceneId, attributes.getValue("type"));
        } else if (localName.equalsIgnoreCase("actions") && inStructure && currentSceneId != null) {
            // Entering actions mode sets the parser name to "actions", so the first child tag
            // creates the parser from that name rather than from its own.
            inActions = true;
            layoutElementName = localName;
            layoutElementParser = null;
        } else if (localName.equalsIgnoreCase("reader") && inStructure) {
            inReader = true;
            readerType = attributes.getValue("type");
            sceneList = attributes.getValue("scene_list");
            startScene = attributes.getValue("start_scene");
            endScene = attributes.getValue("end_scene");
        } else if (localName.equalsIgnoreCase("smartReading") && inStructure) {
            // Each smart reading attribute falls back to a fixed default when absent. The
            // background defaults to white at 30% alpha, the border to grey 216, the shadow to
            // grey 191, and the numeric values to 5. Overlay display defaults to true.
            smartReadingInfo = new ShapeStyle();

            String statInfo = attributes.getValue("statsInfo");
            if (statInfo != null) {
                smartReadingInfo.setLabel(statInfo);
            }

            String showOverlay = attributes.getValue("showOverlay");
            if (showOverlay != null) {
                smartReadingInfo.setDashed(Boolean.parseBoolean(showOverlay));
            } else {
                smartReadingInfo.setDashed(true);
            }

            String backgroundColor = attributes.getValue("backgroundColor");
            if (backgroundColor != null) {
                smartReadingInfo.setStrokeColor(Color.parseColor(Constants.normalizeColor(backgroundColor)));
            } else {
                smartReadingInfo.setStrokeColor(Color.argb((int) (255f * 0.3f), 255, 255, 255));
            }

            String borderColor = attributes.getValue("borderColor");
            if (borderColor != null) {
                smartReadingInfo.setFillColor(Color.parseColor(Constants.normalizeColor(borderColor)));
            } else {
                smartReadingInfo.setFillColor(Color.rgb(216, 216, 216));
            }

            String shadowColor = attributes.getValue("shadowColor");
            if (shadowColor != null) {
                smartReadingInfo.setAlpha(Color.parseColor(Constants.normalizeColor(shadowColor)));
            } else {
                smartReadingInfo.setAlpha(Color.rgb(191, 191, 191));
            }

            String shadowBlur = attributes.getValue("shadowBlur");
            if (shadowBlur != null) {
                smartReadingInfo.setShadowRadius(Float.parseFloat(shadowBlur));
            } else {
                smartReadingInfo.setShadowRadius(5);
            }

            String shadowOffsetX = attributes.getValue("shadowOffsetX");
            if (shadowOffsetX != null) {
                smartReadingInfo.setOpacity(Float.parseFloat(shadowOffsetX));
            } else {
                smartReadingInfo.setOpacity(5);
            }

            String shadowOffsetY = attributes.getValue("shadowOffsetY");
            if (shadowOffsetY != null) {
                smartReadingInfo.setCornerRadius(Float.parseFloat(shadowOffsetY));
            } else {
                smartReadingInfo.setCornerRadius(5);
            }

            String borderWidth = attributes.getValue("borderWidth");
            if (borderWidth != null) {
                smartReadingInfo.setStrokeWidth(Float.parseFloat(borderWidth));
            } else {
                smartReadingInfo.setStrokeWidth(5);
            }
        } else if (localName.equalsIgnoreCase("extra") && inReader && readerType != null) {
            // An extra tag inside a typed reader enters actions mode with no parser name, so the
            // first child tag chooses the kind of layout element. No action element is built here.
            // Its closing tag builds the descriptions for the reader's scenes.
            inActions = true;
            layoutElementName = null;
            inExtra = true;
        }
    }

    /**
     * Shared by spreads and pages. The zaveSource chosen below decides the cache name and the key
     * under which the page is registered in the document.
     */
    private void applyPageAttributes(Attributes attributes, Page page) {
        page.setId(attributes.getValue("pageId"));
        page.setRenderer(document.getSettings());

        String zaveSource;
        // A child page takes its source key from the enclosing spread. A spread, or a page with no
        // enclosing spread, reads its own ressource attribute.
        if (page != currentSpread && currentSpread != null) {
            zaveSource = currentSpread.getCacheKey();
        } else {
            zaveSource = attributes.getValue("ressource");
        }

        // pageContentMode is stored as the page index.
        page.setPageIndex(Constants.parseInt(attributes.getValue("pageContentMode"), -1));

        // The cache key always comes from the tag's own ressource attribute, even for a child page
        // whose cache name and registration use the spread's key.
        page.setCacheKey(attributes.getValue("ressource"));
        page.setCacheName(resolveResourcePath(zaveSource, ""));

        document.addPage(zaveSource, page);

        // The owner id comes from id, or from singlePageId when id is absent.
        if (attributes.getValue("id") != null)
            page.setOwnerId(attributes.getValue("id"));
        else
            page.setOwnerId(attributes.getValue("singlePageId"));

        page.setName(attributes.getValue("name"));

        page.setFileName(attributes.getValue("fileName"));

        final String preview = attributes.getValue("preview");
        if (!TextUtils.isEmpty(preview)) {
            // The preview path is resolved through the resource folder, while the thumbnail is
            // joined directly under the document directory.
            page.setPreview(resolveResourcePath(zaveSource, preview));
        }

        String thumbnail = attributes.getValue("thumbnail");
        if (!TextUtils.isEmpty(thumbnail)) {
            page.setThumbnail(documentDirectory + File.separator + thumbnail);
        }

        // The cover path comes from statsInfo, or from stat when statsInfo is absent.
        String statInfo = attributes.getValue("statsInfo");
        if (statInfo != null) {
            page.setCoverPath(statInfo);
        } else {
            page.setCoverPath(attributes.getValue("stat"));
        }

        // if width and height are specified, they override the default ones.
        final String width = attributes.getValue("width");
        final String height = attributes.getValue("height");
        // The size changes only when both width and height are present. The scale is the declared
        // width divided by the display width. For example, width 1536 on a display 768 pixels wide
        // gives a scale of 2.
        if (width != null && height != null) {
            final Point displaySize = DeviceUtils.getDisplaySize(context);
            float selectedWidth = Constants.parseFloat(width);
            float selectedHeight = Constants.parseFloat(height);
            float screenWidth = displaySize.x;
            page.setSize(new Size(selectedWidth, selectedHeight));
            page.setScale(selectedWidth / screenWidth);
        }

        // used in the md5 identifier of the pdf description
        final String indexInPdf = attributes.getValue("indexInPdf");
        if (indexInPdf != null) {
            page.setIndexInPdf(Constants.parseInt(indexInPdf));
        }

        String backgroundColor = attributes.getValue("backgroundColor");
        page.setBackgroundColor(backgroundColor);

        // For a spread, the owner id was set just above, so the spread itself adds an anchor. Each
        // child page then adds another anchor with the same owner id and the spread's sort order.
        if (currentSpread != null && currentSpread.getOwnerId() != null) {
            // the spread's owner id is registered as an anchor
            final Anchor anchor = new Anchor(currentSpread.getOwnerId());
            anchor.setArtIndex(currentSpread.getSortOrder());
            anchor.setPageIndex(0);
            addElement(anchor);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // While an action block is open, each closing tag goes to the child parser. The branches
        // below run only once that parser reports it is finished, or when no parser exists, which
        // lets the closing actions or extra tag through.
        super.endElement(uri, localName, name);
        if (inActions && null != layoutElementParser) {
            layoutElementParser.endElement(uri, localName, name);

            if (!layoutElementParser.isFinished())
                return;
        }

        if (localName.equalsIgnoreCase("pages") && inPages) {
            inPages = false;
        } else if ((localName.equalsIgnoreCase("spread") || (localName.equalsIgnoreCase("page") && implicitSpread)) && inPages && currentSpread != null) {
            // A named spread with no child pages takes the next label. It is then rebuilt as a new
            // Spread wrapping its page form, before layout.
            if (currentSpread.getPages().size() == 0 && currentSpread.getName() != null) {
                currentSpread.setLabel(String.valueOf(pageCounter));
                pageCounter++;
                Page page = currentSpread.toPage();
                currentSpread = new Spread(page);
            }

            //If the spread is an double page, we have to have 2 different index (one by page)
            pageIndexInSpread = -1;

            // Layout must run before the spread is added to its article, so the overlays exist
            // when it is registered.
            layoutSpread(currentSpread);
            currentSpreadSequence.getLayouts().get(0).getPages().add(currentSpread);
            currentSpread.setLayer(currentSpreadSequence.getLayouts().get(0));
            document.addArticle(currentSpreadSequence);

            // Right-to-left documents relabel pages in reverse. For example, pages labelled "4"
            // and "5" with the counter at 6 become "5" and "4".
            if (document.isRightToLeft()) {
                int index = 1;
                for (Page spreadPage : currentSpread.getPages()) {
                    spreadPage.setLabel(String.valueOf(pageCounter - index));
                    index++;
                }
            }

            // The spread is registered by id for the structure section. currentSpread is then
            // cleared, so a following page without a spread creates an implicit one.
            spreadsByPageId.put(currentSpread.getId(), currentSpread);
            currentSpread = null;
            implicitSpread = false;
        } else if (localName.equalsIgnoreCase("sections")) {
            inSections = false;
        } else if (localName.equalsIgnoreCase("section") && inSections) {
            // The finished list joins the store only when one exists. inSection is cleared either
            // way, so spread tags outside sections start spreads again.
            if (currentSection != null) {
                document.getIntegerListStore().addIntegerList(currentSection);
                currentSection = null;
            }
            inSection = false;
        } else if (localName.equalsIgnoreCase("medias") && inMedias) {
            inMedias = false;
        } else if (localName.equalsIgnoreCase("media") && inMedias && currentMedia != null) {
            // Media are stored by id when they close, so a repeated id replaces the earlier media.
            document.getMediaById().put(currentMedia.getId(), currentMedia);
        } else if (localName.equalsIgnoreCase("scene") && inStructure && currentSpread != null) {
            currentSceneId = null;
        } else if (localName.equalsIgnoreCase("actions") && inStructure && currentSceneId != null) {
            // The action element is framed to the scene rectangle relative to its spread's size.
            // Any exception is logged and dropped, so one bad element does not stop parsing.
            if (layoutElementParser != null) {
                try {
                    Spread spread = spreadsBySceneId.get(currentSceneId);

                    LayoutElementDescription layoutElementDescription = layoutElementParser.createDescription();
                    layoutElementDescription.setFrame(sceneRects.get(currentSceneId), spread.getSize());

                    spread.addLayoutElement(layoutElementDescription);
                } catch (Exception e) {
                    Log.e("AVEPdfDocumentParser", e.toString());
                    e.printStackTrace();
                }
            }

            // Actions state is reset whether or not a description was built, so the next actions
            // tag starts from scratch.
            this.inActions = false;
            this.layoutElementParser = null;
            this.layoutElementName = null;
        } else if (localName.equalsIgnoreCase("reader") && inStructure) {
            this.inReader = false;
            this.sceneList = null;
            this.readerType = null;
            this.startScene = null;
            this.endScene = null;
        } else if (localName.equalsIgnoreCase("extra") && inReader && readerType != null) {
            try {
                // The scene list comes from the comma-separated scene_list. Without it, the start
                // and end scenes are used as a pair, not a range: start "s1" and end "s4" give
                // just those two scenes. Equal start and end give one scene.
                String[] sceneListArr = null;
                if (this.sceneList != null && this.sceneList.length() != 0) {
                    sceneListArr = this.sceneList.split(",");
                } else if (startScene != null) {
                    if (!startScene.equals(endScene)) {
                        sceneListArr = new String[]{startScene, endScene};
                    } else {
                        sceneListArr = new String[]{startScene};
                    }

                }

                // Only reader types 711, 712 and 730 build reading motions.
                if ((this.readerType.contentEquals("711")
                        || this.readerType.contentEquals("712")
                        || this.readerType.contentEquals("730")) && sceneListArr != null) {
                    buildSections(sceneListArr);
                }

                if (layoutElementParser != null && sceneListArr != null) {
                    Spread currentScenePage = null;
                    for (String sceneId : sceneListArr) {
                        currentScenePage = spreadsBySceneId.get(sceneId);

                        // Each scene receives its own clone of the description, framed to that
                        // scene's rectangle. The element identifier is mapped back to the scene id
                        // in the document.
                        LayoutElementDescription layoutElementDescription = (LayoutElementDescription) layoutElementParser.createDescription().clone();
                        layoutElementDescription.setFrame(sceneRects.get(sceneId), currentScenePage.getSize());

                        currentScenePage.addLayoutElement(layoutElementDescription);

                        registerFileName(sceneId, layoutElementDescription.getIdentifier());

                        // A marker parser also yields a fresh, uncloned description. Its anchor is
                        // tied to that description's identifier and to the scene spread's sort
                        // order, and both are added.
                        if (layoutElementParser instanceof LEMarkerParser) {
                            ActionListElementDescription layoutElementDescription2 = (ActionListElementDescription) layoutElementParser.createDescription();
                            Anchor anchor = ((LEMarkerParser) layoutElementParser).getMarker();
                            if (anchor != null) {
                                anchor.setLayoutEntry(layoutElementDescription2.getIdentifier());
                                anchor.setArtIndex(currentScenePage.getSortOrder());
                                anchor.setPageIndex(0);
                                this.addElement(anchor);
                            }
                            currentScenePage.addLayoutElement(layoutElementDescription2);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("AVEPdfDocumentParser", e.toString());
                e.printStackTrace();
            }

            // All action and reader values are cleared here, but inReader stays true until the
            // reader tag itself closes.
            this.smartReadingInfo = null;
            this.sceneList = null;
            this.startScene = null;
            this.endScene = null;
            this.readerType = null;
            this.inActions = false;
            this.layoutElementName = null;
            this.layoutElementParser = null;

        } else if ((localName.equalsIgnoreCase("smartReading") || localName.equalsIgnoreCase("smartZooming")) && inReader && readerType != null) {
            // Without an extra block, the closing smartReading or smartZooming tag builds the
            // sections, and only from an explicit scene_list.
            if (sceneList != null && sceneList.length() != 0 && !inExtra) {
                String[] sceneListArr = sceneList.split(",");
                if ((readerType.contentEquals("711") || readerType.contentEquals("712") || this.readerType.contentEquals("730"))) {
                    buildSections(sceneListArr);
                }
            }
        } else if (localName.equalsIgnoreCase("structure_info")) {
            // The structure is complete at this point, so the articles and sections read so far
            // can be given position locations.
            this.loadFonts();
        }

        // Checked after the chain, so any extra closing tag clears the flag whichever branch ran
        // above.
        if (localName.equalsIgnoreCase("extra")) {
            inExtra = false;
        }
    }

    private void loadFonts() {
        // Assigns each article's page, and each page inside a spread, a position made of section
        // index, index within the section, and page index.
        IntegerListStore sections = document.getIntegerListStore();
        List<Article> articles = document.getArticles();
        if (sections != null) {
            int storeIndex = 0;
            int articleIndex = 0;

            // Every integer in every list consumes the next article in document order; only the
            // count matters, not the value. Lists of 3 and 2 entries give articles 0–2 positions
            // (0,0..2), and articles 3–4 positions (1,0..1). Integers beyond the article count are
            // skipped.
            for (IntegerList integerList : sections.getIntegerLists()) {
                int intIndex = 0;

                for (Integer snapIndex : integerList.getIntegers()) {
                    if (articleIndex < articles.size()) {
                        final Page page = articles.get(articleIndex).getCurrentPage(super.context);

                        String key = new StringBuilder().append(storeIndex).append("/").append(intIndex).toString();
                        page.setPositionLocation(new PagePositionLocation(this.options.fontName, storeIndex, intIndex, 0));
                        if (page instanceof Spread) {
                            int pageIndexInSpread = 0;
                            for (Page spreadPage : ((Spread) page).getPages()) {
                                spreadPage.setPositionLocation(new PagePositionLocation(this.options.fontName, storeIndex, intIndex, pageIndexInSpread));
                                pageIndexInSpread += 1;
                            }
                        }
                        intIndex += 1;
                        articleIndex += 1;
                    }
                }
                storeIndex += 1;
            }
        } else {
            // Without a section store, each article forms its own section. Article n gets position
            // (n,0), and its spread pages are numbered from 0.
            int sectionIndex = 0;

            for (Article article : articles) {
                final Page page = article.getCurrentPage(super.context);

                page.setPositionLocation(new PagePositionLocation(this.options.fontName, sectionIndex, 0, 0));
                if (page instanceof Spread) {
                    int pageIndexInSpread = 0;
                    for (Page spreadPage : ((Spread) page).getPages()) {
                        spreadPage.setPositionLocation(new PagePositionLocation(this.options.fontName, sectionIndex, 0, pageIndexInSpread));
                        pageIndexInSpread += 1;
                    }
                }
                sectionIndex += 1;
            }
        }
    }

    /**
     * Adds the background descriptions of the spread's pages as overlays and enables the spread.
     */
    private void layoutSpread(Spread spread) {

        // a spread without pages is rendered from its own file.
        if (spread.getPages().isEmpty()) {
            // A spread with no pages is drawn from its own file. Its file name decides between a
            // PDF and an image description, placed at the origin.
            final Point2 location = new Point2(0, 0);
            LayoutElementDescription layoutElementDescription;
            if (spread.getFileName().contains(".pdf")) {
                layoutElementDescription = createPdfDescription(spread, spread, location);
            } else {
                layoutElementDescription = createImageDescription(spread, spread, location);
            }

            spread.addOverlay(layoutElementDescription);
        } else {
            final int pageCount = spread.getPages().size();

            // With a JSON model builder and engine settings present, one combined description
            // covers the spread for one or two pages. Spreads with more pages get no overlay on
            // this path.
            if (super.document.getJsonModelBuilder() != null && EngineSettings.settingsModel != null) {
                if (pageCount == 2) {
                    spread.addOverlay(createDoublePageDescription(spread, spread.getPages().get(0), spread.getPages().get(1)));
                } else if (pageCount == 1) {
                    spread.addOverlay(createDoublePageDescription(spread, spread.getPages().get(0), null));
                }
            } else {
                for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
                    final Page page = spread.getPages().get(pageIndex);
                    // Pages are laid side by side: x is the width of the pages before this one,
                    // and each page is centred vertically. For example, a 1000-high spread with an
                    // 800-high page gives y = 100.
                    final Point2 location = new Point2(spread.getWidthUpTo(pageIndex), (spread.getSize().height - page.getSize().height) / 2.0);
                    LayoutElementDescription layoutElementDescription;

                    // A missing file name, or one not containing ".pdf", uses an image
                    // description.
                    if (TextUtils.isEmpty(page.getFileName()) || !page.getFileName().contains(".pdf")) {
                        layoutElementDescription = createImageDescription(spread, page, location);
                    } else {
                        layoutElementDescription = createPdfDescription(spread, page, location);
                    }
                    spread.addOverlay(layoutElementDescription);
                }
            }
        }

        spread.setEnabled(true);
    }

    protected String resolveResourcePath(String containerDirectory, String fileName) {
        // Builds documentDirectory/prefix/container/fileName. The container part is dropped,
        // leaving documentDirectory, two separators and the file name, when the container is empty
        // or when either argument already starts with the prefix folder.
        String extraDirectory = ReaderConfig.savePartExtensionCapital + File.separator;
        String containerPath;
        if (TextUtils.isEmpty(containerDirectory) || containerDirectory.startsWith(extraDirectory) || fileName.startsWith(extraDirectory)) {
            containerPath = "";
        } else {
            containerPath = extraDirectory + containerDirectory;
        }
        return new StringBuilder().append(documentDirectory)
                .append(File.separator)
                .append(containerPath)
                .append(File.separator)
                .append(fileName)
                .toString();
    }

    public LEPDFDescription createPdfDescription(Spread parent, Page page, Point2 location) {
        final FileSource fileSource = new FileSource();
        fileSource.setType(FileSourceType.File);
        fileSource.setRelativePath(page.getFileName());
        // The absolute path is resolved under the parent spread's cache key, so child pages read
        // from their spread's folder.
        fileSource.setAbsolutePath(resolveResourcePath(parent.getCacheKey(), page.getFileName()));

        final String preview = parent.getPreview();
        // Page fitting is enabled when the spread's preview is a .jpg or .png image.
        final boolean fitPage = !TextUtils.isEmpty(preview) && (preview.contains(".jpg") || preview.contains(".png"));

        // Size and position are stored as fractions of the spread. The location passed in is
        // divided in place, so the caller's Point2 is changed.
        final Size relativeSize = new Size(page.getSize().width / parent.getSize().width, page.getSize().height / parent.getSize().height);

        location.x /= parent.getSize().width;
        location.y /= parent.getSize().height;
        Rect bounds = new Rect(location, relativeSize);

        LEPDFDescription layoutElementDescription = new PdfLayoutElement();
        layoutElementDescription.setCropRect(new Rect(0.0, 0.0, 1.0, 1.0));
        layoutElementDescription.setAbsoluteFrame(bounds, parent.getSize());
        layoutElementDescription.setPage(page);
        layoutElementDescription.setSource(fileSource);
        layoutElementDescription.setPageIndex(page.getIndexInPdf());
        layoutElementDescription.setColor(Color.WHITE);
        layoutElementDescription.setFitToPage(fitPage);

        String fileName = page.getFileName();
        if (TextUtils.isEmpty(page.getFileName())) {
            fileName = parent.getFileName();
        }

        if (fileName == null)
            fileName = "";

        // layout element must have a unique identifier, we use here a concatenation of the file name, the sort order and the index in its pdf
        layoutElementDescription.setName(MD5.getHashString(fileName + page.getSortOrder() + "-" + page.getIndexInPdf()));

        // Only child pages with a preview or thumbnail copy them. The preview goes into the
        // document name and the thumbnail into the password.
        if (page != parent && (!TextUtils.isEmpty(page.getPreview()) || !TextUtils.isEmpty(page.getThumbnail()))) {
            layoutElementDescription.setDocumentName(page.getPreview());
            layoutElementDescription.setPassword(page.getThumbnail());
        }

        return layoutElementDescription;
    }

    private LEImageDescription createImageDescription(Spread parent, Page page, Point2 location) {
        // Unlike the PDF case, the location is not modified. A new relative point is built from
        // it.
        final Size spreadSize = parent.getSize();
        final Size relativeSize = new Size(page.getSize().width / spreadSize.width, page.getSize().height / spreadSize.height);
        final Rect bounds = new Rect(new Point2(location.x / spreadSize.width, location.y / spreadSize.height), relativeSize);

        LEImageDescription layoutElementDescription = new LEImageDescription();

        layoutElementDescription.setDate(document.getDate());
        layoutElementDescription.setAbsoluteFrame(bounds, spreadSize);
        layoutElementDescription.setBounds(new RectF(0,0,1,1));
        layoutElementDescription.setCached(false);
        layoutElementDescription.setScaleToFit(false);
        layoutElementDescription.setAnimated(false);
        layoutElementDescription.setRotation(0);
        layoutElementDescription.setMuted(false);
        layoutElementDescription.setLoop(true);

        // The resolved file path is tried first, then the page's preview, then its thumbnail.
        String mainSource = StringUtils.firstNonNullOrEmpty(
                resolveResourcePath(parent.getCacheKey(), page.getFileName()),
                page.getPreview(),
                page.getThumbnail()
        );

        File mainSourceFile = new File(mainSource);
        // A missing file is only logged. The description is still built with that path.
        if (!mainSourceFile.exists()) {
            Log.e("AVEPDFDocumentParser", "Background image file (" + mainSourceFile + ") don't exists, zave either corrupted or illformed.");
        }

        // The relative path is the spread's cache key joined with the file's name.
        layoutElementDescription.setMainSource(new FileSource(FileSourceType.File, parent.getCacheKey() + File.separator + mainSourceFile.getName(), mainSourceFile.getAbsolutePath()));
        layoutElementDescription.setFile(mainSourceFile.getParent(), mainSourceFile.getName());

        return layoutElementDescription;
    }

    private LayoutElementDescription createDoublePageDescription(Spread parent, Page leftPage, @Nullable Page rightPage) {
        // The element covers the whole spread. Its size is twice the spread's size, and it records
        // the parser's current spread index.
        final Size parentSize = parent.getSize();

        final Size relativeSize = new Size(1, 1);
        final Rect bounds = new Rect(new Point2(0, 0), relativeSize);

        final ResourceLayoutElement layoutElementDescription;
        layoutElementDescription = new ResourceLayoutElement();

        layoutElementDescription.setDate(document.getDate());
        layoutElementDescription.setPage(parent);
        layoutElementDescription.setAbsoluteFrame(bounds, parentSize);
        layoutElementDescription.setVisible(true);
        layoutElementDescription.setSize(new Size(parentSize.width * 2, parentSize.height * 2));
        layoutElementDescription.setSpreadIndex(spreadIndex);

        // The title and subtitle carry the paneling and translation paths from the engine
        // settings, which layoutSpread checks are present before calling this.
        layoutElementDescription.setTitle(EngineSettings.settingsModel.panelingPath);
        layoutElementDescription.setSubtitle(EngineSettings.settingsModel.translationPath);

        String mainSource = StringUtils.firstNonNullOrEmpty(
                resolveResourcePath(parent.getCacheKey(), leftPage.getFileName()),
                leftPage.getPreview(),
                leftPage.getThumbnail()
        );

        File mainSourceFile = new File(mainSource);
        if (!mainSourceFile.exists()) {
            Log.e("AVEPDFDocumentParser", "Background left image file (" + mainSourceFile + ") don't exists, zave either corrupted or illformed.");
        }

        // the thumbnail attribute stores the left page image
        layoutElementDescription.setThumbnail(new FileSource(FileSourceType.File, parent.getCacheKey() + File.separator + mainSourceFile.getName(), mainSourceFile.getAbsolutePath()));

        // the preview attribute stores the right page image, if any
        if (rightPage != null) {
            mainSource = StringUtils.firstNonNullOrEmpty(
                    resolveResourcePath(parent.getCacheKey(), rightPage.getFileName()),
                    rightPage.getPreview(),
                    rightPage.getThumbnail()
            );

            mainSourceFile = new File(mainSource);
            if (!mainSourceFile.exists()) {
                Log.e("AVEPDFDocumentParser", "Background right image file (" + mainSourceFile + ") don't exists, zave either corrupted or illformed.");
            }

            layoutElementDescription.setPreview(new FileSource(FileSourceType.File, parent.getCacheKey() + File.separator + mainSourceFile.getName(), mainSourceFile.getAbsolutePath()));
        }

        return layoutElementDescription;
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text inside an action block goes to the child parser as well as the base class.
        if (inActions && null != layoutElementParser) {
            layoutElementParser.characters(ch, start, length);
        }
    }

    private void buildSections(String[] sceneIds) {
        // Walks the scenes in reading order and groups consecutive scenes on one spread into a
        // single motion of zones. Each move to another spread links the two motions as next and
        // previous. previousSpread starts as the first scene's spread, so the first scene always
        // joins that spread's motion.
        sectionByPage = new HashMap<Spread, ReadingMotion>();
        Spread previousSpread = this.spreadsBySceneId.get(sceneIds[0]);
        String statInfo = "";
        // Type 730 labels motions "730". Every other type, including 712, labels them "711".
        if (this.readerType.contentEquals("730")) {
            statInfo = "730";
        } else {
            statInfo = "711";
        }

        for (String sceneId : sceneIds) {
            Spread currentSpread = this.spreadsBySceneId.get(sceneId);
            ReadingMotion previousMotion = getOrCreateSection(sceneId, previousSpread);

            // The smart reading style is set on the previous spread's motion at each step.
            previousMotion.setMotionStyle(smartReadingInfo);
            if (previousSpread == currentSpread) {
                ReadingZone zone = new ReadingZone();
                zone.setSceneId(sceneId);
                zone.setBounds(sceneRects.get(sceneId));
                zone.setZoneType(Constants.ReadingZoneType.fromValue(Constants.parseInt(shotTypes.get(sceneId))));

                // Every shot recorded for this scene is added to the zone with its rectangle, in
                // document order.
                for (String currentShotId : shotIds) {
                    if (shotSceneIds.get(currentShotId).equals(sceneId)) {
                        zone.getShots().add(currentShotId);
                        zone.getShotRects().put(currentShotId, shotRects.get(currentShotId));
                    }
                }

                previousMotion.getZones().add(zone);
                previousMotion.setLabel(statInfo);
                previousSpread = currentSpread;
            } else {
                ReadingMotion currentZone = getOrCreateSection(sceneId, currentSpread);

                // A spread revisited after the path has moved on already has a linked motion. That
                // motion is committed to the spread and replaced with a fresh one. For example,
                // scenes A1, A2, B1, A3 give A the motions [A1,A2] and [A3], and B the motion
                // [B1], linked in that order.
                if (currentZone.getNextMotion() != null) {
                    currentSpread.getReadingMotions().add(currentZone);
                    sectionByPage.remove(currentSpread);
                    currentZone = getOrCreateSection(sceneId, currentSpread);
                }

                ReadingZone zone = new ReadingZone();
                zone.setBounds(sceneRects.get(sceneId));
                zone.setSceneId(sceneId);
                zone.setZoneType(Constants.ReadingZoneType.fromValue(Constants.parseInt(shotTypes.get(sceneId))));
                currentZone.getZones().add(zone);
                currentZone.setLabel(statInfo);

                for (String currentShotId : shotIds) {
                    if (shotSceneIds.get(currentShotId).equals(sceneId)) {
                        zone.getShots().add(currentShotId);
                        zone.getShotRects().put(currentShotId, shotRects.get(currentShotId));
                    }
                }

                previousMotion.setNextMotion(currentZone);
                currentZone.setPreviousMotion(previousMotion);
                previousSpread = currentSpread;
            }
        }

        // Motions still in the map are committed only here, after the walk, so a spread's earlier
        // committed motion precedes its last one.
        for (Map.Entry<Spread, ReadingMotion> entry : sectionByPage.entrySet()) {
            entry.getKey().getReadingMotions().add(entry.getValue());
        }
        sectionByPage = null;
    }

    public void registerSpread(String id, Spread spread) {
        // Registers a spread in the document under the given key, which is a scene id at the shown
        // call.
        document.getSpreads().put(id, spread);
    }

    public void registerFileName(String name, String layoutElementId) {
        // Maps a layout element identifier to a scene id. The shown call passes the scene id as
        // the name.
        document.getSceneIdsByLayoutElement().put(layoutElementId, name);
    }

    private ReadingMotion getOrCreateSection(String spreadKey, Spread spread) {
        // Keeps at most one open motion per spread in the map. A new motion takes the spread's id
        // as its page id.
        ReadingMotion section = sectionByPage.get(spread);
        if (section == null) {
            section = new ReadingMotion();
            section.setPageId(spread.getId());
            sectionByPage.put(spread, section);
        }
        return section;
    }
}
