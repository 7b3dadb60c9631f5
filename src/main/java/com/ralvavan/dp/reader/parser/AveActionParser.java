/*
 * Builds one action description from the SAX events of a single action element. The first start
 * element picks the description subclass through AveActionDescription.parseAction and copies its
 * attributes; nested parameter, recipient, ave, simpleDraw and actionData elements then fill it
 * in, with element text gathered in paramText and stored when the element closes. When parseAction
 * yields type -1, the parser instead records the whole element as escaped markup and hands it to
 * AveGenAction.setXml. Parameters named content, imageH or imageV pass their child elements to a
 * LayoutElementParser from LEParserFactory until it reports finished. Callers poll isActionClosed
 * to learn when the outermost action element has closed, then read getActionResult.
 */
package com.ralvavan.dp.reader.parser;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionMail;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.dp.reader.model.actions.AveActionReadModal;
import com.ralvavan.dp.reader.model.actions.AveActionSendNotification;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.ShowGalleryDescription;
import com.ralvavan.dp.reader.model.actions.StartGameDescription;
import com.ralvavan.dp.reader.model.actions.draw.MultiFileSourceDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.dp.reader.parser.layoutelements.LayoutElementParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * actionTag is only ever assigned once and never cleared, so an instance handles exactly one
 * action element; any later top-level element would be treated as content nested inside the first
 * action.
 */
public class AveActionParser extends DefaultHandler implements ParentHandler
{
    /**
     * Passed to LEParserFactory for layout parsers and used as the prefix of absolute paths built
     * for simpleDraw file sources.
     */
    private AVEDocument document;
    /**
     * The description being filled; created by the first start element and then cast to the
     * subclass each branch expects.
     */
    private AveActionDescription action;

    /**
     * Local name of the first element seen; null means no action has started yet, which is how
     * startElement recognises the action element itself, and later it is the name counted in
     * depth.
     */
    private String actionTag;
    /**
     * Which parameter is currently open; at the parameter's close this decides which setter
     * receives paramText, and Unknow means nothing is stored.
     */
    private ParameterName parameterName;

    /**
     * The same object as action, exposed through getActionResult.
     */
    private AveActionDescription actionResult;

    /**
     * Set when parseAction returns type -1; from then on endElement takes its raw-XML branch and
     * every start tag is copied into rawXml.
     */
    private boolean skipAction;

    /**
     * Accumulated text of the current parameter, recipient or item; it is cleared when one of
     * those elements starts and, outside skip mode, when a parameter ends.
     */
    private StringBuilder paramText;
    /**
     * HTML-escaped copy of every tag and text seen; it grows in both modes but is only handed on,
     * through setXml, when skipAction is set.
     */
    private StringBuilder rawXml;
    /**
     * Recipient texts collected until the enclosing ToRecipients, CcRecipients or BccRecipients
     * parameter closes and moves them into the mail action.
     */
    private List<String> recipients;
    /**
     * True between the start and end of an ave element; it gates the fileSource, loadingView and
     * start branches for read-modal actions.
     */
    private boolean inAve;
    /**
     * inSimpleDraw, inOverlayPath and inModelPath together decide which of the two file sources of
     * a simpleDraw action a fileSource element fills.
     */
    private boolean inSimpleDraw;
    private boolean inOverlayPath;
    private boolean inModelPath;
    /**
     * While true, fileSource elements inside ave are not taken as the read-modal source.
     */
    private boolean inLoadingView;

    /**
     * Handed to every layout parser at creation, so layout content reports to this parser's parent
     * rather than to this parser.
     */
    protected ParentHandler parent;

    /**
     * The flags not set here start false through their field defaults, and depth starts at 0.
     */
    public AveActionParser(AVEDocument document)
    {
        super();
        this.document = document;
        parameterName = ParameterName.Unknow;
        skipAction = false;
        paramText = new StringBuilder();
        rawXml = new StringBuilder();
        recipients = new ArrayList<>();
        inAve = false;
    }

    /**
     * Null until the first start element has been seen; afterwards it is the action being built,
     * filled in further as parsing continues.
     */
    public AveActionDescription getActionResult()
    {
        return actionResult;
    }

    /**
     * Call this before parsing reaches a content, imageH or imageV parameter: layout parsers copy
     * the parent once when created, so a later call does not reach them.
     */
    public void setParent(ParentHandler parent)
    {
        this.parent = parent;
    }

    @Override
    public ParentHandler getParent()
    {
        return parent;
    }

    /**
     * Maps the name attribute of a parameter element to where its text is stored when the
     * parameter closes; Unknow is both the reset state and the value for names that store nothing.
     */
    private enum ParameterName
    {
        Unknow, ContentID, ArticleID, PageIndex, SceneID, SinglePageID, Url, ExterneMode, IsLocal, WarningTitle,
        WarningMessage, CancelLabel, ValidLabel, Index, Hidden, PopupType, PopupSide, Timeleft, Score, GroupID, Subject,
        Body, ToRecipients, CcRecipients, BccRecipients, anchorName, name, payload, Direction, start, mode, Persistent,
        FadeDuration, StatsInfo, QuitAll, Channel, location, locationType
    }

    /**
     * Handles three situations in order: forwarding to an active layout parser, creating the
     * action from the very first element, and otherwise dispatching on the element name through
     * one else-if chain, so only the first matching branch runs.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // A content, imageH or imageV parameter only raises inLayoutElement; the parser is created
        // here from the name of the next element that starts.
        if (inLayoutElement && layoutElement == null)
        {
            // The factory may return null for an unrecognised element; inLayoutElement then stays
            // true and the next start element is tried again.
            layoutElement = LEParserFactory.createParser(document, localName);
            if (layoutElement != null)
            {
                layoutElement.setParent(parent);
            }
        }

        // While a layout parser is active it receives every start element, so none of the action
        // branches below, nor the rawXml copy, see these elements.
        if (layoutElement != null)
        {
            layoutElement.startElement(uri, localName, qName, attributes);
        }
        else
        {
            // Counts nested elements sharing the action's name; this runs before actionTag is set,
            // so the action element itself is counted only once, by the increment after the
            // switch.
            if (actionTag != null && actionTag.contentEquals(localName))
            {
                ++depth;
            }

            if (actionTag == null)
            {
                // The subclass returned here decides every later cast; its getType value selects
                // the attribute branch in the switch below.
                action = AveActionDescription.parseAction(attributes.getValue("name"));

                // Only one source sets the content id, in priority order: contentId wins over
                // targetId, and typeId is read only when neither is present and then sets the
                // name, not the content id.
                if (attributes.getValue("contentId") != null)
                {
                    action.setContentId(attributes.getValue("contentId"));
                }
                else if (attributes.getValue("targetId") != null)
                {
                    action.setContentId(attributes.getValue("targetId"));
                }
                else if (attributes.getValue("typeId") != null)
                {
                    action.setName(attributes.getValue("typeId"));
                }

                if (attributes.getValue("key") != null)
                {
                    // The key attribute becomes the alternative text for any action type.
                    action.setAltText(attributes.getValue("key"));
                }

                // Each case reads attributes specific to the subclass its branch casts to; the
                // same values can also arrive later as parameter elements, which overwrite these
                // when they close.
                switch (action.getType())
                {
                    // Setting skipAction here means the check at the end of this method already
                    // copies the action's own start tag into rawXml.
                    case -1:
                        skipAction = true;
                        break;
                    // In this branch externMode and isLocal count as true only for the exact
                    // string "1"; "2" or "true" give false.
                    case 800:
                        if (attributes.getValue("url") != null)
                        {
                            ((AveActionGoToWeb) action).setUrl(attributes.getValue("url"));
                        }
                        if (attributes.getValue("externMode") != null)
                        {
                            ((AveActionGoToWeb) action).setShowDialog(attributes.getValue("externMode").equals("1"));
                        }
                        if (attributes.getValue("isLocal") != null)
                        {
                            ((AveActionGoToWeb) action).setOpenExternal(attributes.getValue("isLocal").equals("1"));
                        }
                        if (attributes.getValue("warningTitle") != null)
                        {
                            ((AveActionGoToWeb) action).setDialogTitle(attributes.getValue("warningTitle"));
                        }
                        if (attributes.getValue("warningMessage") != null)
                        {
                            ((AveActionGoToWeb) action).setDialogMessage(attributes.getValue("warningMessage"));
                        }
                        if (attributes.getValue("cancelLabel") != null)
                        {
                            ((AveActionGoToWeb) action).setCancelLabel(attributes.getValue("cancelLabel"));
                        }
                        if (attributes.getValue("validLabel") != null)
                        {
                            ((AveActionGoToWeb) action).setOkLabel(attributes.getValue("validLabel"));
                        }
                        break;
                    case 801:
                        if (attributes.getValue("articleId") != null)
                        {
                            ((AveActionGoToArticle) action).setArticleId(attributes.getValue("articleId"));
                        }
                        // The numeric attributes in these cases use Integer.parseInt without a
                        // catch, so a non-numeric value throws NumberFormatException out of
                        // startElement to the parser's caller.
                        if (attributes.getValue("pageIndex") != null)
                        {
                            ((AveActionGoToArticle) action).setPageIndex(Integer.parseInt(attributes.getValue("pageIndex")));
                        }
                        if (attributes.getValue("sceneId") != null)
                        {
                            ((AveActionGoToArticle) action).setSceneId(Integer.parseInt(attributes.getValue("sceneId")));
                        }
                        if (attributes.getValue("singlePageId") != null)
                        {
                            ((AveActionGoToArticle) action).setSinglePageId(attributes.getValue("singlePageId"));
                        }
                        break;
                    case 802:
                        if (attributes.getValue("index") != null)
                        {
                            ((AveActionChangeContentIndex) action).setIndex(Integer.parseInt(attributes.getValue("index")));
                        }
                        break;
                    case 804:
                        if (attributes.getValue("hidden") != null)
                        {
                            ((AveActionHideElement) action).setHidden(Integer.parseInt(attributes.getValue("hidden")));
                        }
                        break;
                    case 805:
                        if (attributes.getValue("popupType") != null)
                        {
                            ((AveActionShowPopup) action).setOffsetX(Integer.parseInt(attributes.getValue("popupType")));
                        }
                        break;

                    // The score is reset to 0 only when a duration is present; the same handling
                    // is repeated for a duration attribute on an actionData child.
                    case 812:
                        if (attributes.getValue("duration") != null)
                        {
                            ((StartGameDescription) action).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
                            ((StartGameDescription) action).setScore(0);
                        }
                        break;
                    case 825:
                        if (attributes.getValue("name") != null)
                        {
                            ((ShowGalleryDescription) action).typeFromName(attributes.getValue("typeId"));
                        }
                        break;
                    case 834:
                        if (attributes.getValue("location") != null)
                        {
                            ((AveActionGoToLocation) action).setLocationId(attributes.getValue("location"));
                        }
                        if (attributes.getValue("locationType") != null)
                        {
                            ((AveActionGoToLocation) action).setLocationName(attributes.getValue("locationType"));
                        }
                    default:
                        break;
                }
                // Published before any parameter is read, so getActionResult returns a partly
                // filled action if called mid-parse.
                actionResult = action;
                actionTag = localName;
                // After this depth is 1; isActionClosed turns true once the matching end tag
                // brings it back to 0.
                ++depth;
            }
            // ************************************************************************
            // *** PARAMETERS ***********************************************
            // ************************************************************************
            else if (localName.contentEquals("parameter"))
            {
                // Cleared so the parameter's text does not include whitespace or text left over
                // from earlier elements.
                paramText.setLength(0);

                String value = attributes.getValue("name");

                // Most names only record parameterName for use at close. pageId instead writes the
                // article id from its value attribute and page index 0 at once; content, imageH
                // and imageV switch on layout delegation; ave leaves parameterName as it is, which
                // after the reset at the previous parameter's close is Unknow.
                if (value.contentEquals("contentId"))
                {
                    parameterName = ParameterName.ContentID;
                }
                else if (value.contentEquals("statsInfo"))
                {
                    parameterName = ParameterName.StatsInfo;
                }
                else if (value.contentEquals("channel"))
                {
                    parameterName = ParameterName.Channel;
                }
                else if (value.contentEquals("articleId"))
                {
                    parameterName = ParameterName.ArticleID;
                }
                else if (value.contentEquals("pageIndex"))
                {
                    parameterName = ParameterName.PageIndex;
                }
                else if (value.contentEquals("sceneId"))
                {
                    parameterName = ParameterName.SceneID;
                }
                else if (value.contentEquals("singlePageId"))
                {
                    parameterName = ParameterName.SinglePageID;
                }
                else if (value.contentEquals("pageId"))
                {

                    ((AveActionGoToArticle) action).setArticleId(attributes.getValue("value"));
                    ((AveActionGoToArticle) action).setPageIndex(0);

                }
                else if (value.contentEquals("url"))
                {
                    parameterName = ParameterName.Url;
                }
                else if (value.contentEquals("externMode"))
                {
                    parameterName = ParameterName.ExterneMode;
                }
                else if (value.contentEquals("isLocal"))
                {
                    parameterName = ParameterName.IsLocal;
                }
                else if (value.contentEquals("warningTitle"))
                {
                    parameterName = ParameterName.WarningTitle;
                }
                else if (value.contentEquals("warningMessage"))
                {
                    parameterName = ParameterName.WarningMessage;
                }
                else if (value.contentEquals("cancelLabel"))
                {
                    parameterName = ParameterName.CancelLabel;
                }
                else if (value.contentEquals("validLabel"))
                {
                    parameterName = ParameterName.ValidLabel;
                }
                else if (value.contentEquals("index"))
                {
                    parameterName = ParameterName.Index;
                }
                else if (value.contentEquals("direction"))
                {
                    parameterName = ParameterName.Direction;
                }
                else if (value.contentEquals("hidden"))
                {
                    parameterName = ParameterName.Hidden;
                }

                else if (value.contentEquals("persistent"))
                {
                    parameterName = ParameterName.Persistent;
                }
                else if (value.contentEquals("fadeDuration"))
                {
                    parameterName = ParameterName.FadeDuration;
                }
                else if (value.contentEquals("content") || value.contentEquals("imageH") || value.contentEquals("imageV"))
                {
                    // The parameter itself has no text target; its child element is handed to a
                    // layout parser by the check at the top of this method.
                    inLayoutElement = true;
                }
                else if (value.contentEquals("popupType"))
                {
                    parameterName = ParameterName.PopupType;
                }
                else if (value.contentEquals("popupSide"))
                {
                    parameterName = ParameterName.PopupSide;
                }
                else if (value.contentEquals("duration"))
                {
                    parameterName = ParameterName.Timeleft;
                }
                else if (value.contentEquals("text"))
                {
                    parameterName = ParameterName.Score;
                }
                else if (value.contentEquals("groupId"))
                {
                    parameterName = ParameterName.GroupID;
                }
                else if (value.contentEquals("subject"))
                {
                    parameterName = ParameterName.Subject;
                }
                else if (value.contentEquals("body"))
                {
                    parameterName = ParameterName.Body;
                }
                else if (value.contentEquals("quitAll"))
                {
                    parameterName = ParameterName.QuitAll;
                }
                else if (value.contentEquals("ToRecipients"))
                {
                    parameterName = ParameterName.ToRecipients;
                }
                else if (value.contentEquals("CcRecipients"))
                {
                    parameterName = ParameterName.CcRecipients;
                }
                else if (value.contentEquals("BccRecipients"))
                {
                    parameterName = ParameterName.BccRecipients;
                }
                else if (value.contentEquals("ave"))
                {

                }
                else if (attributes.getValue("name").contentEquals("anchorName"))
                {
                    parameterName = ParameterName.anchorName;
                }
                else if (attributes.getValue("name").contentEquals("name"))
                {
                    parameterName = ParameterName.name;
                }
                else if (attributes.getValue("name").contentEquals("payload"))
                {
                    parameterName = ParameterName.payload;
                }
                else if (value.contentEquals("start"))
                {
                    parameterName = ParameterName.start;
                }
                else if (value.contentEquals("mode"))
                {
                    parameterName = ParameterName.mode;
                }
                else if (value.contentEquals("location"))
                {
                    parameterName = ParameterName.location;
                }
                else if (value.contentEquals("locationType"))
                {
                    parameterName = ParameterName.locationType;
                }
                else
                {
                    // Unknown names are skipped silently unless ReaderConfig.experimentalFeatures
                    // is on, in which case they are logged.
                    parameterName = ParameterName.Unknow;
                    if (ReaderConfig.experimentalFeatures)
                    {
                        Log.e("AVEActionParser",
                                "Unknown parameter name: " + value + ", ignoring.");
                    }
                }

            }
            // ************************************************************************
            // *** ACTION DATA *****************************************************
            // ************************************************************************
            else if (localName.contentEquals("actionData") && !skipAction)
            {
                // Only the subclass that takes a duration reads attributes here; for every other
                // type the element just republishes the action.
                switch (action.getType())
                {

                    case 812:
                        if (attributes.getValue("duration") != null)
                        {
                            ((StartGameDescription) action).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
                            ((StartGameDescription) action).setScore(0);
                        }
                        break;
                    default:
                        break;
                }
                actionResult = action;
            }
            // ************************************************************************
            // *** RECIPIENT ***********************************************
            // ************************************************************************
            else if (localName.contentEquals("recipient") && !skipAction)
            {
                // Each recipient starts from an empty buffer, so its text excludes the whitespace
                // between sibling recipient elements.
                paramText.setLength(0);
            }
            // ************************************************************************
            // *** AVE ***********************************************
            // ************************************************************************
            else if (localName.equals("ave"))
            {
                // The ave element name is also a parameter name, but a parameter element is caught
                // by the parameter branch above, so this branch sees only ave elements themselves.
                inAve = true;
            }
            // ************************************************************************
            // *** FILESOURCE (READ MODAL) ***********************************************
            // ************************************************************************
            else if (localName.equals("fileSource") && inAve && !inLoadingView)
            {
                // This branch is tested before the simpleDraw fileSource branches, so a fileSource
                // inside both ave and overlayPath or modelPath is taken as the read-modal source.
                // An empty or missing path leaves the source unset.
                if (!TextUtils.isEmpty(attributes.getValue("path")))
                {
                    ((AveActionReadModal) action).setSource(new FileSource());
                    ((AveActionReadModal) action).getSource().setType(Constants.FileSourceType.Folder);
                    ((AveActionReadModal) action).getSource().setRelativePath(attributes.getValue("path"));
                }
            }
            // ************************************************************************
            // *** LOADING VIEW ***********************************************
            // ************************************************************************
            else if (localName.equals("loadingView") && inAve)
            {
                // Marks that following fileSource elements belong to the loading view and must not
                // replace the read-modal source.
                inLoadingView = true;
            }
            // ************************************************************************
            // *** START ***********************************************
            // ************************************************************************
            else if (localName.equals("start") && inAve)
            {
                // Both attributes must be non-empty; if either is missing neither alias nor media
                // name is set.
                if (!TextUtils.isEmpty(attributes.getValue("location")) && !TextUtils.isEmpty(attributes.getValue(
                        "locationType")))
                {
                    ((AveActionReadModal) action).setAlias(attributes.getValue("location"));
                    ((AveActionReadModal) action).setMediaName(attributes.getValue("locationType"));
                }
            }
            // ************************************************************************
            // *** SIMPLE DRAW ***********************************************
            // ************************************************************************
            else if (localName.equals("simpleDraw"))
            {
                // Inside simpleDraw, a fileSource under overlayPath fills the second source and
                // one under modelPath the first, each typed as File with an absolute path of the
                // document path plus "/" plus the path attribute; for document path "doc" and path
                // "m.obj" that is "doc/m.obj".
                inSimpleDraw = true;
            }
            else if (localName.equals("overlayPath") && inSimpleDraw)
            {
                inOverlayPath = true;
            }
            else if (localName.equals("modelPath") && inSimpleDraw)
            {
                inModelPath = true;
            }
            else if (localName.equals("fileSource") && inOverlayPath)
            {
                ((MultiFileSourceDescription) action).setSecondSource(new FileSource());
                ((MultiFileSourceDescription) action).getSecondSource().setType(Constants.FileSourceType.File);
                ((MultiFileSourceDescription) action).getSecondSource().setRelativePath(attributes.getValue("path"));
                ((MultiFileSourceDescription) action).getSecondSource().setAbsolutePath(document.getDocumentPath() + "/" + attributes.getValue("path"));
            }
            else if (localName.equals("fileSource") && inModelPath)
            {
                ((MultiFileSourceDescription) action).setFirstSource(new FileSource());
                ((MultiFileSourceDescription) action).getFirstSource().setType(Constants.FileSourceType.File);
                ((MultiFileSourceDescription) action).getFirstSource().setRelativePath(attributes.getValue("path"));
                ((MultiFileSourceDescription) action).getFirstSource().setAbsolutePath(document.getDocumentPath() + "/" + attributes.getValue("path"));
            }
            else if (localName.equals("item") && inSimpleDraw)
            {
                // An item's text is read when it closes, passed through Constants.normalizeColor
                // and then Color.parseColor, and the resulting int is added as a source id; an
                // unparseable color makes Color.parseColor throw IllegalArgumentException, which
                // endElement does not catch.
                paramText.setLength(0);
            }

            if (skipAction)
            {
                // Runs after the dispatch above, so every start tag in skip mode, including
                // parameters and the action element itself, is copied into rawXml.
                appendStartTag(localName, qName, attributes);
            }
        }
    }

    /**
     * Outside skip mode it closes layout delegation, counts down depth and stores collected text;
     * in skip mode it records the end tag and keeps only the content id, group id and channel
     * parameters.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (!skipAction)
        {
            // Delegation ends only when a parameter closes and the layout parser reports finished;
            // a parameter end before that is still forwarded to the layout parser.
            if (localName.contentEquals("parameter") && inLayoutElement && layoutElement != null
                    && layoutElement.isFinished())
            {
                inLayoutElement = false;
                // Only the branch that casts to AveActionShowPopup keeps the layout; for any other
                // type the created description is discarded.
                if (action.getType() == 805)
                {
                    ((AveActionShowPopup) action).setLayoutElement(layoutElement.createDescription());
                }
                // No return here, so the closing parameter falls through to the parameter branch
                // below; its parameterName is still Unknow, so nothing is stored and only the
                // reset runs.
                layoutElement = null;
            }
            else if (layoutElement != null)
            {
                layoutElement.endElement(uri, localName, qName);
                // Returning keeps the element from being taken as an action-level end tag by the
                // branches below.
                return;
            }

            if (actionTag.contentEquals(localName))
            {
                // A nested element with the action's name closes here rather than in the branches
                // below, even if it is named parameter.
                --depth;
            }
            // ************************************************************************
            // *** PARAMETERS ***********************************************
            // ************************************************************************
            else if (localName.contentEquals("parameter"))
            {
                // Each branch checks both the parameter name and the subclass, so a parameter that
                // does not fit the action type falls through to the unused-parameter log instead
                // of failing a cast.
                if (parameterName == ParameterName.ContentID)
                {
                    action.setContentId(paramText.toString());
                }
                else if (parameterName == ParameterName.GroupID)
                {
                    action.setSubContentId(paramText.toString());
                }
                else if (parameterName == ParameterName.StatsInfo)
                {
                    action.setExtra(paramText.toString());
                }
                else if (parameterName == ParameterName.QuitAll && action instanceof AveActionQuit)
                {
                    // A value Constants.parseBoolean rejects with NumberFormatException is logged
                    // and leaves the save flag as it was.
                    try
                    {
                        ((AveActionQuit) action).setSave(Constants.parseBoolean(paramText.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse", " NFE parsing AveActionQuit : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.ArticleID && action instanceof AveActionGoToArticle)
                {
                    ((AveActionGoToArticle) action).setArticleId(paramText.toString());
                }
                else if (parameterName == ParameterName.PageIndex && action instanceof AveActionGoToArticle)
                {
                    // Text such as "3" sets page index 3; non-numeric text is logged and the
                    // previous value, possibly set from an attribute, stays.
                    try
                    {
                        ((AveActionGoToArticle) action).setPageIndex(Integer.parseInt(paramText.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse",
                                "NFE parsing page index for goToArticle action : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.SceneID && action instanceof AveActionGoToArticle)
                {
                    try
                    {
                        ((AveActionGoToArticle) action).setSceneId(Integer.parseInt(paramText.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse",
                                "NFE parsing scene id for goToArticle action : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.SinglePageID && action instanceof AveActionGoToArticle)
                {
                    try
                    {
                        ((AveActionGoToArticle) action).setSinglePageId(paramText.toString());
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse",
                                "NFE parsing scene id for goToArticle action : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.Url && action instanceof AveActionGoToWeb)
                {
                    ((AveActionGoToWeb) action).setUrl(paramText.toString());
                }
                else if (parameterName == ParameterName.ExterneMode && action instanceof AveActionGoToWeb)
                {
                    // Unlike the attribute form, any nonzero number counts as true here: "2" gives
                    // true, "0" false, and non-numeric text is only logged.
                    try
                    {
                        ((AveActionGoToWeb) action).setShowDialog(Integer.parseInt(paramText.toString()) == 0 ? false
                                : true);
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse",
                                "NFE parsing externe mode for AveActionGoToWeb action : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.IsLocal && action instanceof AveActionGoToWeb)
                {
                    try
                    {
                        ((AveActionGoToWeb) action).setOpenExternal(Integer.parseInt(paramText.toString()) == 0 ? false
                                : true);
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse",
                                "NFE parsing isLocal mode for AveActionGoToWeb action : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.WarningTitle && action instanceof AveActionGoToWeb)
                {
                    ((AveActionGoToWeb) action).setDialogTitle(paramText.toString());
                }
                else if (parameterName == ParameterName.WarningMessage && action instanceof AveActionGoToWeb)
                {
                    ((AveActionGoToWeb) action).setDialogMessage(paramText.toString());
                }
                else if (parameterName == ParameterName.CancelLabel && action instanceof AveActionGoToWeb)
                {
                    ((AveActionGoToWeb) action).setCancelLabel(paramText.toString());
                }
                else if (parameterName == ParameterName.ValidLabel && action instanceof AveActionGoToWeb)
                {
                    ((AveActionGoToWeb) action).setOkLabel(paramText.toString());
                }
                else if (parameterName == ParameterName.Hidden && action instanceof AveActionHideElement)
                {
                    try
                    {
                        ((AveActionHideElement) action).setHidden(Integer.parseInt(paramText.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse",
                                "NFE parsing hidden mode for AveActionGoToWeb action : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.Persistent && action instanceof AveActionHideElement)
                {
                    // The second argument, true, is passed to Constants.parseBoolean along with
                    // the text.
                    try
                    {
                        ((AveActionHideElement) action).setVisible(
                                Constants.parseBoolean(paramText.toString(), true));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse",
                                "NFE parsing hidden mode for AveActionGoToWeb action : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.FadeDuration && action instanceof AveActionHideElement)
                {
                    // -1.0F is passed to Constants.parseFloat along with the text.
                    try
                    {
                        ((AveActionHideElement) action).setDelay(Constants.parseFloat(paramText.toString(), -1.0F));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse",
                                "NFE parsing hidden mode for AveActionGoToWeb action : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.Index && action instanceof AveActionChangeContentIndex)
                {
                    try
                    {
                        ((AveActionChangeContentIndex) action).setIndex(Integer.parseInt(paramText.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse", " NFE parsing index : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.Direction && action instanceof AveActionChangeContentIndex)
                {
                    // The number is converted through ContentIndexDirection.fromCode; only a
                    // non-numeric text is caught and logged.
                    try
                    {
                        ((AveActionChangeContentIndex) action).setDirection(
                                AveActionChangeContentIndex.ContentIndexDirection.fromCode(
                                        Integer.parseInt(paramText.toString())));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse", " NFE parsing direction : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.PopupType && action instanceof AveActionShowPopup)
                {
                    try
                    {
                        ((AveActionShowPopup) action).setOffsetX(Integer.parseInt(paramText.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse", " NFE parsing popup Type : " + paramText.toString());
                    }
                }
                else if (parameterName == ParameterName.PopupSide && action instanceof AveActionShowPopup)
                {
                    try
                    {
                        ((AveActionShowPopup) action).setOffsetY(Integer.parseInt(paramText.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("AveActionParse", " NFE parsing popup side : " + paramText.toString());
                    }
                }
                else if (action instanceof AveActionMail)
                {
                    // For a mail action every parameter not matched above lands here, so the
                    // branches below and the unused-parameter log never see it; unmatched names
                    // fall to the switch's default.
                    AveActionMail mailAction = (AveActionMail) action;
                    String txt = paramText.toString();
                    switch (parameterName)
                    {
                        case Subject:
                            mailAction.setSubject(txt);
                            break;
                        case Body:
                            mailAction.setBody(txt);
                            break;
                        case ToRecipients:
                            // The recipient elements inside this parameter have already been
                            // collected; they are appended to the list held by the mail action and
                            // the pending list is cleared for the next recipient group.
                            mailAction.getTo().addAll(recipients);
                            recipients.clear();
                            break;
                        case CcRecipients:
                            mailAction.getCc().addAll(recipients);
                            recipients.clear();
                            break;
                        case BccRecipients:
                            mailAction.getBcc().addAll(recipients);
                            recipients.clear();
                            break;
                        default:
                            break;
                    }
                }
                else if (parameterName == ParameterName.anchorName && action instanceof AveActionGoToAnchor)
                {
                    ((AveActionGoToAnchor) action).setAnchor(paramText.toString());
                }
                else if (parameterName == ParameterName.name && action instanceof AveActionSendNotification)
                {
                    ((AveActionSendNotification) action).setTitle(paramText.toString());
                }
                else if (parameterName == ParameterName.payload && action instanceof AveActionSendNotification)
                {
                    ((AveActionSendNotification) action).setMessage(paramText.toString());
                }
                else if (parameterName == ParameterName.start && action instanceof ShowGalleryDescription)
                {
                    ((ShowGalleryDescription) action).typeFromName(paramText.toString());
                }
                else if (parameterName == ParameterName.mode && action instanceof ShowGalleryDescription)
                {
                    ((ShowGalleryDescription) action).setGalleryIndex(Integer.parseInt(paramText.toString()));
                }
                else if (parameterName == ParameterName.location && action instanceof AveActionGoToLocation)
                {
                    ((AveActionGoToLocation) action).setLocationId(paramText.toString());
                }
                else if (parameterName == ParameterName.locationType && action instanceof AveActionGoToLocation)
                {
                    ((AveActionGoToLocation) action).setLocationName(paramText.toString());
                }
                else if (parameterName != ParameterName.Unknow)
                {
                    // Logged only with ReaderConfig.experimentalFeatures on; this covers known
                    // names whose action type has no setter for them.
                    if (ReaderConfig.experimentalFeatures)
                    {
                        Log.e("AVEActionParser",
                                "Unused parameter name: " + parameterName + " with value " + paramText + ".");
                    }
                }

                // reset parameter
                parameterName = ParameterName.Unknow;
                // Cleared so text arriving after the parameter, and before the next parameter
                // resets the buffer, is not stored with it.
                paramText.setLength(0);
            }

            // ************************************************************************
            // *** RECIPIENT ************************************************
            // ************************************************************************
            else if (localName.contentEquals("recipient"))
            {
                // Only collected; the list is moved into the mail action when the enclosing
                // recipient-group parameter closes.
                recipients.add(paramText.toString());
                paramText.setLength(0);
            }
            // ************************************************************************
            // *** AVE ***********************************************
            // ************************************************************************
            else if (localName.contentEquals("ave"))
            {
                // Closing ave also stops the read-modal fileSource, loadingView and start branches
                // from matching.
                inAve = false;
            }
            // ************************************************************************
            // *** SIMPLE DRAW ***********************************************
            // ************************************************************************
            else if (localName.contentEquals("simpleDraw"))
            {
                // Closing simpleDraw does not clear inOverlayPath or inModelPath; those are
                // cleared by their own end tags, which only match while inSimpleDraw is still
                // true.
                inSimpleDraw = false;
            }
            else if (localName.contentEquals("overlayPath") && inSimpleDraw)
            {
                inOverlayPath = false;
            }
            else if (localName.contentEquals("modelPath") && inSimpleDraw)
            {
                inModelPath = false;
            }
            else if (localName.equals("item") && inSimpleDraw)
            {
                ((MultiFileSourceDescription) action).addSourceId(
                        Color.parseColor(Constants.normalizeColor(paramText.toString())));
            }
            // ************************************************************************
            // *** LOADING VIEW ***********************************************
            // ************************************************************************
            else if (localName.equals("loadingView") && inAve)
            {
                // After this, fileSource elements inside ave again set the read-modal source.
                inLoadingView = false;
            }
        }
        else
        {
            // The end tag is appended before setXml below, so the markup handed over when the
            // action element closes already ends with its own closing tag.
            appendEndTag(uri, localName, qName);

            if (actionTag.contentEquals(localName))
            {
                // setXml receives the whole buffer each time a tag with the action's name
                // closes, so the last call, at the outermost close, has the complete element.
                --depth;
                ((AveGenAction) action).setXml(rawXml.toString());
            }
            // ************************************************************************
            // *** PARAMETERS ***********************************************
            // ************************************************************************
            else if (localName.contentEquals("parameter"))
            {
                // Only the content id, group id and channel are kept for a skipped action; neither
                // parameterName nor paramText is reset here, and paramText is next cleared when
                // another parameter starts.
                if (parameterName == ParameterName.ContentID)
                {
                    action.setContentId(paramText.toString());
                }
                else if (parameterName == ParameterName.GroupID)
                {
                    action.setSubContentId(paramText.toString());
                }
                else if (parameterName == ParameterName.Channel)
                {
                    // Integer.parseInt is not wrapped here, so non-numeric channel text throws
                    // NumberFormatException out of endElement.
                    action.setPosition(Integer.parseInt(paramText.toString()));
                }
                else if (parameterName != ParameterName.Unknow)
                {
                    if (ReaderConfig.experimentalFeatures)
                    {
                        Log.e("AVEActionParser",
                                "Unused parameter name: " + parameterName + " with value " + paramText + ".");
                    }
                }
            }
        }
    }

    /**
     * Number of currently open elements named actionTag; 0 with actionTag set means the action
     * element has closed.
     */
    private int depth = 0;
    /**
     * Raised by a content, imageH or imageV parameter and lowered when that parameter closes with
     * a finished layout parser.
     */
    private boolean inLayoutElement = false;
    /**
     * The active delegate for layout content; non-null means start, end and text events go to it
     * instead of this parser.
     */
    private LayoutElementParser<?> layoutElement = null;

    /**
     * SAX may split one text node over several calls, so both buffers append rather than replace.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        // Layout text goes only to the layout parser, so it appears neither in paramText nor in
        // rawXml.
        if (layoutElement != null)
        {
            layoutElement.characters(ch, start, length);
        }
        else
        {
            // rawXml gets the HTML-escaped text so it remains well-formed markup, while paramText
            // keeps the raw characters for setters and number parsing.
            rawXml.append(TextUtils.htmlEncode(new String(ch, start, length)));
            paramText.append(ch, start, length);
        }
    }

    /**
     * Attributes are written in reverse order with their qualified names and escaped values, while
     * the tag uses the local name: a start tag a with x="1" then y="2" is recorded as a y="2"
     * x="1" tag.
     */
    public void appendStartTag(String localName, String qName, Attributes attributes)
    {
        rawXml.append("<" + localName);
        for (int i = attributes.getLength() - 1; i >= 0; --i)
        {
            rawXml.append(" " + attributes.getQName(i) + "=");
            rawXml.append("\"" + TextUtils.htmlEncode(attributes.getValue(i)) + "\"");
        }
        rawXml.append(">");
    }

    /**
     * Writes only the local name, matching the tag name appendStartTag writes.
     */
    public void appendEndTag(String uri, String localName, String qName)
    {
        rawXml.append("</" + localName + ">");
    }

    /**
     * For an action element with one nested element of the same name, depth goes 1, 2, 1, 0; this
     * turns true only at the final 0, and stays false before any element has started because
     * actionTag is null then.
     */
    public boolean isActionClosed()
    {
        return depth == 0 && actionTag != null;
    }
}
