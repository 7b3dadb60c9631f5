package com.ralvavan.dp.reader.engine;

/**
 * Engine events sent through the EventBus to the layout elements that register for them.
 */
public interface EngineEventListener {

    /**
     * A colour has been picked from a picker element.
     *
     * @param position the position of the picker element that sent the colour
     * @param color    the ARGB value picked
     */
    void onColorPicked(int position, int color);
}
