package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

import java.beans.PropertyChangeSupport;

/**
 * <p>
 * Represents the current status of a {@link Page}.
 * </p>
 * 
 */
public class PageStatus extends Status {
	
	/**
	 * Enumeration of all {@link PropertyChangeEvent} fired
	 */
	public enum PageProperty {
		/**
		 * Listeners match on these exact strings, so changing one breaks subscribers that use the
		 * old text.
		 */
		STATE("state"),
		NBLELOADED("nbLELoaded"),
		MEMORY("memory"),
		CURRENTPAGE("current"),
		RESOURCESAVAILABLE("resoucesAvailable"),
		RESOURCESPROGRESS("resourcesProgress");
	
		private final String _text;
	
		private PageProperty(String text) {
			_text = text;
		}
	
		@Override
		public String toString() {
			return _text;
		}
	}
    
    /**
     * The page.
     */
    private Page page;

    /**
     * The load state
     */
    private LoadState loadState;
    
    /**
     * the nb of layout elements currently loaded
     */
    private int nbLELoaded;
    
    /**
     * the amount of memory currently used
     */
    private long memory;
    
    /**
     * to know if the page is the current one.
     */
    private boolean current;
    
    /**
     * user define if resources are available or not
     */
    private boolean resourcesAvailable;
    
    /**
     * resources loading progress
     */
    private int resourcesProgress;
    
    public PageStatus(Page page){
    	// Events report the page as their source. Unlike ElementStatus, every event here fires
    	// synchronously on the calling thread.
    	changeSupport = new PropertyChangeSupport(page);
    	this.page = page;
    	this.loadState = LoadState.None;
    	this.nbLELoaded = 0;
    	this.memory = 0;
    	this.resourcesAvailable = false;
    }

    /**
     * @param status the status to set
     */
    public void setLoadState(LoadState status) {
    	// Moving to None resets the counter and the current flag before the STATE event. Those two
    	// resets fire no NBLELOADED or CURRENTPAGE events.
    	final LoadState previous = this.loadState;
        this.loadState = status;
        
        if (this.loadState == LoadState.None){
        	this.reset();
        }
        
        if (previous != this.loadState){
					changeSupport.firePropertyChange(PageProperty.STATE.toString(), previous, loadState);
        }
    }
    
    /**
     * @return whether the page is the current one
     */
    public boolean getCurrent() {
        return this.current;
    }
        
    /**
     * adds a new one
     */
    public synchronized void incrementLoadedCount(){
    	// With 3 elements, the call that moves the count from 2 to 3 sets Loaded, so the STATE
    	// event fires before the NBLELOADED event.
    	int countSize = page.getLayoutElements().size();
    	if (nbLELoaded < countSize){
    		final int previous = nbLELoaded;
    		nbLELoaded++;
    		if (nbLELoaded == countSize){
    			setLoadState(LoadState.Loaded);
    		}
    		if (previous != nbLELoaded){
    			changeSupport.firePropertyChange(PageProperty.NBLELOADED.toString(), previous, nbLELoaded);
    		}
    	}
    }
    
    /**
     * remove a loaded one
     */
    public synchronized void decrementLoadedCount(){
    	// Any decrement switches the state to Loading, which fires STATE if the page was Loaded.
    	// No NBLELOADED event is fired for a decrement.
    	if (nbLELoaded > 0){
    		nbLELoaded--;
    		setLoadState(LoadState.Loading);
    	}
    }
    
    /**
     * Writes the fields directly, so no change events fire from here.
     */
    private void reset(){
    	this.loadState = LoadState.None;
    	this.nbLELoaded = 0;
    	this.current = false;
    }

    /**
     * @param current whether the page is the current one
     */
    public void setCurrent(boolean current) {
    	final boolean previous = this.current;
        this.current = current;
        
        if (previous != this.current){
        	changeSupport.firePropertyChange(PageProperty.CURRENTPAGE.toString(), previous, this.current);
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
        	changeSupport.firePropertyChange(PageProperty.MEMORY.toString(), previous, this.memory);
        }
    }

    /**
	 * @param resourcesAvailable the resourcesAvailable to set
	 */
	public void setResourcesAvailable(boolean resourcesAvailable) {
		final boolean previous = this.resourcesAvailable;
		this.resourcesAvailable = resourcesAvailable;
		
		if (previous != this.resourcesAvailable){
			changeSupport.firePropertyChange(PageProperty.RESOURCESAVAILABLE.toString(), previous, this.resourcesAvailable);
		}
	}
	
	/**
	 * @return whether resources are available or the page has no cache key
	 */
	public boolean isReadyToDisplay() {

		// A page with a null or empty cache key counts as ready regardless of resourcesAvailable.
		return resourcesAvailable || TextUtils.isEmpty(page.getCacheKey());
	}
	
	

	/**
	 * @return the resourcesProgress
	 */
	public int getResourcesProgress() {
		return resourcesProgress;
	}

	/**
	 * @param resourcesProgress the resourcesProgress to set
	 */
	public void setResourcesProgress(int resourcesProgress) {
		final int previous = this.resourcesProgress;
		this.resourcesProgress = resourcesProgress;
		
		if (previous != this.resourcesProgress){
			changeSupport.firePropertyChange(PageProperty.RESOURCESPROGRESS.toString(), previous, resourcesProgress);
		}
	}
}
