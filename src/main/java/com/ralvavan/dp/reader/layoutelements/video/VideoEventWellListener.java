/*
 * Routes touch gestures on a video element to its playback actions, and acts only when the base
 * listener reports the gesture as handled. A confirmed single tap runs the element's FinishedMedia
 * actions after an error. It then starts playback inline or opens full screen, depending on the
 * paused flag, and toggles the controls once the player is prepared. A double tap opens full
 * screen only for fullscreen-enabled descriptions, while unhandled gestures make the element
 * reapply its layout parameters.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.ImageLayoutElement;

import java.util.List;

/**
 * {@link VideoLayoutElement} listener
 */
public class VideoEventWellListener extends LayoutElementEventWellListener<VideoLayoutElement> {

    public VideoEventWellListener(VideoLayoutElement layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean onGestureAt(GestureType gestureType, Direction direction, Point2 position) {
        // The base class decides whether the gesture concerns this element at all, and everything
        // below follows from its answer.
        boolean handled = super.onGestureAt(gestureType, direction, position);
        if (handled) {
            VideoLayoutElement layout = getLayoutElement();
            boolean showControls = (gestureType == GestureType.SingleTapUpConfirmed);
            if(showControls) {
                // After a playback error, the description's FinishedMedia actions run as if the
                // video had ended, and the normal tap handling below still runs afterwards.
                if (layout.hasError()) {
                    ImageLayoutElement description = layout.getLayoutElementDescription();
                    List<AveActionDescription> actions = description.getActionsByType(AveActionDescription.EventType.FinishedMedia);
                    for (AveActionDescription action : actions) {
                        layout.performAction(action);
                    }
                }

                // When nothing is visibly playing, a non-paused description prepares playback
                // unless it is already prepared, while a paused one opens the full-screen activity
                // instead of playing inline.
                if (!layout.isVideoShowing()) {
                    layout.setAllowedStart(true);
                    if(!layout.getLayoutElementDescription().isPaused()) {
                        if (!layout.isPrepared()) {
                            layout.startPlayback();
                        }
                    } else {
                        layout.openFullScreen();
                    }
                }

                // startPlayback only posts a task, so on the first tap prepared is still false
                // here and the controls stay hidden until a later tap.
                if(layout.isPrepared()) {
                    layout.toggleControls();
                }
            } else if (gestureType == GestureType.DoubleTap) {
                if (layout.getLayoutElementDescription().isFullscreen()) {
                    layout.openFullScreen();
                } else {
                    handled = false;
                }
            } else {
                // Any other gesture type stays consumed only if it is a plain SingleTapUp, and
                // otherwise the method returns false.
                handled = (gestureType == GestureType.SingleTapUp);
            }
        } else {
            getLayoutElement().applyLayoutParams();
        }
        return handled;
    }

    @Override
    public boolean onGestureCancel(GestureType gestureType, Direction direction) {
        // Returning false reports every cancellation as unhandled.
        return false;
    }
}
