package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Abstract implementation of a LayoutElement that is loaded synchronously.<br/><br/>
 * 
 * In practice, it means that this LayoutElement has no asynchronous agents that prevent its content
 * from being fully loaded and ready to go when its onLoad method is called.<br/><br/>
 * 
 * The parameterized type {@code T} is the type of the LayoutElementDescription subclass
 * corresponding to this LayoutElement.
 */
public abstract class SyncLoadLayoutElement<T extends LayoutElementDescription> extends LayoutElement<T> {
	
	/**
	 * Listener that gets notified when this layout element's load has been performed.
	 */
	protected LayoutElementSyncLoadListener syncLoadListener;

	public SyncLoadLayoutElement(Context context) {
		super(context);
	}

	@Override
	public boolean isContentReady() {
		// Always true: content is complete once onLoad returns, so there is no pending load state
		// to report.
		return true;
	}
	
	/**
	 * Sets this layout element's (@link com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement.LayoutElementSyncLoadListener) 
	 * @param syncLoadListener
	 */
	public void setSyncLoadListener(LayoutElementSyncLoadListener syncLoadListener) {
		// This only stores the listener. Nothing in this class calls onLoaded, so the subclass
		// decides when to notify it.
		this.syncLoadListener = syncLoadListener;
	}
	
	/**
	 * Returns the listener that gets notified when this layout element's load has been performed.
	 * 
	 * @return An instance of {@link LayoutElementSyncLoadListener}
	 */
	public LayoutElementSyncLoadListener getSyncLoadListener() {
		// Returns null until a listener has been set.
		return syncLoadListener;
	}
	
	/**
	 * Listener that gets notifieds when this layout element's load has been performed.
	 */
	public static interface LayoutElementSyncLoadListener {
		/**
		 * Called once the LayoutElement's content is loaded and ready to be manipulated.
		 * 
		 * @param loadedElement the just loaded layout element
		 */
		void onLoaded(SyncLoadLayoutElement<?> loadedElement);
	}
}
