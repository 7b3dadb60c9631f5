/*
 * Provides the shared base for media layout elements. Start, pause and stop events go to the
 * MediaEventListener objects added here and, when the context is an AVEReaderContext, to the
 * reader along with the current progress. A static table allows one active handler per element id.
 * start, resume, stop and toggle route into the LayoutElementStateListener callbacks, and actions
 * coming from a view, an action type name or a counter configuration are mapped onto those same
 * control methods. When tracking is enabled, sendStatement builds a data map that describes a
 * play, pause or complete statement and hands it to the web server listener taken from the
 * description.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.listener.LayoutElementListener;
import com.ralvavan.dp.reader.layoutelements.listener.SliceElementListener;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.AveActionCounter;
import com.ralvavan.dp.reader.model.layoutelements.MediaLayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.education.LrsConfiguration;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The type parameter fixes the description type, yet several methods still cast the description to
 * MediaLayoutElementDescription, so any description set on this element must be of that type or
 * those casts throw ClassCastException.
 */
public abstract class AbstractMediaLayoutElement<T extends MediaLayoutElementDescription> extends SyncLoadLayoutElement<T>
        implements MediaPlayer.OnCompletionListener, ActionListLoadListener<Map<String, String>>, LayoutElementStateListener
{
    /**
     * Selects which statement sendStatement builds: the verb chooses the verb text and whether the
     * playback position is reported as start-point or end-point.
     */
    public enum TinCanVerb
                          {
        PLAY(0), PAUSE(1), COMPLETE(2);

        private final int _statement;

        private TinCanVerb(int statement)
        {
            _statement = statement;
        }
    }

    /**
     * toString yields the lowercase name that sendStatement appends to the object definition type,
     * so VIDEO produces a type that ends in video.
     */
    public enum MediaType
                          {
        VIDEO("video"), AUDIO("audio");

        private final String _type;

        private MediaType(String type)
        {
            _type = type;
        }

        @Override
        public String toString()
        {
            return _type;
        }
    }

    /**
     * Called from the dispatch methods below on the calling thread; each callback receives this
     * element and its current description.
     */
    public interface MediaEventListener extends EventListener
    {

        void onCompleted(AbstractMediaLayoutElement<?> source, MediaLayoutElementDescription layoutElement);

        void onStarted(AbstractMediaLayoutElement<?> source, MediaLayoutElementDescription layoutElement);

        void onPaused(AbstractMediaLayoutElement<?> source, MediaLayoutElementDescription layoutElement);

        void onStopped(AbstractMediaLayoutElement<?> source, MediaLayoutElementDescription layoutElement);
    }

    /**
     * Set only from setLayoutElementDescription; when tracking is enabled, sendStatement requires
     * it to be a QuizzWebServerControllerListener.
     */
    private WebServerControllerListener _webServerListener;

    /**
     * Starts true; applyConfiguration sets it to match the configuration's active flag, and
     * callers can also change it through setAllowedStart.
     */
    private boolean _allowedStart = true;

    /**
     * Contains all the active elements.
     * Key: the elementId.
     */
    private static Hashtable<Integer, LayoutElementStateListener> activeElements = new Hashtable<>();

    protected float volume;

    /**
     * Filled through addMediaListener; hide removes every entry.
     */
    private EventListenerList mediaListeners = new EventListenerList();

    protected boolean isRunning = false;

    /**
     * 
     * Constructor.
     * 
     * @param context the context
     */
    public AbstractMediaLayoutElement(Context context)
    {
        super(context);
    }

    @Override
    public boolean isStatic()
    {
        return false;
    }

    /**
     * Allow to add a {@link MediaEventListener}.
     * 
     * @param listener the listener
     */
    public void addMediaListener(MediaEventListener listener)
    {
        // Null is ignored rather than stored, so the dispatch loops only iterate real listeners.
        if (listener != null)
        {
            mediaListeners.add(MediaEventListener.class, listener);
        }
    }

    /**
     * Notifies the listeners and the reader that the media started.
     */
    protected void initialize()
    {
        // Dispatch an onStarted event to notify the media started playing.
        for (MediaEventListener listener : mediaListeners.getListeners(MediaEventListener.class))
        {
            listener.onStarted(this, (MediaLayoutElementDescription) getLayoutElementDescription());
        }
        // The reader event is sent only when the view was created with an AVEReaderContext; the
        // local listeners above are notified either way. Progress is read at dispatch time and
        // sent as the single event argument.
        if (getContext() instanceof AVEReaderContext)
        {
            ReaderEvents.dispatchForElement(((AVEReaderContext) getContext()),
                    1061, getLayoutElementDescription(),
                    new Object[] { getProgress() });
        }
    }

    /**
     * Notifies the listeners that the media completed.
     */
    protected void onPlaybackCompleted()
    {
        // Unlike the other dispatch methods, completion reaches only the local listeners; no
        // reader event is sent.
        for (MediaEventListener listener : mediaListeners.getListeners(MediaEventListener.class))
        {
            listener.onCompleted(this, (MediaLayoutElementDescription) getLayoutElementDescription());
        }

    }

    /**
     * Notifies the listeners and the reader that the media paused.
     */
    protected void clearAnimationState()
    {
        // Dispatch an onPaused event to notify the media is paused.
        for (MediaEventListener listener : mediaListeners.getListeners(MediaEventListener.class))
        {
            listener.onPaused(this, (MediaLayoutElementDescription) getLayoutElementDescription());
        }
        if (getContext() instanceof AVEReaderContext)
        {
            // Same pattern as initialize, but with the pause event code. Progress is read after
            // the listeners have run, so a listener that changes playback can change the value
            // sent.
            ReaderEvents.dispatchForElement(((AVEReaderContext) getContext()),
                    1062, getLayoutElementDescription(),
                    new Object[] { getProgress() });
        }
    }

    /**
     * Notifies the listeners and the reader that the media stopped.
     */
    protected void dispatchStop()
    {
        // Dispatch an onStopped event to notify the media is stopped.
        for (MediaEventListener listener : mediaListeners.getListeners(MediaEventListener.class))
        {
            listener.onStopped(this, (MediaLayoutElementDescription) getLayoutElementDescription());
        }
        if (getContext() instanceof AVEReaderContext)
        {
            // Same pattern again, with the stop event code.
            ReaderEvents.dispatchForElement(((AVEReaderContext) getContext()),
                    1063, getLayoutElementDescription(),
                    new Object[] { getProgress() });
        }
    }

    /**
     * Allow to authorize/deny to start the Layout Element.
     * 
     * @param allowedStart
     */
    public void setAllowedStart(boolean allowedStart)
    {
        this._allowedStart = allowedStart;
    }

    /**
     * Getter for _allowedStart.
     * 
     * @return the _allowedStart
     */
    public boolean isAllowedStart()
    {
        return _allowedStart;
    }

    /**
     * Register the elementId of the controlled element.
     * 
     * @param elementId id of the controlled element.
     * @param elementHandler the handler of the controlled element.
     */
    public static void register(int elementId, LayoutElementStateListener elementHandler)
    {
        // An id of -1 is never registered, so elements without an id stay out of the shared table.
        if (elementId != -1)
        {
            // If another handler already owns this id, its onStop2 runs before it is replaced. For
            // example, with A registered for 7, register(7, B) calls A.onStop2() and then maps 7
            // to B. Registering the same handler again calls nothing.
            if (activeElements.get(elementId) != null && activeElements.get(elementId) != elementHandler)
            {
                activeElements.get(elementId).onStop2();
            }
            activeElements.put(elementId, elementHandler);
        }
    }

    /**
     * Unregister the elementId of the controlled element.
     * 
     * @param elementId : id of the controlled element.
     * @param elementHandler : the handler of the controlled element.
     */
    public static void unregister(int elementId, LayoutElementStateListener elementHandler)
    {
        // The check compares by identity, so a handler that a newer one has displaced for the same
        // id cannot remove the newer entry.
        if (elementId != -1 && activeElements.get(elementId) != null
                && activeElements.get(elementId) == elementHandler)
        {
            activeElements.remove(elementId);
        }
    }

    /**
     * Return a boolean to know if the elementHandler linked to the elementId is the current handler.
     * 
     * @param elementId of the AVE
     * @param elementHandler to compare
     * @return true if the elementHandler is the one registered for the elementId
     */
    public static boolean isRegistered(int elementId, LayoutElementStateListener elementHandler)
    {
        return elementId != -1 && activeElements.get(elementId) != null
                && activeElements.get(elementId) == elementHandler;
    }

    /**
     * Applies a counter configuration: the count is passed to onStateChanged before playback
     * changes, so the state listener sees the new count first.
     */
    public void applyConfiguration(AveActionCounter config)
    {
        onStateChanged( config.getCount() );
        // An active configuration allows and starts playback; an inactive one clears the allowed
        // flag before pausing.
        if (config.isActive())
        {
            setAllowedStart(true);
            start();
        }
        else
        {
            setAllowedStart(false);
            pause();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {

        // Looping media stays registered. Non-looping media releases its id, but only while it is
        // still the handler registered for that id.
        if (!((MediaLayoutElementDescription) description).isLooping())
        {
            unregister(((MediaLayoutElementDescription) description).getElementId(), this);
        }

        // Actions bound to the finished-media event run in list order, and only then are the
        // completion listeners notified.
        List<AveActionDescription> lActions = ((MediaLayoutElementDescription) description)
                .getActionsByType(AveActionDescription.EventType.FinishedMedia);
        for (AveActionDescription action : lActions)
        {
            performAction(action);
        }

        onPlaybackCompleted();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hide()
    {
        // The listener array is read first and each entry is then removed. After hide no
        // MediaEventListener remains, so callers must add them again to keep being notified.
        MediaEventListener[] listeners = mediaListeners.getListeners(MediaEventListener.class);
        for (MediaEventListener listener : listeners)
        {
            mediaListeners.remove(MediaEventListener.class, listener);
        }

        super.hide();
    }

    @Override
    public void handleEvent(LayoutElementListener event)
    {
        // Slice events receive this element directly; every other event type falls through to the
        // parent's handling.
        if (event instanceof SliceElementListener)
        {
            ((SliceElementListener) event).onEvent(this);
        }
        else
        {
            super.handleEvent(event);
        }
    }

    /**
     * Sent as the only argument of every reader event dispatched here; subclasses define its
     * scale.
     */
    public abstract float getProgress();

    /**
     * Starts the media: the state listener's onHide plays it.
     */
    public void start()
    {
        onHide();
    }

    /**
     * Resumes the media where it was paused, through the same onHide.
     */
    public void resume()
    {
        onHide();
    }

    /**
     * Stops the media through the state listener's onStop2.
     */
    public void stop()
    {
        onStop2();
    }

    /**
     * Pauses a playing media, plays it otherwise (the state listener's onStart).
     */
    public void toggle()
    {
        onStart();
    }

    /**
     * Executes the ave actions.
     */
    public void executeAction(AveGenAction action)
    {
        // The type name is matched in either its word form or its numeric form, and both lead to
        // the same call; a name that matches no pair does nothing. resetSelection calls onStop2
        // directly, which is also what stop() does.
        if (action.getTypeName().equals("start") || action.getTypeName().equals("812"))
        {
            start();
        }
        else if (action.getTypeName().equals("pause") || action.getTypeName().equals("814"))
        {
            pause();
        }
        else if (action.getTypeName().equals("resetSelection") || action.getTypeName().equals("813"))
        {
            onStop2();
        }
        else if (action.getTypeName().equals("toggle") || action.getTypeName().equals("815"))
        {
            toggle();
        }

    }

    /**
     * View actions go through the same type-name dispatch as executeAction.
     */
    @Override
    public void onViewAction(View view, AveGenAction action)
    {
        executeAction(action);
    }

    @Override
    public void onActionsLoaded(AveGenAction action, List<Map<String, String>> actions)
    {

    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription description)
    {
        // The parent stores the description first, so the getter below already returns the new
        // one.
        super.setLayoutElementDescription(description);
        // A description without a web server listener leaves the previous listener in place rather
        // than clearing it.
        if (((MediaLayoutElementDescription) getLayoutElementDescription()).getEducationSettings().getWebServerListener() != null)
        {
            _webServerListener = ((MediaLayoutElementDescription) getLayoutElementDescription()).getEducationSettings().getWebServerListener();
        }
    }

    protected void sendStatement(TinCanVerb statement, MediaType media, float startTime, float endTime)
    {
        // Nothing is built or sent when tracking is disabled on the description.
        if (((MediaLayoutElementDescription) getLayoutElementDescription()).isTinCanEnabled())
        {
            // The defaults describe the play verb reporting its position as start-point; the
            // branches below override them.
            String verbDisplay = "play";
            String verbType = "http://activitystrea.ms/schema/1.0/";
            String contextExtensionName = "start-point";

            // /////// We define the media extension.
            Map<String, Object> mediaExtensions = new HashMap<String, Object>();

            Map<String, Object> moreExtensions = new HashMap<String, Object>();

            // TinCan statement "Play".
            if (statement.equals(TinCanVerb.PLAY))
            {
                // Default parameter.
            }
            // TinCan statement "Pause".
            else if (statement.equals(TinCanVerb.PAUSE))
            {
                // Override parameter.
                verbType = "http://id.tincanapi.com/verb/";
                // Pause uses a different verb base and reports the position as end-point, so its
                // verb id is that base followed by paused.
                verbDisplay = "paused";
                contextExtensionName = "end-point";
            }
            // TinCan statement "Complete".
            else if (statement.equals(TinCanVerb.COMPLETE))
            {
                // Override parameter.
                verbDisplay = "complete";
                // Complete keeps the default verb base and, like pause, reports the position as
                // end-point.
                contextExtensionName = "end-point";
            }

            // complete verb id.
            String verbId = verbType + verbDisplay;

            // Media duration.
            String mediaDurationExtensionName = "duration";
            // endTime is divided by 1000 and stored as a float, so 90000 becomes 90.0 under the
            // duration extension. startTime is treated the same way under the position extension,
            // so 12500 becomes 12.5.
            mediaExtensions.put("http://id.tincanapi.com/extension/" + mediaDurationExtensionName, (endTime / 1000f));

            // Media position.
            moreExtensions.put("http://id.tincanapi.com/extension/" + contextExtensionName, (startTime / 1000f));

            // The endpoint, account and actor details all come from the description's education
            // settings and are copied unchanged into the map.
            LrsConfiguration lrsConfiguration = ((MediaLayoutElementDescription) getLayoutElementDescription()).getEducationSettings().getLrsConfiguration();

            Map<String, Object> eventInfoDataMap = new HashMap<String, Object>();

            eventInfoDataMap.put("EDUCATION_DATAMAP_ENDPOINT", lrsConfiguration.getEndpoint());

            eventInfoDataMap.put("EDUCATION_DATAMAP_USERNAME",
                    lrsConfiguration.getUsername());
            eventInfoDataMap.put("EDUCATION_DATAMAP_PASSWORD",
                    lrsConfiguration.getPassword());
            eventInfoDataMap.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE",
                    lrsConfiguration.getAccountHomepage());
            eventInfoDataMap.put("EDUCATION_DATAMAP_ACCOUNT_NAME",
                    lrsConfiguration.getAccountName());
            eventInfoDataMap.put("EDUCATION_DATAMAP_ACTOR_NAME",
                    lrsConfiguration.getActorName());
            eventInfoDataMap.put("EDUCATION_DATAMAP_ACTOR_MBOX", lrsConfiguration.getActorMbox());
            eventInfoDataMap.put("EDUCATION_DATAMAP_OBJECT_ID",
                    ((MediaLayoutElementDescription) getLayoutElementDescription()).getObjectId());
            eventInfoDataMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME",
                    ((MediaLayoutElementDescription) getLayoutElementDescription()).getObjectName());
            eventInfoDataMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION",
                    ((MediaLayoutElementDescription) getLayoutElementDescription())
                            .getObjectDescription());

            // The verb id is the chosen base followed by the display word, for example the default
            // base followed by play.
            eventInfoDataMap.put("EDUCATION_DATAMAP_VERB_ID", verbId);
            eventInfoDataMap.put("EDUCATION_DATAMAP_VERB_DISPLAY", verbDisplay);

            // The object type is the activity base with the media type's lowercase name appended.
            eventInfoDataMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_TYPE", "http://activitystrea.ms/schema/1.0/" + media.toString());

            // Add media extensions.
            eventInfoDataMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_EXTENSIONS", mediaExtensions);

            // Add context extensions.
            eventInfoDataMap.put("EDUCATION_DATAMAP_CONTEXT_DEFINITION_EXTENSIONS", moreExtensions);

            // Only video statements carry the three category entries; audio statements leave them
            // out.
            if(media.equals(MediaType.VIDEO)){

                eventInfoDataMap.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY", true);
                eventInfoDataMap.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "http://id.tincanapi.com/activitytype/recipe");
                eventInfoDataMap.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID", "http://id.tincanapi.com/recipe/video/base/1");
            }

            ((QuizzWebServerControllerListener) _webServerListener).onRequestReceived(eventInfoDataMap);
        }
    }
}
