/*
 * Provides a load-state vocabulary and listener registration for element and page status objects.
 * Notification is delegated to a PropertyChangeSupport that a subclass must assign to
 * changeSupport before any listener method is called. Both addListener variants skip a listener
 * already registered by identity, so the same instance is not notified twice for one change. All
 * four methods synchronize on the status object.
 */
package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Abstract class that represent an element or page status
 *
 */
public abstract class Status implements Serializable
{
    /**
     * Load state of the element / page
     */
    public static enum LoadState
    {
        Loading,Loaded,None
    }

    protected PropertyChangeSupport changeSupport;

    public synchronized void addListener(PropertyChangeListener listener)
    {
        // check if the PropertyChangeListener exists
        PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
        // Identity comparison is used here; PropertyChangeSupport on its own would keep a
        // duplicate and call it twice.
        boolean exists = false;
        for(PropertyChangeListener l : listeners){
            if(l == listener){
                exists = true;
                break;
            }
        }
        if (!exists) changeSupport.addPropertyChangeListener(listener);
    }
    public synchronized void removeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
    }
    public synchronized void addListener(String propertyName, PropertyChangeListener listener){
        // check if the PropertyChangeListener exists
        PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners(propertyName);
        // Only listeners bound to this property name are checked, so the same listener can still
        // be registered once for all properties and once for each name.
        boolean exists = false;
        for(PropertyChangeListener l : listeners){
            if(l == listener){
                exists = true;
                break;
            }
        }
        if (!exists) changeSupport.addPropertyChangeListener(propertyName.toString(), listener);
    }
    public synchronized void removeListener(String propertyTo,
                                            PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(propertyTo, listener);
    }
}
