/*
 * Loads a packaged document from a path on a background thread and hands the result, or a failure,
 * to a listener through a handler. An existing path ending in .pdf only records the PDF type. An
 * existing directory is parsed from its documentInfo file into reader entries, and one of them is
 * chosen to set the document type and to build the document with a parser. Description, gallery,
 * navigation tables of contents, GUI, default bars, menu bar, translation setup and stats are then
 * attached. Success is posted only once loading has returned and any pending translation render
 * has flushed, with three shared atomic flags deciding which thread posts it.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.reporting.ErrorReporter;
import com.ralvavan.dp.reader.engine.EngineSettings;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.layoutelements.translation.render.HtmlTranslationRender;
import com.ralvavan.dp.reader.layoutelements.translation.render.RenderCallback;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentDescription;
import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.ReaderInfo;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.gui.ExtendedBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.json.JsonModelBuilder;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonLocation;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgen;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenContent;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenData;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.stats.KeyedStatsEvent;
import com.ralvavan.dp.reader.model.stats.NamedStatsEvent;
import com.ralvavan.dp.reader.model.stats.ThreePartStatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.parser.document.AVEDocumentParser;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.crypto.InputStreamFactory;

import es.rba.historianationalgeographic.android.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All the "scripts" responsible for creating the book data (GUI, layouts and so on).
 */
public class DocumentLoader {

    /**
     * Holds all of stats parsers.
     */
    protected static HashMap<String, StatParser> statParsers = new HashMap<String, StatParser>();

    /**
     * Listener for load events.
     */
    public interface DocumentLoadListener {

        /**
         * Document has been loaded with the given success value.
         *
         * @param success  Whether the operation succeeded.
         * @param document The result document.
         */
        void onDocumentLoaded(boolean success, AVEDocument document);
    }

    /**
     * Interface for classes that parse statistics events.
     */
    protected interface StatParser {

        /**
         * Parser implementation.
         *
         * @param element XML element used to parse.
         *
         * @return The stat object.
         */
        StatsEvent parseStat(Element element);
    }

    /**
     * Options for loading the document.
     */
    public static class LoadOptions {

        /**
         * When set, the GUI description is not read.
         */
        public boolean enabled = false;

        /**
         * Options for parsing.
         */
        public DocumentParser.ParserOptions settings = null;
    }

    /**
     * Handler through which the loader thread and the translation callback post listener calls, so
     * the listener runs on the handler's thread rather than on the thread that finished the work.
     */
    private final Handler handler = SafeHandler.getInstance().createHandler();

    private DocumentLoadListener listener;
    /**
     * Starts true and is cleared by parseDocument only while a translation render is pending;
     * onTranslationLoaded sets it back.
     */
    private AtomicBoolean readyToShow = new AtomicBoolean(true);
    /**
     * Set by load() after validateFile returns; together with readyToShow it decides whether
     * load() or onTranslationLoaded posts the success callback.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Claimed with compareAndSet by the two posted success paths, so at most one of them posts the
     * success callback per loader.
     */
    private final AtomicBoolean notified = new AtomicBoolean(false);
    /**
     * May be null; parseDocument creates it when a parser needs settings, and its enabled flag
     * suppresses GUI parsing.
     */
    private LoadOptions options;
    private Context context;
    private String path;
    private Constants.DocumentType documentType;
    /**
     * Reader entries from documentInfo, set by parseDocument; not set on the .pdf branch or when
     * reading fails before this assignment.
     */
    private List<PageMetadata> readers;
    private AVEDocument document;
    /**
     * Custom GUI file set through setGuiPath; when empty, parseDocument looks for gui.xml or
     * magazine.xml inside the document directory.
     */
    private String guiPath;

    /**
     * Only stores its arguments; no file is touched until load() runs.
     */
    public DocumentLoader(Context context, String path, @Nullable LoadOptions options) {
        this.context = context;
        this.path = path;
        this.options = options;
    }

    /**
     * Same as the three-argument constructor with null options, so GUI parsing is on and parser
     * settings are created on demand.
     */
    public DocumentLoader(Context context, String path) {
        this(context, path, null);
    }

    /**
     * Starts a new thread per call that runs validateFile. Any exception from that work ends in a
     * posted failure callback with a null document. Success is posted here only when no
     * translation render is pending; otherwise onTranslationLoaded posts it later.
     */
    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    validateFile();
                    // loaded is set before readyToShow is read, and onTranslationLoaded sets
                    // readyToShow before reading loaded, so whichever finishes second sees both
                    // true. If the render flushes first, this thread posts; if parsing returns
                    // first with readyToShow false, the render callback posts.
                    loaded.set(true);
                    if (readyToShow.get() && notified.compareAndSet(false, true)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyListener(true, document);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Also catches the NullPointerException parseDocument throws when no document
                    // was built, and runtime errors from missing list entries; the failure post is
                    // not guarded by notified.
                    Log.e("AVEDocumentController", "Exception : " + e.toString());
                    ErrorReporter.log("reader", "Parsing error. Verify content and the drm key if zave has DRM.");
                    ErrorReporter.log(e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyListener(false, null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Chooses the branch from the path. An existing path ending in .pdf, even a directory, only
     * sets the PDF type, and any other existing directory is parsed. An existing non-.pdf file and
     * a missing path each throw with their own message, which load() turns into a failure
     * callback.
     */
    private void validateFile() throws Exception {

        File fileTest = new File(path);
        if (fileTest.exists() && path.endsWith(".pdf")) {
            setPdfType();
        } else if (fileTest.exists() && fileTest.isDirectory()) {
            parseDocument();
        } else {
            // not existing or not an AVE document
            if (fileTest.exists()) {
                throw new Exception(" document builder exception => unknown file format ! ");
            } else if (!fileTest.exists()) {
                throw new Exception(" document builder exception => file doesn't exist ! ");
            }
        }
    }

    /**
     * Records only the type; document and readers stay unset on this branch.
     */
    private void setPdfType() {
        documentType = Constants.DocumentType.AVEDocumentTypePdf;
    }

    /**
     * Builds the document from the directory's documentInfo. It picks the start reader, creates
     * and runs that type's parser, and attaches description, gallery and TOCs. It then applies
     * GUI, search database, content info, default browse bars, menu bar, translation setup,
     * transition and stats in that order, since later steps read what earlier ones set on the
     * document.
     */
    private void parseDocument() throws IOException, ParserConfigurationException, SAXException {
        // Parsed once here and passed to readReaders, readDocumentDescription and readStats so
        // none of them reads the file again.
        Document xmlDocument = readDocumentInfo(path);

        readers = readReaders(path, xmlDocument);

        // Find a fixed layout
        PageMetadata fixedLayoutReader = null;
        // The first reader whose startReader attribute parsed true wins; readers keep the order of
        // the documentInfo file.
        for (PageMetadata reader : readers) {
            if (reader.isFixedLayout()) {
                fixedLayoutReader = reader;
                break;
            }
        }

        // If no fixed layout found, use the first one
        if (fixedLayoutReader == null && readers.size() > 0) {
            // Without a start reader the first listed one is used; an empty list leaves
            // fixedLayoutReader null, so no document is built and the null check below throws.
            fixedLayoutReader = readers.get(0);
        }

        // Read fixed layout
        if (fixedLayoutReader != null) {
            // readReaders stores the reader's type in title, its fileName in publisher, its toc in
            // source and its gallery in revision, so these four are raw attribute values.
            String readerName = fixedLayoutReader.getTitle();
            String compressedFileName = fixedLayoutReader.getPublisher();
            String tableOfContentArraString = fixedLayoutReader.getSource();
            String galleryArrayString = fixedLayoutReader.getRevision();

            // A type equal to the PDF reader name gives the PDF type, the reflow-nextgen name
            // gives Reflow, and any other name, including an unknown one, gives Mag.
            if (readerName.contentEquals(Constants.ReaderType.ReaderTypePdf.getPrimaryName())) {
                this.documentType = Constants.DocumentType.AVEDocumentTypePdf;
            } else if (readerName.contentEquals(Constants.ReaderType.ReaderTypeReflowNextgen.getPrimaryName())) {
                this.documentType = Constants.DocumentType.AVEDocumentTypeReflow;
            } else {
                this.documentType = Constants.DocumentType.AVEDocumentTypeMag;
            }

            // A parser is only created when the reader names a non-empty content file; without one
            // no document is built here and the check after the TOC step throws.
            if (compressedFileName != null && compressedFileName.length() != 0 && documentType != null) {
                if (options == null)
                    options = new LoadOptions();

                if (options.settings == null)
                    options.settings = new DocumentParser.ParserOptions();
                // The parser's fontName is the reader's id attribute, which readReaders stores
                // through setAuthor.
                options.settings.fontName = fixedLayoutReader.getAuthor();

                // The parser is created for every type, but for Reflow its parse() is not called
                // and a bare AVEDocument on the directory is used instead.
                DocumentParser parser = ParserFactory.getInstance().createParser(context,
                        documentType, path + File.separator + compressedFileName, options.settings);
                if (documentType.equals(Constants.DocumentType.AVEDocumentTypeReflow))
                    document = new AVEDocument(path);
                else
                    document = parser.parse();
                DocumentDescription docDescription = readDocumentDescription(xmlDocument);
                document.setDocumentDescription(docDescription);
                document.setDocumentType(documentType);
                // The toc attribute string is handed to the document unchanged.
                document.setToc(tableOfContentArraString);

                // The default gallery is gallery.xml in the directory, and the reader's gallery
                // attribute replaces it only when that file exists. Example: gallery="g2.xml" with
                // no such file falls back to gallery.xml. The gallery section is left unset when
                // the chosen file is missing or unreadable.
                String documentName = path + "/gallery.xml";
                if (galleryArrayString != null) {
                    File galleryFile = new File(path + File.separator + galleryArrayString);
                    if (galleryFile.exists())
                        documentName = path + File.separator + galleryArrayString;
                }
                File galleryFile = new File(documentName);
                if (galleryFile.exists() && galleryFile.canRead()) {
                    AVEDocumentParser galParser = new AVEDocumentParser(document, path, documentName);
                    document.setGallerySection(galParser.openDocument());
                }
            }

            // The identifier holds the navigationDocument attribute. When that JSON file exists,
            // linkTocs adds cross-reader location maps to the readers and applyTocs adds one
            // ReaderInfo per TOC key to the document.
            String tocPath = path + File.separator + fixedLayoutReader.getIdentifier();
            if (new File(tocPath).exists()) {
                JsonTocNextgen jsonTocNextgen = JsonTocParser.parseFile(tocPath);

                linkTocs(readers, jsonTocNextgen);
                applyTocs(document, jsonTocNextgen);
            }
        }
        // Check the fixed layout was really read
        if (document == null) {
            // Reached when no reader exists or the chosen reader has no content file name; load()
            // reports it as a failed load.
            throw new NullPointerException("AVEDocument is null.");
        }

        String guiName;
        String guiFile;
        boolean finalGuiPath;
        // With no custom path, a Mag document without gui.xml uses magazine.xml and every other
        // case uses gui.xml. A custom path is used as given and is parsed without an existence
        // check. The last GuiParser argument tells the parser which of the two cases it has.
        if (TextUtils.isEmpty(guiPath)) {
            if (documentType == Constants.DocumentType.AVEDocumentTypeMag && !new File(path + File.separator + "gui.xml").exists()) {
                guiName = "magazine.xml";
            } else {
                guiName = "gui.xml";
            }
            guiFile = path + File.separator + guiName;
            finalGuiPath = false;
        } else {
            guiFile = guiPath;
            finalGuiPath = true;
        }

        // Options with enabled set skip the GUI entirely, even a custom GUI path.
        boolean editorMode = (options != null && options.enabled);

        // Read gui unless disabled by the options, when a custom gui path is set or the gui file exists.
        if (!editorMode && (finalGuiPath || new File(guiFile).exists())) {
            GuiParser guiParser;
            if (finalGuiPath) {
                guiParser = new GuiParser(context, document, guiFile, true);
            } else {
                guiParser = new GuiParser(context, document, guiFile, false);
            }
            guiParser.parse();
        }

        // Takes the first reader, in file order, that has either search attribute. For that
        // reader, searchDatabaseUnicode61 (kept as coverUrl) wins over searchDatabase (kept as
        // version); readers with neither are skipped.
        for (PageMetadata reader : readers) {
            if (StringUtils.isNotEmpty(reader.getCoverUrl())) {
                document.setSearchDbName(reader.getCoverUrl());
                break;
            } else if (StringUtils.isNotEmpty(reader.getVersion())) {
                document.setSearchDbName(reader.getVersion());
                break;
            }
        }

        // Content info is parsed only when neither the TOC step nor the GUI produced reader infos
        // and the file named by getContentInfoPath exists. It is registered under the first
        // reader's id as a PDF reader; the list is non-empty here because an empty one already
        // threw above.
        if ((document.getReaderInfos() == null || document.getReaderInfos().isEmpty())
                && new File(path + File.separator + document.getContentInfoPath()).exists()) {
            ContentInfoParser contentInfoParser = new ContentInfoParser(document,
                    path + File.separator + document.getContentInfoPath());
            document.addReaderInfo(readers.get(0).getAuthor(), Constants.ReaderType.ReaderTypePdf, contentInfoParser.parse());
        }
        // For PDF documents each layout that lacks a browse bar gets an empty
        // ExtendedBarDescription, so every layout leaves this step with a browse bar.
        if (documentType == Constants.DocumentType.AVEDocumentTypePdf) {
            Enumeration<String> enumElmt = document.getLayoutDescriptions().keys();
            while (enumElmt.hasMoreElements()) {
                String str = enumElmt.nextElement();

                if (document.getLayoutDescriptions().get(str).getBrowseBar() == null)
                    document.getLayoutDescriptions().get(str).setBrowseBar(new ExtendedBarDescription());
            }
        } else if (documentType == Constants.DocumentType.AVEDocumentTypeMag) {
            // After these lines height is the longer side of the display. With x=1080 and y=1920,
            // 1080/1920 is below 1 so height becomes 1920, while a landscape 1920 by 1080 keeps
            // height=1920 from x.
            Point displaySize = DeviceUtils.getDisplaySize(context);
            int height = displaySize.x;
            int width = displaySize.y;

            if (((float) height / width) < 1)
                height = displaySize.y;
            width = displaySize.x;

            Enumeration<String> enumElmt = document.getLayoutDescriptions().keys();
            while (enumElmt.hasMoreElements()) {
                String str = enumElmt.nextElement();

                if (document.getLayoutDescriptions().get(str).getBrowseBar() == null) {
                    // Both bar sides start as ceil(height/4), for example 480 when height is 1920.
                    // When the layout has a positive size, the bar side matching the layout's
                    // shorter side is scaled by the ratio computed here, so a square layout (ratio
                    // 1) keeps 480 by 480.
                    double widthBar = (int) Math.ceil(height / 4.0);
                    double heightBar = (int) Math.ceil(height / 4.0);

                    if (document.getLayoutDescriptions().get(str).getSize().width > 0
                            && document.getLayoutDescriptions().get(str).getSize().height > 0) {
                        double ratio = document.getLayoutDescriptions().get(str).getSize().width
                                / document.getLayoutDescriptions().get(str).getSize().height;
                        double ratioInv = document.getLayoutDescriptions().get(str).getSize().height
                                / document.getLayoutDescriptions().get(str).getSize().width;
                        if (ratio > 1)
                            heightBar = widthBar * ratioInv;
                        else
                            widthBar = heightBar * ratio;
                    }

                    // The default bar carries its size only in the paddings. Left padding is the
                    // bar width and top padding the bar height, both truncated to int; every other
                    // padding, the margin and the spacing are zero.
                    StackBarDescription defaultBar = new StackBarDescription();
                    defaultBar.setRightPadding(0);
                    defaultBar.setBottomPadding(0);
                    defaultBar.setMargin(0);
                    defaultBar.setSpacing(0);
                    defaultBar.setLeftPadding((int) widthBar);
                    defaultBar.setTopPadding((int) heightBar);
                    document.getLayoutDescriptions().get(str).setBrowseBar(defaultBar);
                }
            }
        }

        // A menu bar from the GUI file is kept; otherwise one is built from the reader entries.
        if (document.getMenuBar() == null) {
            document.setMenuBar(MenuBarDescription.createMenuBar(context, document, readers));
        }

        // Set after GUI parsing, so for Mag documents these values replace whatever the GUI file
        // gave for maximum zoom and page display.
        if (documentType == Constants.DocumentType.AVEDocumentTypeMag) {
            document.getSettings().setZoomMax(((float) 1));
            document.getSettings().setPageDisplay(Constants.PageDisplay.PageDisplayDefault);
        }

        // Translation setup runs only when the parser produced a JSON model builder and the global
        // settings model is present. readyToShow is cleared first so load() does not post success
        // until the original-language check or the render callback sets it again.
        if (document.getJsonModelBuilder() != null && EngineSettings.settingsModel != null) {
            readyToShow.set(false);
            // API levels above 23 use the theme-aware getColor overload; older ones use the
            // single-argument form.
            if (Build.VERSION.SDK_INT > 23) {
                EngineSettings.overlayColor = context.getResources().getColor(R.color.guided_reading_white,
                        context.getTheme());
            } else {
                EngineSettings.overlayColor = context.getResources().getColor(R.color.guided_reading_white);
            }
            // All four values come from the shared EngineSettings model, and its fontName is used
            // as the locale name. Each file path below is applied only when set.
            String localeFileName = EngineSettings.settingsModel.localesPath;
            String panelingFileName = EngineSettings.settingsModel.panelingPath;
            String translationFileName = EngineSettings.settingsModel.translationPath;
            String localeName = EngineSettings.settingsModel.fontName;

            JsonModelBuilder jsonModelBuilder = document.getJsonModelBuilder();
            jsonModelBuilder.setLocaleName(localeName);
            if (localeFileName != null) {
                jsonModelBuilder.readLocales(localeFileName);
            }
            if (panelingFileName != null) {
                jsonModelBuilder.setPanelingFilePath(panelingFileName);
            }
            if (translationFileName != null) {
                jsonModelBuilder.setTranslationFilePath(translationFileName);
            }

            // With the render already initialized, the original language is ready at once and any
            // other language starts a render on the existing instance. Otherwise the original
            // language only calls getInstance(context) and is ready at once, while other languages
            // start the render through getInstance(context). In both render cases onFlushed calls
            // onTranslationLoaded and onBitmapReady does nothing.
            if (HtmlTranslationRender.isInitialized()) {
                if (jsonModelBuilder.getStyleModel().getLanguages().get(localeName).isOriginalLanguage()) {
                    // Setting readyToShow back before parseDocument returns lets load() post the
                    // success callback itself.
                    readyToShow.set(true);
                    if (loaded.get()) {
                        notifyListener(true, document);
                    }
                } else {
                    HtmlTranslationRender.requireInstance().startRender(new RenderCallback() {

                        @Override
                        public void onBitmapReady(Bitmap bitmap) {

                        }

                        @Override
                        public void onFlushed() {

                            onTranslationLoaded();
                        }

                    }, panelingFileName, translationFileName, null, 1f);
                }
            } else if (jsonModelBuilder.getStyleModel().getLanguages().get(localeName).isOriginalLanguage()) {
                HtmlTranslationRender.getInstance(context);
                readyToShow.set(true);
                if (loaded.get()) {
                    notifyListener(true, document);
                }
            } else {
                HtmlTranslationRender.getInstance(context).startRender(new RenderCallback() {

                    @Override
                    public void onBitmapReady(Bitmap bitmap) {

                    }

                    @Override
                    public void onFlushed() {

                        onTranslationLoaded();
                    }

                }, panelingFileName, translationFileName, null, 1f);

            }
        } else {
            Log.d("AVEDocumentController", "Not using COMICS_SETTINGS.");
        }

        // Reflow documents skip this. Others take the transition from the animator of the first
        // page of the first layout of the first article, so a document missing any of these throws
        // here and load() reports failure.
        if (!documentType.equals(Constants.DocumentType.AVEDocumentTypeReflow)) {

            DocumentSettings.TransitionType type;
            Page page = document.getArticles().get(0).getLayouts().get(0).getPages().get(0);
            type = page.getAnimator().getTransition();
            document.setTransitionType(type);
        }

        // Read document stats.
        document.setStatsEvents(readStats(xmlDocument));
    }

    /**
     * For each reader whose id is a TOC key, walks every TOC's leaf contents. For another TOC,
     * every location of a reader leaf maps to the default location of each leaf in that TOC
     * sharing its tocId, stored with putSceneLocations under the other key. For its own TOC, each
     * location maps to the tocIds of the leaves listing it, stored with setLocationTexts. Example:
     * reader A leaf c1 at L1 and TOC B leaf c1 defaulting to D gives A's scene map for B as L1 to
     * [D].
     */
    private void linkTocs(List<PageMetadata> glrs, JsonTocNextgen jsonTocNextgen) {
        Map<String, List<JsonTocNextgenContent>> map = collectContents(jsonTocNextgen);

        for (PageMetadata glr : glrs) {
            // Readers with no TOC of their own get no maps from this method, even when other TOCs
            // mention them.
            List<JsonTocNextgenContent> list = map.get(glr.getAuthor());
            if (list == null) {
                continue;
            }

            for (Map.Entry<String, List<JsonTocNextgenContent>> entry : map.entrySet()) {
                if (!entry.getKey().equals(glr.getAuthor())) {
                    // A fresh map per other TOC key, so putSceneLocations receives one map per
                    // pair of reader and target TOC; keys equal under Location2's equality collect
                    // their targets in one list.
                    Map<Location2, List<Location2>> locationMap = new HashMap<>();

                    for (JsonTocNextgenContent jsonTocNextgenContent : entry.getValue()) {
                        List<JsonTocNextgenContent> matchContents = findMatchingContents(list, jsonTocNextgenContent);
                        if (matchContents != null && !matchContents.isEmpty()) {

                            for (JsonTocNextgenContent matchContent : matchContents) {
                                for (JsonLocation jsonLocation : matchContent.getLocations()) {

                                    Location2 location2 = Location2.fromType(jsonLocation.getType());
                                    location2.setLocationText(jsonLocation.getLocation());
                                    // Source locations are tagged with the reader's id and target
                                    // locations with the other TOC's key.
                                    location2.setText(glr.getAuthor());

                                    Location2 location3 = Location2.fromType(
                                            jsonTocNextgenContent.getDefault_location().getType());
                                    location3.setLocationText(jsonTocNextgenContent.getDefault_location().getLocation());
                                    location3.setText(entry.getKey());

                                    List<Location2> list2 = locationMap.get(location2);
                                    if (list2 == null) {
                                        list2 = new ArrayList<Location2>();
                                        list2.add(location3);
                                        locationMap.put(location2, list2);
                                    } else {
                                        list2.add(location3);
                                    }
                                }
                            }
                        }
                    }
                    glr.putSceneLocations(entry.getKey(), locationMap);
                } else {
                    // self
                    Map<Location2, List<String>> map2 = new HashMap<>();

                    for (JsonTocNextgenContent jsonTocNextgenContent : entry.getValue()) {
                        for (JsonLocation jsonLocation : jsonTocNextgenContent.getLocations()) {
                            Location2 location2 = Location2.fromType(jsonLocation.getType());
                            location2.setLocationText(jsonLocation.getLocation());
                            location2.setText(entry.getKey());

                            List<String> list2 = map2.get(location2);
                            // Leaves with an empty tocId add nothing. The first tocId for a
                            // location creates its list and later ones are appended, duplicates
                            // included.
                            if (StringUtils.isNotEmpty(jsonTocNextgenContent.getTocId())) {
                                if (list2 == null) {
                                    list2 = new ArrayList<String>();
                                    list2.add(jsonTocNextgenContent.getTocId());

                                    map2.put(location2, list2);
                                    continue;
                                }
                                list2.add(jsonTocNextgenContent.getTocId());
                            }
                        }
                    }
                    glr.setLocationTexts(map2);
                }
            }
        }
    }

    /**
     * Makes sure the document has a reader-info map, then builds one ReaderInfo per TOC key, typed
     * from reader_type, with a root TocContent whose children are built recursively. A key already
     * in the map is replaced.
     */
    private void applyTocs(AVEDocument document, JsonTocNextgen jsonTocNextgen) {
        Map<String, ReaderInfo> tocs = document.getReaderInfos();
        if (tocs == null) {
            tocs = new HashMap<>();
            document.setReaderInfos(tocs);
        }

        if (jsonTocNextgen.getNavigations() != null && jsonTocNextgen.getNavigations().getTocs() != null) {
            for (Map.Entry<String, JsonTocNextgenData> jsonTocEntry : jsonTocNextgen.getNavigations().getTocs().entrySet()) {
                TocContent parentTocContent = new TocContent(document.getDocumentPath());
                ReaderInfo readerInfo = new ReaderInfo(jsonTocEntry.getKey(),
                        Constants.ReaderType.fromName(jsonTocEntry.getValue().getReader_type()), parentTocContent);

                for (JsonTocNextgenContent jsonTocNextgenContent : jsonTocEntry.getValue().getContent()) {
                    parentTocContent.addChild(buildToc(document, jsonTocNextgenContent, jsonTocEntry.getKey()));
                }
                tocs.put(jsonTocEntry.getKey(), readerInfo);
            }
        }
    }

    /**
     * Copies tocId into id, author into description, preview into file path, plus subtitle and
     * title, then recurses into children with the same key. The single location is the default
     * location when present, otherwise the first of the locations list. A null content yields a
     * TocContent holding only the document path.
     */
    private TocContent buildToc(AVEDocument document, JsonTocNextgenContent jsonTocNextgenContent, String glrKey) {
        TocContent tocContent = new TocContent(document.getDocumentPath());

        if (jsonTocNextgenContent != null) {
            tocContent.setId(jsonTocNextgenContent.getTocId());
            tocContent.setDescription(jsonTocNextgenContent.getAuthor());
            tocContent.setFilePath(jsonTocNextgenContent.getPreview());
            tocContent.setSubtitle(jsonTocNextgenContent.getSubTitle());
            tocContent.setTitle(jsonTocNextgenContent.getTitle());

            if (jsonTocNextgenContent.getDefault_location() != null) {
                Location2 location2 = Location2.fromType(jsonTocNextgenContent.getDefault_location().getType());
                location2.setLocationText(jsonTocNextgenContent.getDefault_location().getLocation());
                location2.setText(glrKey);
                tocContent.setLocation(location2);
            }

            if (jsonTocNextgenContent.getLocations() != null && !jsonTocNextgenContent.getLocations().isEmpty()) {
                List<Location2> tmpLocationList = new ArrayList<>();
                Location2 location2;

                for (JsonLocation jsonLocation : jsonTocNextgenContent.getLocations()) {
                    location2 = Location2.fromType(jsonLocation.getType());
                    location2.setLocationText(jsonLocation.getLocation());
                    location2.setText(glrKey);
                    tmpLocationList.add(location2);
                }

                tocContent.setLocations(tmpLocationList);
                if (tocContent.getLocation() == null && !tmpLocationList.isEmpty()) {
                    tocContent.setLocation(tmpLocationList.get(0));
                }
            }
        }

        if (jsonTocNextgenContent != null && jsonTocNextgenContent.getContent() != null && !jsonTocNextgenContent.getContent().isEmpty()) {
            for (JsonTocNextgenContent tocNextgenContent : jsonTocNextgenContent.getContent()) {
                tocContent.addChild(buildToc(document, tocNextgenContent, glrKey));
            }
        }

        return tocContent;
    }

    /**
     * Returns every entry of contentList whose non-empty tocId equals the given content's tocId.
     * The result is an empty list, never null, when the content, its tocId or the list is missing
     * or empty.
     */
    private List<JsonTocNextgenContent> findMatchingContents(List<JsonTocNextgenContent> contentList,
            JsonTocNextgenContent jsonTocNextgenContent) {
        List<JsonTocNextgenContent> matchContents = new ArrayList<>();
        if (jsonTocNextgenContent != null && !TextUtils.isEmpty(jsonTocNextgenContent.getTocId())
                && contentList != null && !contentList.isEmpty()) {
            for (JsonTocNextgenContent tmpToc : contentList) {
                if (!TextUtils.isEmpty(tmpToc.getTocId()) && jsonTocNextgenContent.getTocId().equals(tmpToc.getTocId())) {
                    matchContents.add(tmpToc);
                }
            }
        }
        return matchContents;
    }

    /**
     * Maps each TOC key to its leaf contents in depth-first order. An exception is printed and
     * swallowed, keeping the keys read so far, unless ReaderConfig.experimentalFeatures is set, in
     * which case it is rethrown. The rethrow compiles without a throws clause because the try body
     * can only throw unchecked exceptions.
     */
    private Map<String, List<JsonTocNextgenContent>> collectContents(JsonTocNextgen jsonTocNextgen) {
        Map<String, List<JsonTocNextgenContent>> result = new HashMap<>();

        if (jsonTocNextgen != null) {
            try {
                JsonTocNextgenNavigation navigation = jsonTocNextgen.getNavigations();

                if (navigation != null) {
                    Map<String, JsonTocNextgenData> map = navigation.getTocs();

                    if (map != null) {
                        for (Map.Entry<String, JsonTocNextgenData> entry : map.entrySet()) {
                            List<JsonTocNextgenContent> list = new ArrayList<>();
                            List<JsonTocNextgenContent> contents = entry.getValue().getContent();
                            flattenContents(contents, list);
                            result.put(entry.getKey(), list);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (ReaderConfig.experimentalFeatures) {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Adds only leaves: a content with children is replaced by its descendants. Example: a list of
     * P with children a and b, then c, gives [a, b, c].
     */
    private void flattenContents(List<JsonTocNextgenContent> contents, List<JsonTocNextgenContent> result) {
        for (JsonTocNextgenContent content : contents) {
            if (content.getContent() != null && !content.getContent().isEmpty()) {
                flattenContents(content.getContent(), result);
            } else {
                result.add(content);
            }
        }
    }

    /**
     * Called from the render's onFlushed. readyToShow is set before loaded is read so that, if
     * load() has not returned yet, load() sees readyToShow and posts instead; notified keeps the
     * two from both posting.
     */
    private void onTranslationLoaded() {

        readyToShow.set(true);
        if (loaded.get() && notified.compareAndSet(false, true)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListener(true, document);
                }
            });
        }
    }

    /**
     * Creates an XML document using the given path that should contain a documentInfo.xml OR a documentInfo.proj file.
     *
     * @param path The local path to the document.
     *
     * @return The XML created Document from the given documentInfo file.
     *
     * @throws IOException
     * @throws ParserConfigurationException If a DocumentBuilder cannot be created which satisfies the configuration
     *                                      requested.
     * @throws SAXException                 Any SAX errors during parsing are wrapped in a SAXException.
     */
    public static Document readDocumentInfo(String path)
            throws IOException, ParserConfigurationException, SAXException {
        // Prefers documentInfo.proj and falls back to documentInfo.xml when the .proj file is
        // absent. The stream comes from InputStreamFactory and is closed quietly whether parsing
        // succeeds or throws.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        String filename = path + "/documentInfo.proj";
        if (!new File(filename).exists()) {
            filename = path + "/documentInfo.xml";
        }

        InputStream inputStream = null;
        try {
            inputStream = InputStreamFactory.getInstance().createInputStream(filename);
            return builder.parse(inputStream);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Parses the given document and create the list of reader info objects describing the document pages.
     *
     * @param path        The local path to the document.
     * @param documentXml The XML document to be parsed containing the document information.
     *
     * @return The list of readers info.
     *
     * @throws IOException
     * @throws ParserConfigurationException If a DocumentBuilder cannot be created which satisfies the configuration
     *                                      requested.
     * @throws SAXException                 Any SAX errors during parsing are wrapped in a SAXException.
     */
    public static List<PageMetadata> readReaders(String path, Document documentXml)
            throws IOException, ParserConfigurationException,
            SAXException {
        // A null document is read from the path first; parseDocument passes its already parsed one
        // to avoid a second read.
        if (documentXml == null) {
            documentXml = readDocumentInfo(path);
        }
        Element element = documentXml.getDocumentElement();
        List<PageMetadata> result = new ArrayList<>();
        // Only the direct "reader" children of the first readers element are read, and the file
        // must contain a readers element for item(0) to exist.
        NodeList nodeListRoot = element.getElementsByTagName("readers");
        Map<String, PageMetadata> parserReadersInfo = new HashMap<>();
        nodeListRoot = nodeListRoot.item(0).getChildNodes();
        for (int i = 0; i < nodeListRoot.getLength(); i++) {
            Node node = nodeListRoot.item(i);
            if ("reader".equals(node.getNodeName())) {
                PageMetadata reader = new PageMetadata();
                reader.setAuthor(Constants.getAttributeValue(node, "id"));
                reader.setTitle(Constants.getAttributeValue(node, "type"));
                int defaultType = getEngineCode(reader.getTitle());

                // The same object is stored in the id map that the second pass uses to find link
                // targets. A later reader with the same id replaces the earlier one in that map,
                // but both stay in the result list.
                parserReadersInfo.put(reader.getAuthor(), reader);

                reader.setPublisher(Constants.getAttributeValue(node, "fileName"));
                reader.setVersion(Constants.getAttributeValue(node, "searchDatabase"));
                reader.setCoverUrl(Constants.getAttributeValue(node, "searchDatabaseUnicode61"));
                String orientations = Constants.getAttributeValue(node, "orientations");
                // orientations wins over orientation, and an empty string replaces a missing
                // value, so language is never null.
                if (TextUtils.isEmpty(orientations)) {
                    orientations = Constants.getAttributeValue(node, "orientation");
                }
                if (TextUtils.isEmpty(orientations)) {
                    orientations = "";
                }
                reader.setLanguage(orientations);
                reader.setFixedLayout(Constants.parseBoolean(Constants.getAttributeValue(node, "startReader")));
                reader.setSource(Constants.getAttributeValue(node, "toc"));
                reader.setRevision(Constants.getAttributeValue(node, "gallery"));
                reader.setIdentifier(Constants.getAttributeValue(node, "navigationDocument"));
                if (Constants.getAttributeValue(node, "templateName") != null) {
                    reader.setOrigin(Constants.getAttributeValue(node, "templateName"));
                }
                if (Constants.getAttributeValue(node, "engineName") != null) {
                    reader.setCopyright(Constants.getAttributeValue(node, "engineName"));
                }
                String engineType = Constants.getAttributeValue(node, "engineType");
                if (Constants.getAttributeValue(node, "engineType") != null) {
                    reader.setPageStart(Constants.parseInt(engineType));
                }
                // profils
                NodeList currentList;
                // The inner loops reuse the node variable; the outer loop is unaffected because it
                // reads nodeListRoot.item(i) afresh each time.
                NodeList valueList = node.getChildNodes();
                int valueListCount = valueList.getLength();
                for (int i1 = 0; i1 < valueListCount; i1++) {
                    node = valueList.item(i1);
                    if (node.getNodeName().equals("profiles")) {
                        currentList = node.getChildNodes();
                        int currentListCount = currentList.getLength();
                        for (int i2 = 0; i2 < currentListCount; i2++) {
                            node = currentList.item(i2);
                            // Each profile child maps its parsed integer id to its name.
                            reader.putPageText(Constants.parseInt(
                                            Constants.getAttributeValue(node, "id")),
                                    Constants.getAttributeValue(node, "name")
                            );
                        }
                    } else if (node.getNodeName().equals("link")) {
                        // A link element names a target reader id. Each child with non-empty
                        // source and target maps a source location, typed by this reader's engine
                        // code and tagged with this reader's id, to a target location created with
                        // type -2. The target type is settled in the second pass once every reader
                        // is known.
                        Map<Location2, List<Location2>> map = new HashMap<>();
                        String targetId = Constants.getAttributeValue(node, "target");
                        currentList = node.getChildNodes();
                        int currentListCount = currentList.getLength();
                        for (int i2 = 0; i2 < currentListCount; i2++) {
                            node = currentList.item(i2);
                            String source = Constants.getAttributeValue(node, "source");
                            String target = Constants.getAttributeValue(node, "target");
                            if (StringUtils.isNotEmpty(source) && StringUtils.isNotEmpty(target)) {
                                Location2 location2 = Location2.fromType(defaultType);
                                location2.setLocationText(source);
                                location2.setText(reader.getAuthor());

                                Location2 location3 = Location2.fromType(-2);
                                location3.setLocationText(target);

                                List<Location2> list2 = map.get(location2);
                                if (list2 == null) {
                                    list2 = new ArrayList<Location2>();
                                    list2.add(location3);
                                    map.put(location2, list2);
                                } else {
                                    list2.add(location3);
                                }
                            }
                        }
                        reader.putSceneLocations(targetId, map);
                    }
                }
                result.add(reader);
            }
        }

        // Second pass, after all readers are collected: each link target takes the engine code of
        // the reader its link points to. Example: a link from a PDF reader to a reflow-nextgen
        // reader B turns each type -2 target into a type 4 location tagged B. Targets whose type
        // already matches stay as created, without a reader tag. Every link target id must belong
        // to a reader in the file for the map lookup to succeed.
        for (PageMetadata reader : result) {
            for (Map.Entry<String, Map<Location2, List<Location2>>> entry : reader.getSceneLocations().entrySet()) {
                int defaultType = getEngineCode(parserReadersInfo.get(entry.getKey()).getTitle());
                String author = parserReadersInfo.get(entry.getKey()).getAuthor();

                for (Map.Entry<Location2, List<Location2>> entry2 : entry.getValue().entrySet()) {
                    for (ListIterator<Location2> it = entry2.getValue().listIterator(); it.hasNext(); ) {
                        Location2 location = it.next();
                        if (defaultType != location.getType()) {
                            Location2 newLocation = Location2.fromType(defaultType);
                            newLocation.setLocationText(location.getLocationText());
                            newLocation.setText(author);
                            it.set(newLocation);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Retrieves engine type from name.
     *
     * @param name Engine name.
     *
     * @return Engine type.
     */
    private static int getEngineCode(String name) {
        // Returns 4 only for the reflow-nextgen reader type; PDF, reflow HTML and every other or
        // unknown name return -2.
        Constants.ReaderType readerType = Constants.ReaderType.fromName(name);

        if (Constants.ReaderType.ReaderTypePdf.equals(readerType)) {
            return -2;
        } else if (Constants.ReaderType.ReaderTypeReflowHTML.equals(readerType)) {
            return -2;
        } else if (Constants.ReaderType.ReaderTypeReflowNextgen.equals(readerType)) {
            return 4;
        }
        return -2;
    }

    /**
     * Reads the children of the first document element into a DocumentDescription, keeping only
     * the seven listed tag names; a repeated tag overwrites the earlier value. A null argument
     * makes it read documentInfo.proj only, without the .xml fallback. An exception is logged and
     * yields null if it happens before the description exists, otherwise the description filled so
     * far.
     */
    private DocumentDescription readDocumentDescription(Document xmlDocument) {
        DocumentDescription description = null;
        try {
            if (xmlDocument == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                InputStream inputStream = null;
                try {
                    inputStream = InputStreamFactory.getInstance().createInputStream(path + "/documentInfo.proj");
                    xmlDocument = builder.parse(inputStream);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }
            Element element = xmlDocument.getDocumentElement();
            NodeList nodeList = element.getElementsByTagName("document");
            description = new DocumentDescription();
            if (nodeList.getLength() > 0) {
                NodeList nodes = nodeList.item(0).getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    String nodeName = node.getNodeName();
                    String currentValue = node.getTextContent();
                    if (nodeName.contentEquals("title")) {
                        description.setTitle(currentValue);
                    } else if (nodeName.contentEquals("cover")) {
                        description.setCoverPath(currentValue);
                    } else if (nodeName.contentEquals("author")) {
                        description.setAuthor(currentValue);
                    } else if (nodeName.contentEquals("bookId")) {
                        description.setBookId(currentValue);
                    } else if (nodeName.contentEquals("publisher")) {
                        description.setPublisher(currentValue);
                    } else if (nodeName.contentEquals("creator")) {
                        description.setCreator(currentValue);
                    } else if (nodeName.contentEquals("freeText")) {
                        description.setFreeText(currentValue);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("AVEDocumentController", "getDocumentDescription " + e.toString());
            e.printStackTrace();
        }
        return description;
    }

    /**
     * Reads the issue id adding to the given stat object.
     *
     * @param stat  The document stat. Must not be <code>null</code>.
     * @param stats Element containing the {@code issueId} attribute.
     */
    private static void readIssueId(StatsEvent stat, Element stats) {
        // Retrieve the issue id
        String issueId = "";
        // A missing issueId attribute gives an empty label; any label already set is overwritten.
        if (stats.hasAttribute("issueId")) {
            issueId = stats.getAttribute("issueId");
        }
        stat.setLabel(issueId);
    }

    static {
        // Define stats stats parser.
        // Site stats
        statParsers.put("2", new StatParser() {
            // Parsers live in the shared static map, filled by the static initializer and keyed by
            // a stats element's type attribute. This one builds a ThreePartStatsEvent from
            // subDomain, siteId, subsiteId and pagePattern in that constructor order; each missing
            // attribute becomes an empty string and issueId becomes the label.
            @Override
            public StatsEvent parseStat(Element stats) {
                // Retrieve the site id
                String siteId = "";
                if (stats.hasAttribute("siteId")) {
                    siteId = stats.getAttribute("siteId");
                }

                // Retrieve the sub domain
                String subDomain = "";
                if (stats.hasAttribute("subDomain")) {
                    subDomain = stats.getAttribute("subDomain");
                }

                // Retrieve the sub domain id
                String subdomainId = "";
                if (stats.hasAttribute("subsiteId")) {
                    subdomainId = stats.getAttribute("subsiteId");
                }

                // Retrieve the page pattern
                String pagePattern = "";
                if (stats.hasAttribute("pagePattern")) {
                    pagePattern = stats.getAttribute("pagePattern");
                }

                // Create stat
                ThreePartStatsEvent siteStat = new ThreePartStatsEvent(subDomain, siteId, subdomainId, pagePattern);

                // Retrieve the issue id
                readIssueId(siteStat, stats);
                return siteStat;
            }
        });

        // Account stats
        statParsers.put("4", new StatParser() {
            // Builds a NamedStatsEvent from accountId and pagePattern, labelled with issueId or an
            // empty string when absent.
            @Override
            public StatsEvent parseStat(Element stats) {
                // Retrieve the account id
                String accountId = "";
                if (stats.hasAttribute("accountId")) {
                    accountId = stats.getAttribute("accountId");
                }

                // Retrieve the page pattern
                String pagePattern = "";
                if (stats.hasAttribute("pagePattern")) {
                    pagePattern = stats.getAttribute("pagePattern");
                }

                // Retrieve the issue id
                String issueId = "";
                if (stats.hasAttribute("issueId")) {
                    issueId = stats.getAttribute("issueId");
                }

                // Create stat
                NamedStatsEvent stat = new NamedStatsEvent(accountId, pagePattern);
                stat.setLabel(issueId);

                // Retrieve the issue id
                readIssueId(stat, stats);
                return stat;
            }
        });

        // Key stats
        statParsers.put("5", new StatParser() {
            // Builds a KeyedStatsEvent from apiKey and pagePattern, with missing values as empty
            // strings, labelled through readIssueId.
            @Override
            public StatsEvent parseStat(Element stats) {
                // Retrieve the api key
                String apiKey = "";
                if (stats.hasAttribute("apiKey")) {
                    apiKey = stats.getAttribute("apiKey");
                }

                // Retrieve the page pattern
                String pagePattern = "";
                if (stats.hasAttribute("pagePattern")) {
                    pagePattern = stats.getAttribute("pagePattern");
                }

                // Create stat
                KeyedStatsEvent stat = new KeyedStatsEvent(apiKey, pagePattern);

                // Retrieve the issue id
                readIssueId(stat, stats);
                return stat;
            }
        });
    }

    /**
     * Reads document stats.
     *
     * @param documentXml XML document from where to read stats. Can be <code>null</code> to automatically create the XML document.
     *
     * @return List of stats.
     */
    private List<StatsEvent> readStats(Document documentXml) {
        // Collects one event per stats element anywhere under the root whose type attribute
        // matches a registered parser; elements without a type or with an unknown type are
        // skipped. An exception is logged and the events gathered so far are returned. A null
        // argument makes it read documentInfo.proj only.
        List<StatsEvent> stats = new ArrayList<StatsEvent>();
        try {
            if (documentXml == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                InputStream inputStream = null;
                try {
                    inputStream = InputStreamFactory.getInstance().createInputStream(path + "/documentInfo.proj");
                    documentXml = builder.parse(inputStream);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }
            Element element = documentXml.getDocumentElement();
            NodeList statElementsList = element.getElementsByTagName("stats");
            for (int i = 0; i < statElementsList.getLength(); i++) {
                // The cast holds because getElementsByTagName returns only elements.
                Element statElement = (Element) statElementsList.item(i);

                // Check the stat has a type
                if (statElement.hasAttribute("type")) {
                    // Get the type
                    String statType = statElement.getAttribute("type");

                    // Get the matching parser
                    if (statParsers.containsKey(statType)) {
                        stats.add(statParsers.get(statType).parseStat(statElement));
                    }
                }
            }

        } catch (Exception e) {
            Log.e("AVEDocumentController", "getStatDescription " + e.toString());
            e.printStackTrace();
        }

        return stats;
    }

    /**
     * Null until a directory load has run parseDocument, which fills it on the loader thread.
     */
    public List<PageMetadata> getReaders() {
        return this.readers;
    }

    /**
     * The field is read by notifyListener each time a callback runs.
     */
    public void setListener(DocumentLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the custom gui path.
     *
     * @param path The gui path.
     */
    public void setGuiPath(String path) {
        // Null or empty paths are ignored and leave any earlier custom path in place.
        // parseDocument reads the value during loading, so set it before calling load().
        if (!TextUtils.isEmpty(path)) {
            guiPath = path;
        }
    }

    /**
     * Calls the listener on the caller's thread, so the loader's own posted calls reach it on the
     * handler's thread; with no listener the result is dropped.
     */
    public void notifyListener(boolean success, AVEDocument doc) {
        if (listener != null) {
            listener.onDocumentLoaded(success, doc);
        }
    }
}
