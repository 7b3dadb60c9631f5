package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.glasspane.PageSequenceState;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Écouteur d'evènements sur le LayoutContainer
 * 
 */
public interface LayoutContainerEventWellListener2 {
    /**
     * Dans ce cas, la glasspane demande un reset de la localisation.
     */
    void onTouchReset();

    /**
     * Touch down in glassPane
     * 
     * @param layoutContainer
     * @param gestureType
     * @param glassPaneSide
     */
    void onTouchDown(LayoutContainer layoutContainer, ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction glassPaneSide);

    /**
     * Touch move in glassPane
     * 
     * @param layoutContainer
     * @param gestureType
     * @param glassPaneSide
     * @param p
     */
    void onTouchMove(LayoutContainer layoutContainer, ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction glassPaneSide, Constants.Point2 p);

    /**
     * On glasspane updated position;
     * 
     * @param state
     */
    void onGlassPaneUpdated(PageSequenceState state);

    /**
     * Permet d'indiquer au layoutcontainer s'il le mouvement est trié par le pager
     * 
     * @param x
     * @param y
     * @return true si le le mouvement cest trié par le layout page (donc il s'agit d'un déplacement interne)
     * qui doit être refusé par le layoutcontainer.
     */
    boolean isTouchInside(float x, float y);

    /**
     * Asked for the given container, together with a float modifier. canScrollBackward below is
     * the reverse direction.
     */
    boolean canScrollForward(LayoutContainer layoutContainer, float modifier);

    boolean canScrollBackward(LayoutContainer layoutContainer, float modifier);
}
