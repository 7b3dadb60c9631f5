/*
 * Keeps the reader's listener registrations and fans events out to them. Media and sub-layout
 * listeners live in plain lists that callers read through the getters and iterate themselves,
 * since no notify method here covers them. Every other kind is stored in one EventListenerList
 * keyed by its listener interface, and each notify method fetches the listeners of one interface
 * and calls them in turn on the caller's thread. clear empties only that keyed store.
 */
package com.ralvavan.dp.reader.engine;

import android.content.res.Configuration;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AbstractMediaLayoutElement.MediaEventListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement.OnIndexChangedListener;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.utils.EventListenerList;

import java.util.ArrayList;
import java.util.EventListener;

public class ReaderGlobalListener {

    public interface ContainerListener extends EventListener {

        public void onContainerChanged(LayoutContainer layoutContainer);

    }

    public interface ContainerScrollListener extends EventListener {

        public void onContainerScroll(LayoutContainer layoutContainer, int x, int y);

    }

    public interface ElementActionListener extends EventListener {

        public void onElementAction(LayoutElement<?> target, AveActionGoToWeb goToWebAction);
    }

    // Media Listener Array
    private ArrayList<MediaEventListener> mediaListeners = new ArrayList<MediaEventListener>();

    /**
     * Media listeners
     *
     * @return
     */
    public ArrayList<MediaEventListener> getMediaListeners() {
        // Returns the field itself, not a copy, so changes made through it alter the
        // registrations.
        return this.mediaListeners;
    }

    // Array of sub layout index listeners
    private ArrayList<OnIndexChangedListener> subLayoutListeners = new ArrayList<SubLayoutElement.OnIndexChangedListener>();

    /**
     * Also returns the live list rather than a copy.
     */
    public ArrayList<OnIndexChangedListener> getSubLayoutListeners() {
        return this.subLayoutListeners;
    }

    public interface ObjectListener extends EventListener {

        public void onObject(Object object);

    }

    public interface ConfigurationListener extends EventListener {

        public void onConfigurationChanged(Configuration newConfig);

    }

    private EventListenerList listenerList = new EventListenerList();

    public void addObjectListener(ObjectListener listener) {
        if (listener != null) {
            // Each add here ignores null, so these methods never put a null entry in front of a
            // notify loop.
            this.listenerList.add(ObjectListener.class, listener);
        }
    }

    /**
     * No duplicate check: the same listener added twice sits in the list twice.
     */
    public void addMediaListener(MediaEventListener listener) {
        if (listener != null) {
            this.mediaListeners.add(listener);
        }
    }

    public void addSubLayoutListener(OnIndexChangedListener listener) {
        if (listener != null) {
            this.subLayoutListeners.add(listener);
        }
    }

    public void addElementActionListener(ElementActionListener listener) {
        if (listener != null) {
            this.listenerList.add(ElementActionListener.class, listener);
        }
    }

    public void addConfigurationListener(ConfigurationListener listener) {
        if (listener != null) {
            this.listenerList.add(ConfigurationListener.class, listener);
        }
    }

    public void removeConfigurationListener(ConfigurationListener listener) {
        // Null is ignored, as in the add methods.
        if (listener != null) {
            this.listenerList.remove(ConfigurationListener.class, listener);
        }
    }

    public void addContainerScrollListener(ContainerScrollListener listener) {
        if (listener != null) {
            // Unlike the object, element-action and configuration adds, this first removes the
            // same listener and then adds it back.
            this.listenerList.remove(ContainerScrollListener.class, listener);
            this.listenerList.add(ContainerScrollListener.class, listener);
        }
    }

    public void addContainerListener(ContainerListener listener) {
        if (listener != null) {
            // Same remove-then-add order as the container-scroll add.
            this.listenerList.remove(ContainerListener.class, listener);
            this.listenerList.add(ContainerListener.class, listener);
        }
    }

    public void notifyElementAction(LayoutElement<?> target, AveActionGoToWeb goToWebAction) {
        // A listener that throws stops the loop, so those after it are not called and the
        // exception reaches the caller.
        ElementActionListener[] listeners = this.listenerList.getListeners(ElementActionListener.class);
        for (ElementActionListener listener : listeners) {
            listener.onElementAction(target, goToWebAction);
        }
    }

    public void notifyContainerScroll(LayoutContainer container, int Xscroll, int Yscroll) {
        ContainerScrollListener[] listeners = this.listenerList.getListeners(ContainerScrollListener.class);
        for (ContainerScrollListener listener : listeners) {
            listener.onContainerScroll(container, Xscroll, Yscroll);
        }
    }

    public void notifyContainer(LayoutContainer layoutContainer) {
        ContainerListener[] listeners = this.listenerList.getListeners(ContainerListener.class);
        for (ContainerListener listener : listeners) {
            listener.onContainerChanged(layoutContainer);
        }
    }

    public void notifyObject(Object object) {
        ObjectListener[] listeners = this.listenerList.getListeners(ObjectListener.class);
        for (ObjectListener listener : listeners) {
            listener.onObject(object);
        }
    }

    public void notifyConfigurationChanged(Configuration newConfig) {
        // Only ClassCastException is caught, and it is caught outside the loop, so once a listener
        // throws one the remaining listeners are skipped and nothing propagates; other exceptions
        // still reach the caller.
        try {
            ConfigurationListener[] listeners = this.listenerList.getListeners(ConfigurationListener.class);
            for (ConfigurationListener listener : listeners) {
                listener.onConfigurationChanged(newConfig);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        // Swaps in an empty keyed store, dropping object, element-action, configuration, container
        // and container-scroll listeners; the media and sub-layout lists keep their entries.
        this.listenerList = new EventListenerList();
    }

}
