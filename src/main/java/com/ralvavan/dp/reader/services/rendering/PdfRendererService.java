/*
 * Bound service that carries out IPdfRenderer calls in its own process. renderPage opens the PDF,
 * renders one page into a bitmap at the requested size and writes it as a JPEG to outputPath.
 * initStream passes a key and stream cipher to the InputStreamFactory singleton, and onDestroy
 * releases that singleton. Any client that binds to the service receives the same Stub instance.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.utils.cache.ReusedBitmapCache;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.zaltero.gsdk.pdf.PDFPage;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class PdfRendererService extends Service {

	protected IPdfRenderer.Stub renderer = new IPdfRenderer.Stub() {

		// Runs on a binder thread. Every exception is caught and printed here, so the caller's
		// proxy call returns normally whether or not the file was written.
		@Override
		public void renderPage(String pdfPath, String outputPath, int page,
				int width, int height) {

			long session = System.currentTimeMillis();

			if (ReaderConfig.experimentalFeatures)
				Log.e("Debug", "Start rendering " + pdfPath + " page " + page);

			FileOutputStream fos = null;
			PDFPage pdfPage = null;

			ZalteroUtils.DocumentHandle handle = null;

			try {

				File f = new File(pdfPath);
				// If the PDF file is missing, nothing is rendered and no output file is created.
				if (f.exists()) {

					handle = ZalteroUtils.openDocument(pdfPath);
					pdfPage = ZalteroUtils.loadPage(handle, page, false);

					// The cache is asked for a bitmap of exactly width by height; a reused one is
					// filled with white first so earlier content does not show through.
					Bitmap reusableBitmap = ReusedBitmapCache.getInstance().remove(
							width, height);
					if (reusableBitmap == null) {
						reusableBitmap = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_8888);
					} else {
						reusableBitmap.eraseColor(Color.WHITE);
					}

					// render the page into the reused bitmap, or into a newly
					// created one if none was found in the cache
					Bitmap bitmapDisp = ZalteroUtils.renderPage(reusableBitmap,
							pdfPage, 0, 0, width, height, Color.WHITE);

					if (bitmapDisp != null) {
						fos = new FileOutputStream(outputPath);
						// JPEG at quality 95 is written only when the renderer returned a bitmap.
						bitmapDisp.compress(CompressFormat.JPEG, 95, fos);
					}

					// add our bitmap back to the cache for further reuse
					ReusedBitmapCache.getInstance().add(bitmapDisp);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(fos);

				// The page is closed before its document, and only when a document was actually
				// opened.
				try {
					if (handle != null && handle.document != null) {

						if (pdfPage != null) {
							handle.closePage(pdfPage);
						}

						handle.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (ReaderConfig.experimentalFeatures)
				Log.e("Debug", "Rendered in: "
						+ (System.currentTimeMillis() - session) + "ms");

		}

		@Override
		public void initStream(String key, String streamCipher) {
			// Called only to create or configure the factory singleton; the returned instance is
			// not kept.
			InputStreamFactory.getInstance(key, streamCipher);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return renderer;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the factory state that initStream set up, once the service goes away.
		InputStreamFactory.release();
	}

}
