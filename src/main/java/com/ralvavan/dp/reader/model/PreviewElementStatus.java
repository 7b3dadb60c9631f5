package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.SafeHandler;

/**
 * <p>
 * Represents a preview state of an {@link LayoutElementDescription}.
 * </p>
 * 
 */
public class PreviewElementStatus extends ElementStatus {
    /**
     * These strings are the property names passed to change listeners.
     */
    public enum PreviewProperty {
        STATE("state"),
        MEMORY("memory"),
	    PREVIEW_STATE("preview");

	    private final String _text;

        private PreviewProperty(String text) {
		    _text = text;
	    }

	    @Override
	    public String toString() {
		    return _text;
	    }
    }
    
    /**
     * The preview state
     */
    private LoadState previewState;
	
	public PreviewElementStatus(LayoutElementDescription description){
		super(description);
		previewState = LoadState.None;
	}

    /**
     * Back to no preview, without telling the listeners.
     */
    public void reset() {
        previewState = LoadState.None;
    }

    /**
     * @return the previewState
     */
    public LoadState getPreviewState() {
        return previewState;
    }

    /**
     * @param previewState the previewState to set
     */
    public void setPreviewState(LoadState previewState) {
    	// Only a real change posts an event. The runnable reads the field when it runs, so if the
    	// state changes again before then, the event carries the latest value.
    	final LoadState previous = this.previewState;
    	this.previewState = previewState;
    	if (previous != this.previewState){
    		SafeHandler.getInstance().post(new Runnable() {

				@Override
				public void run() {
					changeSupport.firePropertyChange(PreviewProperty.PREVIEW_STATE.toString(), previous, PreviewElementStatus.this.previewState);
				}
			});
    	}
    }

}
