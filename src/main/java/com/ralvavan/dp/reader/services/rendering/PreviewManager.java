/*
 * PDF page previews are rendered in a fixed page order, and rendering can jump ahead to the page
 * the reader is on. startPreviews sets the preview folder and size, then walks every page of every
 * article through queuePreviews, which either applies an existing JPEG or adds a PreviewEntry to a
 * sorted queue. renderNext starts one RenderTask on a single-thread executor. Each task's
 * completion callback, posted through SafeHandler, picks the next entry: first from tailQueue
 * after a seekPage, otherwise from the head of queue. release marks the manager released under its
 * lock, so a task that has not started rendering skips it.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.Context;
import android.graphics.Point;
import android.os.RemoteException;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.PreviewElementStatus;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.PdfLayoutElement;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.TreeSet;

/**
 * Singleton that queues preview rendering for the PDF elements of pages.
 * Previews already on disk are applied to their elements directly; missing
 * ones are rendered one at a time in the background and applied once written.
 */
public class PreviewManager {

	private SingleThreadExecutor executor;
	/**
	 * True when no render chain is running; the resource listener in queuePreviews checks it to
	 * decide whether to restart rendering.
	 */
	private boolean idle;
	private String previewDir;
	private int previewSize;
	private static PreviewManager instance;
	private boolean released = false;
	private Context context;
	
	private RenderTask currentTask;
	
	class PreviewEntry implements Comparable {
		String outputPath;
		Page page;
		int index = 0;
		PdfLayoutElement element;
		int width, height;
		boolean busy = false;
		@Override
		public int compareTo(Object another) {
			return compareEntry((PreviewEntry) another);
		}
 
		public PreviewEntry(String outputPath, Page page,
				PdfLayoutElement element, int index, int width, int height) {
			super();
			this.outputPath = outputPath;
			this.page = page;
			this.index = index;
			this.element = element;
			this.width = width;
			this.height = height;
		}
		
		/**
		 * Orders by page sort order, then page order index, then overlay index. Entries equal on
		 * all three count as duplicates in the TreeSet, so adding one again leaves the queue
		 * unchanged.
		 */
		public int compareEntry(PreviewEntry other) {
			int res = Integer.valueOf(this.page.getSortOrder()).compareTo(other.page.getSortOrder());
			if (res == 0) {
				res = Integer.valueOf(this.page.getOrderIndex()).compareTo(other.page.getOrderIndex());
				if (res == 0) {
					res = Integer.valueOf(this.index).compareTo(other.index);	
				}
			}
			return res;
		}
	}

	class RenderTask extends Task<PreviewEntry, Object> {

		public RenderTask(PreviewEntry data) {
			super(data);
		}

		@Override
		public Object doInBackground() {
			// Locks the same monitor as release, so released cannot change while the render
			// request is being made.
			synchronized (PreviewManager.this) {
				if (released == false) {
					PreviewRenderer renderer = PreviewRenderer.getInstance(context);
					
					if (renderer != null) {
						renderer.renderPreview(_data.element.getSource().getAbsolutePath(),
								_data.outputPath,
								_data.element.getPageIndex(), _data.width,
								_data.height, new RenderCallback() {
	
									@Override
									public void onRendered(String outputPath) {
										if (outputPath == null) {
											Log.d("RenderPreviewsEngine",
													"Aborting preview rendering, as output path was null for "
															+ _data.element
																	.getSource()
																	.getAbsolutePath()
															+ ", with page id "
															+ _data.element
																	.getPageIndex());
											return;
										}
										
										// The existence check runs on the callback thread, and
										// only the result is handed to the posted Runnable.
										final boolean exists = new File(outputPath)
												.exists();
										
										SafeHandler.getInstance().post(
												new Runnable() {
													@Override
													public void run() {
														if (exists) {
															_data.element
																	.setPassword(outputPath);
															((PreviewElementStatus) _data.element
																	.getState())
																	.setPreviewState(Status.LoadState.Loaded);
														}
														if (isCancelled() == false) {
															PreviewManager.RenderTask task = null;
															
															// tailQueue is a live view of queue, so removing its
															// first entry also removes that entry from queue.
															// Once the view is empty, rendering goes back to the
															// head of queue and the view is dropped.
															if (tailQueue != null && tailQueue.size() != 0) {
																PreviewEntry entry = tailQueue.first();
																tailQueue.remove(entry);
																task = new RenderTask(entry);
															} else if (queue.size() > 0) {
																PreviewEntry entry = queue.first();
																queue.remove(entry);
																task = new RenderTask(entry);
																tailQueue = null;
															} else {
																// When nothing is left, idle lets the next resource
																// listener call start rendering again.
																idle = true;
															}
															
															if (task != null) {
																task.executeOnExecutor(executor);
															}
														}
													}
												});
	
									}
	
									@Override
									public void onError(Exception e) {
										// Only a RemoteException leads to a retry, which resubmits
										// the same entry; any other error ends the chain.
										if (e instanceof RemoteException) {
											RenderTask t = new RenderTask(_data);
											t.executeOnExecutor(executor);
										}
	
									}
								});

					}
				}
			}
			return null;
		}

		@Override
		public void postExecute(Object result) {

		}

	}
	
	private TreeSet<PreviewEntry> queue = new TreeSet<PreviewManager.PreviewEntry>();
	private TreeSet<PreviewEntry> tailQueue;
	private PreviewEntry anchor;
	
	public PreviewManager() {
		this.executor = new SingleThreadExecutor();
		this.idle = true;
	}
	
	public static PreviewManager getInstance() {
		if (instance == null) instance = new PreviewManager();
		return instance;
	}
	
	// continue rendering from the given page onwards
	public void seekPage(Page page) {
		if (page.getOverlays().size() > 0) {
			LayoutElementDescription element = page.getOverlays().get(0);
			if (element instanceof PdfLayoutElement) {
				anchor  = new PreviewEntry(null, page, (PdfLayoutElement) element, 0, 0, 0);
				// The anchor has overlay index 0, so the view holds every queued entry from this
				// page onward. For example, with pages in sort order 1, 2 and 3 queued, seeking
				// page 2 gives entries for pages 2 and 3.
				tailQueue = (TreeSet<PreviewEntry>) queue.tailSet(anchor);
				if (tailQueue.size() == 0) {
					tailQueue = null;
				}
			}
		}
	}
	
	public void queuePreviews(final Page page) {
		// If the page's resources are not ready yet, the listener removes itself on the first
		// RESOURCESAVAILABLE change, queues the page, and starts rendering if the manager is idle.
		// Only Spread pages produce previews.
		if (page.getMemory().isReadyToDisplay() == false) {
			page.getMemory().addListener(PageStatus.PageProperty.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					page.getMemory().removeListener(PageStatus.PageProperty.RESOURCESAVAILABLE.toString(), this);
					queuePreviews(page);
					if (idle) {
						renderNext();
					}
				}
			});
		} else if (page instanceof Spread) {
			final Spread spread = (Spread) page;
			Constants.Size size = spread.getSize();
			int numPages = spread.getPages().size();
			if (numPages == 0) numPages = 1;
			// Spread width scales with the number of pages, and an empty spread counts as one
			// page.
			int spreadPreviewSize = previewSize * numPages;
			int index = 0;
			for (final LayoutElementDescription element : page.getOverlays()) {

				Constants.Size elementSize = size;
				if (spread.getPages().size() > 0) {
					Page ele = spread.getPages().get(index);
					elementSize = ele.getSize();
				}
				// Worked example: previewSize 800 with 2 pages gives 1600. For a 2000-wide spread
				// whose page is 1000 by 1400, width = 1600*1000/2000 = 800 and height =
				// 800*1400/1000 = 1120.
				int width = (int) (spreadPreviewSize  * elementSize.width / size.width);
				int height = (int) (width * elementSize.height / elementSize.width);
				
				if (element instanceof PdfLayoutElement) {
					// The file name encodes size, sort order, order index and overlay index, so a
					// different display size produces a separate file.
					String previewPath = previewDir + File.separator
					+ width + "x"+height+"_" + page.getSortOrder() + "-" + page.getOrderIndex() + "-" + index
					+ ".jpg";
					final File file = new File(previewPath);
					((PdfLayoutElement) element).setPageIndex2(width);
					((PdfLayoutElement) element).setPageCount(height);
					if (file.exists() == false) {
						queue.add(new PreviewEntry(previewPath, page, (PdfLayoutElement) element, index, width, height));
					} else {
						((PdfLayoutElement) element).setPassword(previewPath);
						((PreviewElementStatus) element.getState()).setPreviewState(Status.LoadState.Loaded);
					}
					
				}
				
				index++;
			}
		} 
	}

	public void startPreviews(Context context, AVEDocument doc) {
		File pdfFile = new File(doc.getDocumentPath());
		this.context = context;
		
		// Previews live in a hidden .previews folder inside the document path, which is created if
		// it is absent.
		previewDir = doc.getDocumentPath() + File.separator + ".previews";
		File previewDirFile = new File(previewDir);
		if (previewDirFile.exists() == false) previewDirFile.mkdirs();
		Point dimension = DeviceUtils.getDisplaySize(context);

		// Previews use the shorter side of the display.
		previewSize = Math.min(dimension.x, dimension.y);	
		
		for (Article art : doc.getArticles()) {
			for (Page page : art.findLayout(art.getLayoutDescription(context)).getPages()) {
				queuePreviews(page);
			}
		}
		renderNext();
	}

	private void renderNext() {

		// idle is recomputed from the queue, so an empty queue leaves the manager idle and starts
		// nothing.
		if (queue.size() > 0) {
			idle = false;
		} else idle = true;
		
		if (!idle) {
			
			// Any running task is cancelled before the head entry is taken, so only one chain
			// started from here is active.
			if (currentTask != null) {
				currentTask.cancelAll();
			}
			
			PreviewEntry entry = queue.first();
			queue.remove(entry);
			
			currentTask = new RenderTask(entry);
			
			
			currentTask.executeOnExecutor(executor);
			
			
		}
	}
	
	public void clearQueue() {
		if (currentTask != null) currentTask.cancelAll();
		if (queue != null) queue.clear();
	}
	
	public static void release() {
		if (instance != null) {
			// Holding the instance lock waits for any task that is in its locked section, so one
			// that has not yet locked sees released and does not render.
			synchronized (instance) {
				instance.released = true;
				instance.clearQueue();
				PreviewRenderer.release();
				instance = null;
			}
		}
	}
}
