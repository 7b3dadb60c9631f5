package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.SafeHandler;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * <p>
 * Represents a state of an {@link LayoutElementDescription}.
 * </p>
 * 
 */
public class ElementStatus extends Status implements Serializable, Cloneable {
	
	public enum ElementProperty {
        STATE("state"),
        MEMORY("memory");

	    private final String _text;

        private ElementProperty(String text) {
		    _text = text;
	    }

	    @Override
	    public String toString() {
		    return _text;
	    }
    }
	
	/**
	 * The layout element description
	 */
	private LayoutElementDescription description;
	
	/**
	 * The load state
	 */
    private LoadState loadState;
    
    /**
     * the amount of memory needed
     */
    private long memory;
    
    public ElementStatus(LayoutElementDescription description){
    	// Listeners see the description as the event source, not this status.
    	// PropertyChangeSupport rejects a null source with NullPointerException.
    	this.changeSupport = new PropertyChangeSupport(description);
    	this.description = description;
    	this.loadState = LoadState.None;
    	this.memory = 0;
    }

    /**
     * @return the status
     */
    public LoadState getLoadState() {
        return loadState;
    }

    /**
     * @param status the status to set
     */
    public void setLoadState(LoadState status) {
    	// Events are posted through SafeHandler, not fired inline. The runnable reports the value
    	// passed to this call, so each change keeps its own old and new values.
    	final LoadState previous = this.loadState;
        this.loadState = status;
        
        if (previous != this.loadState){
        	SafeHandler.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					changeSupport.firePropertyChange(ElementProperty.STATE.toString(), previous, status);
				}
			});
        }
    }

    /**
     * @return the memory
     */
    public long getMemory() {
        return memory;
    }

    /**
     * @param memory the memory to set
     */
    public void setMemory(long memory) {
    	final long previous = this.memory;
        this.memory = memory;
        
        if (previous != this.memory){
        	// As with load state, the posted event reads memory at run time, not at the moment of
        	// this call.
        	SafeHandler.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					changeSupport.firePropertyChange(ElementProperty.MEMORY.toString(), previous, memory);
				}
			});
        }
    }
    
    @Override
    protected Object clone(){
    	ElementStatus clone = null;
    	try {
			// The copy is shallow. changeSupport is cleared so the copy cannot notify the
			// original's listeners. Call setDescription on a clone before changing its state,
			// since posted events need a non-null changeSupport.
			clone = (ElementStatus) super.clone();
			clone.changeSupport = null;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
    	return clone;
    }

	public void setDescription(LayoutElementDescription description) {
		this.description = description;
		// A fresh PropertyChangeSupport drops every listener registered on the previous one.
		this.changeSupport = new PropertyChangeSupport(description);
	}

}
