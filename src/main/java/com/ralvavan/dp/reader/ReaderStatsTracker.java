/*
 * Turns reader activity into statistics calls on a shared StatsController, kept in one
 * process-wide tracker that getInstance creates lazily and reset discards. The constructor
 * registers the document's stats events under the given id. It then subscribes the tracker to the
 * reader's global listener for scroll, sub-layout, element action and media events, and to four
 * EventBus channels. Each page scroll, link, fullscreen image, slideshow change, guided-reading
 * model, action and sub-layout index change maps to one controller call. Media playback is
 * measured by saving each element's position in mediaPositions when it starts or pauses, and
 * reporting the forward difference when it pauses or stops.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AbstractMediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.ImageFullscreenListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionLayoutElement;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionListener;
import com.ralvavan.dp.reader.layoutelements.listener.TextElementListener;
import com.ralvavan.dp.reader.layoutelements.listener.VideoElementListener;
import com.ralvavan.dp.reader.layoutelements.sound.SoundLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.video.VideoLayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.PageBitmapUtils;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.layoutelements.MediaLayoutElementDescription;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.events.EventBus;
import com.ralvavan.utils.media.MediaControllerView;

import java.util.HashMap;
import java.util.List;

/**
 * Forwards reader events to the {@link StatsController}.
 */
public class ReaderStatsTracker implements ModelCallback, ReaderGlobalListener.ContainerScrollListener, ReaderGlobalListener.ElementActionListener, AveActionListener, AbstractMediaLayoutElement.MediaEventListener, ImageFullscreenListener, ImagesCollectionListener, SubLayoutElement.OnIndexChangedListener {

    /** Callbacks receiving the sound and video elements. */
    public interface MediaTrackingCallbacks extends TextElementListener, VideoElementListener { }

    /**
     * Shared tracker; once it is set, getInstance ignores its arguments, so a second reader or
     * document gets the first one's tracker until reset is called.
     */
    private static ReaderStatsTracker instance;

    /**
     * Id under which stats events are registered, passed to setStatSource by the constructor and
     * by trackStat.
     */
    private String documentId = null;

    /** Stats tracker. */
    private StatsController stats;
    /** Global event listener of the current reader. */
    private ReaderGlobalListener globalListener = null;
    /** The current reader. */
    private ReaderView reader;
    /** The current document. */
    private AVEDocument document;

    /**
     * Media visitor that stores the element's current playback position in mediaPositions under
     * its id, overwriting any earlier value; mediaPositionReporter measures against this baseline.
     */
    private MediaTrackingCallbacks mediaPositionSaver = new MediaTrackingCallbacks() {

        // The intersection bound lets sound and video elements share one method, with the position
        // read through the MediaPlayerViewListener side of the type.
        protected <E extends AbstractMediaLayoutElement<?> & MediaControllerView.MediaPlayerViewListener> void recordPosition (E element) {
            mediaPositions.put(element.getId(), ((MediaControllerView.MediaPlayerViewListener) element).getMediaCurrentPosition());
        }

        @Override
        public void onEvent (SoundLayoutElement audio) {
            recordPosition(audio);
        }

        @Override
        public void onEvent (VideoLayoutElement video) {
            recordPosition(video);
        }
    };

    /**
     * Media visitor that measures playback since the saved baseline and sends it to the
     * controller; it reads mediaPositions but never changes it.
     */
    private MediaTrackingCallbacks mediaPositionReporter = new MediaTrackingCallbacks() {

        /**
         * Compute the quantum of media that has been played.
         *
         * @return how far the media position moved since it was recorded, or 0.
         */
        protected <E extends AbstractMediaLayoutElement<?> & MediaControllerView.MediaPlayerViewListener> int positionDelta (E element) {
            int id = element.getId();
            // Current position minus saved position, for example 42000 now and 30000 saved gives
            // 12000; an element with no saved baseline yields 0.
            return mediaPositions.containsKey(id) ? (((MediaControllerView.MediaPlayerViewListener)element).getMediaCurrentPosition() - mediaPositions.get(id).intValue()) : 0;
        }

        @Override
        public void onEvent (SoundLayoutElement audio) {
            int offset = positionDelta(audio);
            // Only a positive delta is reported, so a zero delta, a missing baseline or a position
            // below the baseline sends nothing.
            if (offset > 0) {
                // Aspect is the view's width over its height, for example 320 by 80 gives 4.0;
                // with a zero height the double division gives Infinity or NaN instead of
                // throwing.
                stats.trackPodcast(String.valueOf(audio.getId()), offset, ((double) audio.getWidth()) / ((double) audio.getHeight()), audio.getLayoutElementDescription().getKind());
            }
        }

        @Override
        public void onEvent (VideoLayoutElement video) {
            int offset = positionDelta(video);
            if (offset > 0) {
                // Aspect uses the video's own dimensions, for example 1920 by 1080 gives about
                // 1.78, and falls back to 0 when that height is not positive.
                double aspect = video.getReelVideoHeight() > 0 ? ((double) video.getReelVideoWidth()) / ((double) video.getReelVideoHeight()) : 0;
                stats.trackVideo(String.valueOf(video.getId()), offset, aspect, video.getLayoutElementDescription().getKind());
            }
        }
    };
    /** Keep track of media playback state. */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> mediaPositions = new HashMap<Integer, Integer>();

    /**
     * @return an instance of the reader tracker
     */
    public static ReaderStatsTracker getInstance(ReaderView reader, AVEDocument document, final String documentId) {
        if (instance == null) {
            instance = new ReaderStatsTracker(reader, document, documentId);
        }
        return instance;
    }

    /**
     * Force recreation of the tracker, next call to getInstance will return a new instance.
     */
    public static void reset() {
        // Clearing the instance and releasing the controller lets the next getInstance build a
        // tracker on a fresh StatsController; the tracker left no longer hears the bus's events.
        EventBus.getInstance().unregister(ImageFullscreenListener.class, instance);
        EventBus.getInstance().unregister(ImagesCollectionListener.class, instance);
        EventBus.getInstance().unregister(ModelCallback.class, instance);
        EventBus.getInstance().unregister(AveActionListener.class, instance);
        instance = null;
        StatsController.release();
    }

    /** Create a tracker for the reader. */
    private ReaderStatsTracker (ReaderView reader, AVEDocument document, final String docId) {

        this.reader = reader;
        this.document = document;
        documentId = docId;

        // The controller is obtained from the application context, not from the reader view's own
        // context.
        stats = StatsController.getInstance(this.reader.getContext().getApplicationContext());

        // Each non-null stats event of the document is registered under docId; null entries in the
        // list are skipped.
        for (StatsEvent e : document.getStatsEvents()) {
            if (e != null) {
                stats.setStatSource(docId, e);
            }
        }

        if (stats != null) {
            // When the reader has no global listener, scroll, sub-layout, link and media events
            // are not tracked, but the EventBus registrations below are still made.
            globalListener = this.reader.getGlobalListener();
            if (globalListener != null) {
                globalListener.addContainerScrollListener(this);
                globalListener.addSubLayoutListener(this);
                globalListener.addElementActionListener(this);
                globalListener.addMediaListener(this);
            }

            // These four channels are the ones reset unregisters.
            EventBus.getInstance().register(ImageFullscreenListener.class, this);
            EventBus.getInstance().register(ImagesCollectionListener.class, this);
            EventBus.getInstance().register(ModelCallback.class, this);
            EventBus.getInstance().register(AveActionListener.class, this);
        }
    }

    /**
     * Registers an extra stats event under the document id given at construction.
     */
    public void trackStat(StatsEvent evt) {
        stats.setStatSource(documentId,evt);
    }

    /**
     * Completion sends nothing; the played span is reported on pause or stop.
     */
    @Override
    public void onCompleted(AbstractMediaLayoutElement<?> media, MediaLayoutElementDescription statData) {
    }

    @Override
    public void onStarted(AbstractMediaLayoutElement<?> media, MediaLayoutElementDescription statData) {
        // Note media start position.
        media.handleEvent(mediaPositionSaver);
    }

    /**
     * The order matters: saving before reporting would make the delta 0. For example, start at 0,
     * then pause at 5000 reports 5000 and moves the baseline to 5000, so resuming and stopping at
     * 8000 reports 3000.
     */
    @Override
    public void onPaused(AbstractMediaLayoutElement<?> media, MediaLayoutElementDescription statData) {
        // Report media playback position, then move the baseline to it.
        media.handleEvent(mediaPositionReporter);
        media.handleEvent(mediaPositionSaver);
    }

    /**
     * The baseline stays in place after stop; a later start overwrites it.
     */
    @Override
    public void onStopped(AbstractMediaLayoutElement<?> media, MediaLayoutElementDescription statData) {
        // Report media playback position.
        media.handleEvent(mediaPositionReporter);
    }

    /**
     * Only the action's URL and extra value are sent; the element is not used.
     */
    @Override
    public void onElementAction(LayoutElement<?> element, AveActionGoToWeb action) {
        stats.trackLink(action.getUrl(), action.getExtra());
    }

    @Override
    public void onContainerScroll(LayoutContainer container, int index, int targetIndex) {
        if (container != null) {
            container.getPageModel();
            String pageNum;
            // PDF documents report a 1-based page number taken from the page's current spread
            // index. Other documents report index, target and orientation, for example indexes 2
            // and 3 in landscape give "3-4-h".
            if (document.getDocumentType() == Constants.DocumentType.AVEDocumentTypePdf) {
                int num = PageBitmapUtils.getPageNumberAt(container.getPage(), container.getCurrentPageIndexInSpread());
                pageNum = "" + (num + 1);
            } else {
                pageNum = "" + (index + 1) + "-" + (targetIndex + 1) + "-" + (document.getLayoutDescription(reader.getContext())
                                                                              .getType() == LayoutDescription.landscape ? "h" : "v");
            }
            // The article title is looked up with the source index, used as a position in the
            // document's article list.
            stats.trackPageRead(pageNum, container.getPageModel().getId(), document.getArticles().get(index)
                                                                              .getTitle());
        }
    }

    @Override
    public void onFullscreenRequested(LEImage leImage) {
        stats.trackEvent(StatsEventType.IMAGEFULLSCREEN,
                         leImage.getLayoutElementDescription().getKind());
    }

    @Override
    public void onElementChanged(ImagesCollectionLayoutElement imagesCollection) {
        stats.trackEvent(StatsEventType.SLIDESHOWFULLSCREEN,
                         imagesCollection.getLayoutElementDescription().getKind());
    }

    /**
     * Models without a motion style are ignored; otherwise the style's label is the event detail.
     */
    @Override
    public void onModelReady(ReadingMotion model) {
        if (model != null && model.getMotionStyle() != null) {
            stats.trackEvent(StatsEventType.GUIDEDREADING, model.getMotionStyle().getLabel());
        }
    }

    @Override
    public void onActionTriggered(View view, AveActionDescription actionDescription) {
        // The action's extra value is sent as the event detail.
        stats.trackEvent(StatsEventType.ACTION, actionDescription.getExtra());
    }

    /**
     * Batches of actions are not tracked.
     */
    @Override
    public void onActionsTriggered(View view, List<AveActionDescription> list) {

    }

    @Override
    public void onIndexChanged(SubLayoutElement sublayoutElement, int i) {
        // Records the page model id of the sub-layout's container after the change; the new index
        // i is not used.
        stats.trackSublayout(sublayoutElement.getCurrentLayoutContainer().getPageModel().getId());
    }
}
