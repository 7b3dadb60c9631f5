/*
 * Turns reader events into analytics events and sends them through the application's analytics
 * service. The reader calls handle with an item, and createTracker picks one tracker class by
 * testing which reader-model interface the item implements. That tracker gets the reader context
 * and then builds a DefaultAnalyticsEvent. Every tracker extends AbstractEventBuilder, so each
 * event shares the same category format and page or article label. A tracker signals an event it
 * can't map by throwing MalformedJsonException or by returning null, and handle catches any
 * exception so that tracking never breaks the reader.
 */
package com.ralvavan.afdptemplatemodule.tracking;

import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.MalformedJsonException;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.layoutelements.FileElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ImageLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.SlideshowLayoutElement;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.LocationConverter;
import com.ralvavan.dp.reader.sdk.ReaderModel;
import com.ralvavan.dp.reader.sdk.SearchApi;
import com.ralvavan.storekit.StoreKitApplication;

/**
 * Registered with the reader as an action handler, and holds no state of its own. Each call to
 * handle makes a fresh tracker, so no context or partial event carries over from one reader action
 * to the next.
 */
public class ReaderTrackingImpl implements ReaderModel.ActionHandler {
    /**
     * Builds and sends at most one analytics event per reader item. Items that no tracker claims
     * are ignored without any logging.
     */
    @Override
    public void handle(AVEReaderContext context, @NonNull ReaderModel.ReaderItem readerItem) {
        // The tracker is null when the item implements none of the recognised interfaces.
        EventTracker tracker = createTracker(readerItem);
        if (tracker != null) {
            // The context must be set before buildEvent, because labelOf reads both the reader
            // document and the search service through it.
            tracker.setContext(context);
            try {
                // Any failure on the way is caught below and the event is dropped. This covers
                // unmapped actions, bad page labels, failed casts and errors thrown by the
                // analytics service.
                TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendEvent(tracker.buildEvent(readerItem));
            } catch (Exception e) {
                // Failures are logged only at verbose level and with no stack trace, so a dropped
                // event leaves little trace in normal logs.
                Log.v("Analytics reader", "Malformed analytics...");
            }
        }
    }

    /**
     * The trackers implement the generic EventTracker as a raw type, so the annotation hides the
     * unchecked warnings from the raw return type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public EventTracker createTracker(ReaderModel.ReaderItem readerItem) {
        EventTracker result = null;
        // Order matters. An item may implement more than one of these interfaces, and the first
        // matching test wins. For example, an item that is both an ActionProvider and a
        // NameProvider is tracked as an action, not as a search.
        if (readerItem instanceof ReaderModel.NormalizedValue) {
            result = new PlaybackTracker();
        } else if (readerItem instanceof ReaderModel.ActionProvider) {
            result = new ActionTracker();
        } else if (readerItem instanceof ReaderModel.BoundsProvider2) {
            result = new ClippingTracker();
        } else if (readerItem instanceof ReaderModel.NameProvider) {
            result = new ContentSearchTracker();
        } else if (readerItem instanceof ReaderModel.ContentHolder) {
            result = new PageMatrixTracker();
        } else if (readerItem instanceof ReaderModel.CountProvider) {
            result = new NavigationTracker();
        } else if (readerItem instanceof ReaderModel.TypedItem) {
            result = new BookmarkNoteTracker();
        } else if (readerItem instanceof ReaderModel.AnchorItem) {
            result = new PageReadTracker();
        } else if (readerItem instanceof ReaderModel.RotationTarget) {
            result = new MediaFullscreenTracker();
        }
        return result;
    }


    /**
     * Shared base for the trackers. It is an inner class, so every tracker instance belongs to the
     * enclosing ReaderTrackingImpl. It supplies the category and label properties that nearly
     * every event carries.
     */
    public abstract class AbstractEventBuilder {

        /**
         * Package-private and set only through setContext. It stays null until then, so labelOf
         * fails if called first.
         */
        AVEReaderContext context;

        /**
         * Called by handle right after the tracker is created. The EventTracker interface declares
         * it, and this base class implements it once for all trackers.
         */
        public void setContext(AVEReaderContext context) {
            this.context = context;
        }

        /**
         * Joins the issue's title and issue id with a fixed prefix. A title "Mag" and issue id
         * "12" give "ti_Mag_12", and a null title shows up as the text "null".
         */
        public String categoryOf(ReaderModel.ReaderItem readerItem) {
            return "ti_" + readerItem.getModel().getTitle() + "_" + readerItem.getModel().getIssueId();
        }

        /**
         * The cover path, when not empty, takes priority over the mode. In mode 0 the page label
         * must parse as an integer and is shown one-based, so label "4" gives "page_5". In mode 1
         * a PagePositionLocation2 with page 2 and part 0 gives "article_3/page_1". Every other case,
         * including a null page, gives an empty label.
         */
        public String labelOf(Location location) {

            // mode 0 labels by page, mode 1 by article and page
            int modeInt = ((SearchApi) context.getService(1)).getCurrentInfo().getType();
            // Both casts assume the reader context is a ReaderActivity and that service 1 is a
            // SearchApi. If either is wrong, the ClassCastException reaches handle and the event
            // is dropped.
            Page page = LocationConverter.findPage(location, ((ReaderActivity) context).getDocument(), context);
            if (page != null) {
                if (!TextUtils.isEmpty(page.getCoverPath())) {
                    return page.getCoverPath();
                }
                if (modeInt == 0) {
                    // A label that isn't a whole number, such as "iv", makes parseInt throw
                    // NumberFormatException. That exception isn't caught here, so the whole event
                    // is lost in handle rather than sent with a blank label.
                    return "page_" + (Integer.parseInt(page.getLabel()) + 1);
                }
                if (modeInt == 1 && location instanceof Location.PagePositionLocation2) {
                    return "article_" + (((Location.PagePositionLocation2) location).getPage() + 1) + "/page_" + (((Location.PagePositionLocation2) location).getPart() + 1);
                }
            }
            return "";
        }
    }

    /**
     * Tracks media playback progress for video, audio and read-aloud elements. The media kind is
     * taken from the class of the item's element description.
     */
    public class PlaybackTracker extends AbstractEventBuilder implements EventTracker {

        @Override
        public DefaultAnalyticsEvent buildEvent(ReaderModel.ReaderItem readerItem) throws MalformedJsonException {
            // The cast is safe only because createTracker picks this tracker for NormalizedValue
            // items.
            return buildPlaybackEvent((ReaderModel.NormalizedValue) readerItem);
        }

        /**
         * Returns null for any index other than the two accepted values, and also when a file
         * element has an empty path. In both cases handle passes that null on to sendEvent in
         * place of an event.
         */
        public DefaultAnalyticsEvent buildPlaybackEvent(ReaderModel.NormalizedValue value) throws MalformedJsonException {
            DefaultAnalyticsEvent result = null;
            // actionName runs inside the builder chain. So for an accepted index with a missing or
            // unsupported element description, the MalformedJsonException is thrown before any
            // property is stored.
            if (value.getIndex() == 1063 || value.getIndex() == 1062) {
                result = new DefaultAnalyticsEvent()
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, actionName(value))
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, categoryOf(value))
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, value.getModel().getTitle())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, value.getModel().getIssueId())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, labelOf(value.getLocation()))
                        .putProperty("%played", "" + (value.getValue() * 100));

                // With no element description, the event carries only the common properties and
                // the played percentage, with no name, URL or stat identifier.
                if (value.getElementDescription() != null) {
                    if (value.getElementDescription() instanceof FileElementDescription) {
                        // A file element whose relative path is null or empty makes the whole
                        // event null, not just the name.
                        String name = ((FileElementDescription) value.getElementDescription()).getSource().getRelativePath();
                        if (TextUtils.isEmpty(name)) {
                            return null;
                        } else {
                            // The split pattern escapes the dot, because split takes a regular
                            // expression. The name is everything before the first dot, so
                            // "audio/track.v2.mp3" gives "audio/track", and a path starting with a
                            // dot gives an empty name.
                            String[] nameSplited = name.split("\\.");
                            if (nameSplited != null && nameSplited.length > 0) {
                                result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, nameSplited[0]);
                            }
                        }
                        if (value.getElementDescription() instanceof FileElementDescription) {
                            result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((FileElementDescription) value.getElementDescription()).getSource().getRelativePath());
                        }
                        if (value.getElementDescription() instanceof ImageLayoutElement) {
                            result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((ImageLayoutElement) value.getElementDescription()).getSource().getRelativePath());
                        }
                    }
                    // Prefers the element's kind and falls back to its identifier when the kind is
                    // null or empty. Note that getKind is called twice.
                    result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, TextUtils.isEmpty(value.getElementDescription().getKind()) ? value.getElementDescription().getIdentifier() : value.getElementDescription().getKind());
                }
            }
            return result;
        }

        /**
         * Maps the class of the element description to an action name, checked in the order shown.
         * A null description or any other class throws, which drops the event in handle.
         */
        public String actionName(ReaderModel.NormalizedValue value) throws MalformedJsonException {
            if (value.getElementDescription() != null) {
                if (value.getElementDescription() instanceof ImageLayoutElement) {
                    return ReaderAction.rd_watchVideo.name();
                } else if (value.getElementDescription() instanceof FileElementDescription) {
                    return ReaderAction.rd_listenAudio.name();
                } else if (value.getElementDescription() instanceof LEKaraokeDescription) {
                    return ReaderAction.rd_playReadAloud.name();
                }
            }
            // The exception is used only as a signal to skip this event, and its empty message
            // carries no detail.
            throw new MalformedJsonException("");
        }
    }


    /**
     * Tracks actions started from reader elements, and treats links to the web apart from all
     * other actions.
     */
    public class ActionTracker extends AbstractEventBuilder implements EventTracker {

        @Override
        public DefaultAnalyticsEvent buildEvent(ReaderModel.ReaderItem readerItem) {
            return buildActionEvent((ReaderModel.ActionProvider) readerItem);
        }

        public DefaultAnalyticsEvent buildActionEvent(ReaderModel.ActionProvider provider) {

            DefaultAnalyticsEvent result = new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, actionName(provider))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, categoryOf(provider))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, provider.getModel().getTitle())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, provider.getModel().getIssueId())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, labelOf(provider.getLocation()));

            // instanceof is false for a null action, so only web-link actions get the extra value
            // as their stat identifier, plus their URL.
            if (provider.getAction() instanceof AveActionGoToWeb) {
                result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, provider.getAction().getExtra());
                result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((AveActionGoToWeb) provider.getAction()).getUrl());
            }

            // Runs after the web-link block. When an element description is present,
            // STAT_IDENTIFIER is put a second time, using the element's kind or identifier instead
            // of the action's extra. The NAME comes from the action, so this step also calls
            // getAction().
            if (provider.getElementDescription() != null) {
                result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, TextUtils.isEmpty(provider.getElementDescription().getKind()) ? provider.getElementDescription().getIdentifier() : provider.getElementDescription().getKind());
                result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, provider.getAction().getName());
            }

            return result;
        }

        public String actionName(ReaderModel.ActionProvider provider) {
            return provider.getAction() instanceof AveActionGoToWeb ? ReaderAction.rd_clickOnLink.name() : ReaderAction.rd_action.name();
        }
    }


    /**
     * Tracks the creation of a clipping. Its action name is fixed, and the clipped area goes in as
     * the event value.
     */
    public class ClippingTracker extends AbstractEventBuilder implements EventTracker {

        @Override
        public DefaultAnalyticsEvent buildEvent(ReaderModel.ReaderItem readerItem) {
            return buildClippingEvent((ReaderModel.BoundsProvider2) readerItem);
        }

        public DefaultAnalyticsEvent buildClippingEvent(ReaderModel.BoundsProvider2 provider) {
            // The value is the short string form of the item's bounds, so this tracker needs
            // getBounds to be non-null.
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, ReaderAction.rd_addClipping.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, categoryOf(provider))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, provider.getModel().getTitle())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, provider.getModel().getIssueId())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, labelOf(provider.getLocation()))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, provider.getBounds().toShortString());
        }
    }


    /**
     * Tracks a content search, sending the provider's name as the event value.
     */
    public class ContentSearchTracker extends AbstractEventBuilder implements EventTracker {

        @Override
        public DefaultAnalyticsEvent buildEvent(ReaderModel.ReaderItem readerItem) {
            return buildSearchEvent((ReaderModel.NameProvider) readerItem);
        }

        /**
         * Never throws a mapping error, so every NameProvider that reaches this tracker yields an
         * event unless a lookup inside labelOf fails.
         */
        public DefaultAnalyticsEvent buildSearchEvent(ReaderModel.NameProvider provider) {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, ReaderAction.rd_contentSearch.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, categoryOf(provider))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, provider.getModel().getTitle())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, provider.getModel().getIssueId())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, labelOf(provider.getLocation()))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, provider.getName());
        }
    }


    /**
     * Tracks opening the page matrix. Only two depth values are accepted.
     */
    public class PageMatrixTracker extends AbstractEventBuilder implements EventTracker {

        @Override
        public DefaultAnalyticsEvent buildEvent(ReaderModel.ReaderItem readerItem) throws MalformedJsonException {
            return buildPageMatrixEvent((ReaderModel.ContentHolder) readerItem);
        }

        public DefaultAnalyticsEvent buildPageMatrixEvent(ReaderModel.ContentHolder holder) throws MalformedJsonException {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, actionName(holder))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, categoryOf(holder))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, holder.getModel().getTitle())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, holder.getModel().getIssueId())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, labelOf(holder.getLocation()));
        }

        /**
         * Depths 2 and -1 map to the same action, and any other depth throws
         * MalformedJsonException, so the event is dropped in handle.
         */
        public String actionName(ReaderModel.ContentHolder holder) throws MalformedJsonException {
            if (holder.getDepth() == 2
                    || holder.getDepth() == -1) {
                return ReaderAction.rd_showPageMatrix.name();
            } else {
                throw new MalformedJsonException("");
            }
        }
    }


    /**
     * Tracks menu navigation. The provider's count value selects the action.
     */
    public class NavigationTracker extends AbstractEventBuilder implements EventTracker {

        @Override
        public DefaultAnalyticsEvent buildEvent(ReaderModel.ReaderItem readerItem) throws MalformedJsonException {
            return buildNavigationEvent((ReaderModel.CountProvider) readerItem);
        }

        public DefaultAnalyticsEvent buildNavigationEvent(ReaderModel.CountProvider provider) throws MalformedJsonException {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, actionName(provider))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, categoryOf(provider))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, provider.getModel().getTitle())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, provider.getModel().getIssueId())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, labelOf(provider.getLocation()));
        }

        /**
         * Only counts 1001, 3 and 5 are mapped. Any other count throws, and the event is dropped.
         */
        public String actionName(ReaderModel.CountProvider provider) throws MalformedJsonException {
            if (provider.getCount() == 1001) {
                return ReaderAction.rd_goToSummary.name();
            } else if (provider.getCount() == 3) {
                return ReaderAction.rd_showHelp.name();
            } else if (provider.getCount() == 5) {
                return ReaderAction.rd_toc.name();
            }
            // Reached for every count outside the three mapped values.
            throw new MalformedJsonException("");
        }
    }


    /**
     * Tracks adding and removing bookmarks and notes. The action comes from the item's type and
     * index together, as read by actionName.
     */
    public class BookmarkNoteTracker extends AbstractEventBuilder implements EventTracker {

        @Override
        public DefaultAnalyticsEvent buildEvent(ReaderModel.ReaderItem readerItem) throws MalformedJsonException {
            return buildBookmarkEvent((ReaderModel.TypedItem) readerItem);
        }

        public DefaultAnalyticsEvent buildBookmarkEvent(ReaderModel.TypedItem item) throws MalformedJsonException {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, actionName(item))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, categoryOf(item))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, item.getModel().getTitle())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, item.getModel().getIssueId())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, labelOf(item.getLocation()));
        }

        // type 4: bookmark, 5: note; index 1012: add, 1013: remove, 1011: toggle
        public String actionName(ReaderModel.TypedItem item) throws MalformedJsonException {

            if (item.getType() == 4 && item.getIndex() == 1012) {
                return ReaderAction.rd_addBookmark.name();
            } else if (item.getType() == 5 && item.getIndex() == 1012) {
                return ReaderAction.rd_addNote.name();
            } else if (item.getType() == 4 && item.getIndex() == 1013) {
                return ReaderAction.rd_removeBookmark.name();
            } else if (item.getType() == 5 && item.getIndex() == 1013) {
                return ReaderAction.rd_removeNote.name();
            } else {
                // For the toggle index, the new visibility decides the direction: visible records
                // an add and hidden records a remove. The cast needs the item to also be a
                // VisibleItem, and a type other than 4 or 5 falls through to the throw.
                if (item.getIndex() == 1011) {
                    if (item.getType() == 4) {
                        return ((ReaderModel.VisibleItem) item).isVisible() ? ReaderAction.rd_addBookmark.name() : ReaderAction.rd_removeBookmark.name();
                    } else if (item.getType() == 5) {
                        return ((ReaderModel.VisibleItem) item).isVisible() ? ReaderAction.rd_addNote.name() : ReaderAction.rd_removeNote.name();
                    }
                }
            }
            throw new MalformedJsonException("");
        }
    }


    /**
     * Tracks a page being read. It is one of the few trackers with no mapping failure, since its
     * action name is fixed.
     */
    public class PageReadTracker extends AbstractEventBuilder implements EventTracker {
        @Override
        public DefaultAnalyticsEvent buildEvent(ReaderModel.ReaderItem readerItem) {
            return buildPageReadEvent((ReaderModel.AnchorItem) readerItem);
        }

        public DefaultAnalyticsEvent buildPageReadEvent(ReaderModel.AnchorItem item) {
            // Builds the category inline with the same format as categoryOf. The label uses the
            // item's anchor instead of a location, which is why this class calls labelOf with
            // getAnchor.
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, ReaderAction.rd_pageRead.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ti_" + item.getModel().getTitle() + "_" + item.getModel().getIssueId())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, item.getModel().getTitle())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, item.getModel().getIssueId())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, orientation())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, labelOf(item.getAnchor()));
        }

        /**
         * Reads orientation from the application-wide configuration, not from the reader context.
         * Any value other than landscape, including undefined, is reported as "portrait".
         */
        public String orientation() {
            return StoreKitApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? "landscape" : "portrait";
        }

    }


    /**
     * Tracks opening media in fullscreen, for images, slideshows and video elements.
     */
    public class MediaFullscreenTracker extends AbstractEventBuilder implements EventTracker {

        @Override
        public DefaultAnalyticsEvent buildEvent(ReaderModel.ReaderItem readerItem) throws MalformedJsonException {
            return buildFullscreenEvent((ReaderModel.RotationTarget) readerItem);
        }

        public DefaultAnalyticsEvent buildFullscreenEvent(ReaderModel.RotationTarget item) throws MalformedJsonException {
            DefaultAnalyticsEvent result =
                    new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, actionName(item))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, categoryOf(item))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, item.getModel().getTitle())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, item.getModel().getIssueId())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, labelOf(item.getLocation()));

            // These checks don't exclude one another. If a description matched more than one type,
            // the URL put last would follow the order ImageLayoutElement, FileElementDescription,
            // LEImageDescription. For LEImageDescription the URL comes from its main source.
            if (item.getElementDescription() != null) {
                if (item.getElementDescription() instanceof ImageLayoutElement) {
                    result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((ImageLayoutElement) item.getElementDescription()).getSource().getRelativePath());
                }
                if (item.getElementDescription() instanceof FileElementDescription) {
                    result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((FileElementDescription) item.getElementDescription()).getSource().getRelativePath());
                }
                if (item.getElementDescription() instanceof LEImageDescription) {
                    result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LEImageDescription) item.getElementDescription()).getMainSource().getRelativePath());
                }

                result.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, TextUtils.isEmpty(item.getElementDescription().getKind()) ? item.getElementDescription().getIdentifier() : item.getElementDescription().getKind());
            }

            return result;
        }

        /**
         * Checks LEImageDescription first, then SlideshowLayoutElement, then ImageLayoutElement,
         * and the first match wins. A null description or any other class throws. Since actionName
         * runs first in the builder chain, buildFullscreenEvent never reaches its URL block for
         * such items.
         */
        public String actionName(ReaderModel.RotationTarget item) throws MalformedJsonException {
            if (item.getElementDescription() != null) {
                if (item.getElementDescription() instanceof LEImageDescription) {
                    return ReaderAction.rd_imageFullscreen.name();
                } else if (item.getElementDescription() instanceof SlideshowLayoutElement) {
                    return ReaderAction.rd_slideShowFullscreen.name();
                } else if (item.getElementDescription() instanceof ImageLayoutElement) {
                    return ReaderAction.rd_watchVideo.name();
                }
            }
            throw new MalformedJsonException("");
        }
    }

    /**
     * The type parameter names the reader item a tracker handles. Every tracker here implements it
     * raw, takes a plain ReaderItem in buildEvent, and casts the item itself.
     */
    interface EventTracker<T extends ReaderModel.ReaderItem> {

        void setContext(AVEReaderContext context);

        /**
         * Implementations may return null, and may throw MalformedJsonException for items they
         * can't map. handle treats both results as "no event sent".
         */
        DefaultAnalyticsEvent buildEvent(T entityToTrack) throws MalformedJsonException;

    }

    /**
     * The trackers send name() of these constants as the ACTION property. Renaming a constant
     * therefore changes the action string sent to analytics, not just the Java identifier.
     */
    public enum ReaderAction {
        // Reader
        unknown,
        rd_pageRead,

        // Notes & bookmarks
        rd_addNote,
        rd_addBookmark,
        rd_removeNote,
        rd_removeBookmark,

        // Menu action
        rd_showHelp,
        rd_showPageMatrix,
        rd_goToSummary,
        rd_contentSearch,
        rd_addClipping,
        rd_toc,

        // Actions
        rd_clickOnLink,
        rd_action,

        // Files
        rd_imageFullscreen,
        rd_slideShowFullscreen,
        rd_watchVideo,
        rd_listenAudio,

        // Audio
        rd_playReadAloud,

        // Articles
        rd_launchGuidedReading,

        // Quiz
        rd_performQuiz,
        rd_submitQuizResult

    }
}
