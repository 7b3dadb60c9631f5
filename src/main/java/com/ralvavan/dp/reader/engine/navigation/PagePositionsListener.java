package com.ralvavan.dp.reader.engine.navigation;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.List;

/**
 * Interface listener notifiée des localisations de position dans les pages.<br/>
 */
public interface PagePositionsListener
{


	/**
	 * Appelé avec les PagePositionLocation du document.
	 * @param pagePositionLocations
	 * @param actualDocument
	 */
	public void onPagePositionsLoaded(@NonNull List<PagePositionLocation> pagePositionLocations, @NonNull AVEDocument actualDocument);

	/**
	 * Listener notifié d'un changement d'index.
	 */
	interface IndexChangeListener {
		/**
		 * Receives the container whose index changed, and the new position.
		 */
		public void onIndexChanged(LayoutContainer view, int position);
	}
}
