/*
 * Shows one PDF page as stacked layers: a background image decoded from a file, a sharper preview
 * that fades in over it, and a tile view brought to the front. registerListeners starts the
 * background decode, and its completion posts startPreviewRender, which renders the page with the
 * PDF SDK when PDF rendering is enabled; otherwise a PREVIEW_STATE change to Loaded, onBind or
 * onActivityResumed start a PartialLoadingTask that decodes a preview file. Two static queues,
 * bitmapPool and thumbnailPool, are shared by every instance so decoded bitmaps can be handed back
 * and reused through BitmapFactory.Options.inBitmap. Activity pause, stop, configuration change
 * and download progress free or clear these bitmaps, and resume restarts the loads.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfTileFactory;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.PreviewElementStatus;
import com.ralvavan.dp.reader.model.PreviewElementStatus.PreviewProperty;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.PdfLayoutElement;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderProgressSource;
import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;

import es.rba.historianationalgeographic.android.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.IOUtils;

/**
 * Listens to activity lifecycle, download progress and property changes itself; registration
 * happens in registerListeners and setLayoutElementDescription and is undone in releaseResources,
 * onDetachedFromWindow, onConfigurationChanged and onActivityDestroyed.
 */
@SuppressLint("NewApi")
public class PdfPagePreviewView extends
		BaseLayoutElementView<PdfLayoutElement> implements
		Application.ActivityLifecycleCallbacks, ReaderProgressSource.ProgressListener2, PropertyChangeListener {

	/**
	 * Decodes the file named by description.getPassword() into previewBitmap on the shared
	 * single-thread executor, reusing a thumbnailPool bitmap as decode target when its size
	 * matches; started only by startThumbnailLoad, so only while PDF rendering is disabled.
	 */
	private final class PartialLoadingTask extends Task<PdfLayoutElement, Bitmap> {
		/**
		 * Kept as a field so cancel(), called from another thread, can abort a decode that is
		 * already running.
		 */
		BitmapFactory.Options decodeOptions;
		/**
		 * Scaled copy made only under verboseLogging; onAnimationEnd swaps it into the background
		 * view.
		 */
		Bitmap thumbnailBitmap;

		private PartialLoadingTask(PdfLayoutElement baseContent) {
			super(baseContent);
		}

		@SuppressLint("NewApi")
		@Override
		public Bitmap doInBackground() {
			Bitmap result = null;
			boolean ret = false;
			// If the file is missing nothing is decoded, result stays null, and postExecute leaves
			// the background showing and clears thumbTask.
			if (FileUtils2.fileExists(description.getPassword())) {
				FileInputStream fis = null;
				Bitmap reusedBitmap = null;
				try {
					if (!isCancelled()) {
						decodeOptions = new BitmapFactory.Options();
						decodeOptions.inSampleSize = 1;
						// A mutable result is required for the bitmap to serve later as an
						// inBitmap target and to be erased with eraseColor.
						decodeOptions.inMutable = true;
						if (!TextUtils.isEmpty(description.getPassword())) {
							int pagePreviewWidth = (int) (getWidth() / parentScale);
							int pagePreviewHeight = (int) (getHeight() / parentScale);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								// The lock keeps two decodes from claiming the same pooled bitmap
								// between the size check and iterator.remove().
								synchronized (thumbnailPool) {

									Iterator<Bitmap> iterator = thumbnailPool.iterator();

									while (iterator.hasNext() && !isCancelled()) {

										reusedBitmap = iterator.next();

										if (reusedBitmap == null) continue;

										// A pooled bitmap is taken only when its width equals
										// description.getPageIndex2() and its height equals
										// description.getPageCount().
										if (reusedBitmap.getWidth() == description.getPageIndex2()
												&& reusedBitmap.getHeight() == description.getPageCount()) {
											decodeOptions.inBitmap = reusedBitmap;
											// Wipes the pixels of the page that last used this
											// bitmap before the new decode writes into it.
											reusedBitmap.eraseColor(Color.WHITE);
											// Removed from the pool so no other task can decode
											// into it while this one owns it.
											iterator.remove();
											ret = true;
											break;
										}
									}
									// No matching bitmap: drop one from the pool
									if (decodeOptions.inBitmap == null) {
										thumbnailPool.poll();
										// Marks the pool as handled so the poll after the try
										// block does not drop a second entry.
										ret = true;
									}
								}
							}

							if (!isCancelled()) {
								fis = new FileInputStream(description.getPassword());
								result = BitmapFactory.decodeStream(fis, null, decodeOptions);
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// A decode that cannot use the reused bitmap throws here; the log prints the
					// bitmap size next to the two description values it was matched against.
					if (reusedBitmap != null) {
						Log.e("Debug", reusedBitmap.getWidth() + " " + reusedBitmap.getHeight() + " " + description.getPageIndex2() + " " + description.getPageCount());
					}
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(fis);
				}
				// When the pool pass never ran, such as below Honeycomb, one pooled thumbnail is
				// discarded anyway.
				if (!ret) {
					thumbnailPool.poll();
				}
				// A cancelled task returns the bitmap it claimed, so cancellation does not shrink
				// the pool.
				if (isCancelled() && decodeOptions != null && decodeOptions.inBitmap != null) {
					thumbnailPool.add(decodeOptions.inBitmap);
				}
				if (ReaderConfig.verboseLogging && result != null) {
					// Keeps the aspect ratio at a width of 780: a 1560x2080 result gives ratio
					// 1.333 and a 780x1040 copy.
					int newWidth = 780;
					double ratio = result.getHeight() / (double) result.getWidth();
					thumbnailBitmap = Bitmap.createScaledBitmap(result, newWidth, (int) (ratio * newWidth), true);
				}
			}
			return result;
		}

		@Override
		public void onCancelled() {
			// Clearing thumbTask lets a later startThumbnailLoad begin a fresh task.
			thumbTask = null;
			previewBitmap = null;
		}

		@Override
		public synchronized void cancel() {
			// Synchronized with the task, so the decode-cancel request and the base cancel are
			// issued together.
			if (decodeOptions != null) {
				decodeOptions.requestCancelDecode();
			}
			super.cancel();
		}

		@Override
		public void postExecute(Bitmap result) {
			// A cancelled task leaves the views untouched.
			if (!isCancelled()) {
				previewBitmap = result;
				if (previewBitmap == null) {
					// With no preview the background is the only visible image; thumbTask is
					// cleared so a later call can retry.
					if (backgroundImageView.getVisibility() != View.VISIBLE) backgroundImageView.setVisibility(View.VISIBLE);
					thumbTask = null;
				} else {
					backgroundImageView.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// The preview starts fully transparent above the background and fades to
						// opaque over one second; previewShown stays true until the fade ends,
						// which makes onVisibilityChanged skip its view swap meanwhile.
						previewImageView.setAlpha(0f);
						previewImageView.setVisibility(View.VISIBLE);
						previewImageView.setImageBitmap(previewBitmap);
						previewShown = true;
						fadeAnimator = previewImageView.animate().alpha(1f).setDuration(1000).setInterpolator(new AccelerateInterpolator());
						fadeAnimator.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// Acts only if thumbTask was not cleared in the meantime, for
								// example by cancelPendingTasks; then the background is hidden and
								// this load is marked finished.
								if (thumbTask != null) {
									backgroundImageView.setVisibility(View.GONE);
									if (thumbnailBitmap != null) {
										backgroundImageView.setImageBitmap(thumbnailBitmap);
									}
									previewShown = false;
									fadeAnimator.setListener(null);
									thumbTask = null;
								}
							}

							@Override
							public void onAnimationCancel(Animator animation) {
								// A cancelled fade only detaches the listener, so the background
								// stays visible under the partly faded preview.
								fadeAnimator.setListener(null);
							}
						});
					} else {

						// Below Honeycomb there is no fade: the preview replaces the background at
						// once.
						if (thumbTask != null) {
							previewImageView.setVisibility(View.VISIBLE);
							previewImageView.setImageBitmap(previewBitmap);
							backgroundImageView.setVisibility(View.GONE);
							thumbTask = null;
						}
					}
				}
			}
		}
	}

	/**
	 * Shared by all instances, so thumbnail decodes run one after another, never in parallel.
	 */
	private static SingleThreadExecutor executor = new SingleThreadExecutor();
	protected ViewPropertyAnimator fadeAnimator;
	/**
	 * Background bitmaps returned for reuse; the fade callbacks only add while fewer than two are
	 * held.
	 */
	protected static ConcurrentLinkedQueue<Bitmap> bitmapPool = new ConcurrentLinkedQueue<Bitmap>();
	/**
	 * Preview bitmaps returned by onUnbind and releaseResources; PartialLoadingTask and
	 * startPreviewRender take from it.
	 */
	protected static ConcurrentLinkedQueue<Bitmap> thumbnailPool = new ConcurrentLinkedQueue<Bitmap>();
	protected Bitmap backgroundBitmap;
	protected ImageView previewImageView;
	protected boolean previewShown;
	private Point displaySize;
	private Task<PdfLayoutElement, Bitmap> backgroundTask;
	private Task<PdfLayoutElement, Bitmap> thumbTask;
	private AsyncTask<PdfLayoutElement, Object, Bitmap> renderTask;
	private ReaderProgressSource readerEventRegistry;
    private Task<LayoutElementDescription, Object> pendingTask;
	/**
	 * Used only by the background task and by releaseResources; its inJustDecodeBounds and
	 * inBitmap are switched on and off within each decode.
	 */
	private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	/**
	 * Counts out-of-memory retries in startPreviewRender, which stop after three.
	 */
	int renderRetryCount = 0;

	@SuppressLint("NewApi")
	public PdfPagePreviewView(Context context) {
		// The cast of the context below requires an AVEReaderContext, and the application lookups
		// elsewhere require an Activity.
		super(context, new PdfTileFactory(context));
		setWillNotDraw(false);
		defaultEnabled = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			decodeOptions.inMutable = true;
			decodeOptions.inSampleSize = 1;
		}
		previewImageView = new ImageView(context);
		// FIT_START anchors the preview at the top-left of the view instead of centring it.
		previewImageView.setScaleType(ImageView.ScaleType.FIT_START);
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(previewImageView, imageParams);
		// The preview image view is added after the tile view, so the tiles are raised back above
		// it.
		tileView.bringToFront();
		displaySize = DeviceUtils.getDisplaySize(getContext());
		readerEventRegistry = ((ReaderProgressSource) ((AVEReaderContext) getContext())
				.getService(11));
	}

	@Override
	public synchronized void registerListeners() {
		super.registerListeners();
		((PreviewElementStatus) description.getState()).reset();
		description.initialize();
		// Unregistering before registering keeps a repeated call from adding this view twice to
		// the application's callback list.
		startBackgroundLoad();
		((Activity) getContext()).getApplication()
				.unregisterActivityLifecycleCallbacks(this);
		((Activity) getContext()).getApplication()
				.registerActivityLifecycleCallbacks(this);
		readerEventRegistry.addListener(this);
	}

	@Override
	public void setLayoutElementDescription(
			LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);
		((Activity) getContext()).getApplication()
				.unregisterActivityLifecycleCallbacks(this);
		// Lifecycle callbacks stay off until registerListeners re-registers them, so a new
		// description gets no resume or pause events before then.
		updateContent();
		description.getState().addListener(PreviewProperty.PREVIEW_STATE.toString(), this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only a PREVIEW_STATE change whose new value is LoadState.Loaded starts the thumbnail
		// decode; every other event is ignored.
		if (event.getPropertyName().equals(
				PreviewProperty.PREVIEW_STATE.toString())
				&& event.getNewValue() == Status.LoadState.Loaded)
			startThumbnailLoad();
	}

	/**
	 * Runs only when no render is in flight, PDF rendering is enabled and no preview exists yet,
	 * so repeated calls from onBind and the background task start at most one render.
	 */
	private void startPreviewRender() {
		if (renderTask == null && description.getRenderer().isPdfRenderingEnabled()
				&& previewBitmap == null) {
			renderTask = new AsyncTask<PdfLayoutElement, Object, Bitmap>() {

				@Override
				protected Bitmap doInBackground(PdfLayoutElement... params) {
					Bitmap result = null;
					try {
						if (!isCancelled()) {
							// A pooled bitmap is used only if it already has the exact target
							// size; otherwise it is recycled and a new ARGB_8888 bitmap is
							// allocated.
							Bitmap tmpBitmap = thumbnailPool.poll();
							// The target height comes from the background bitmap's aspect ratio,
							// so nothing renders before the background has decoded.
							if (backgroundBitmap == null) { return null; }
							int targetWidth;
							int targetHeight;
							// Landscape uses half the display width, portrait the full width, each
							// enlarged by the upscale percent: with 50 percent, a 2048x1536
							// display gives 2048*1.5/2 = 1536 wide, and a 768x1024 background
							// gives 1536*1024/768 = 2048 high.
							if (displaySize.x > displaySize.y) {
								targetWidth = (int) (displaySize.x * (1.0 + (double) (getResources()
										.getInteger(R.integer.afreader_upscale_preview_percent) / 100f)) / 2.0);
								targetHeight = (targetWidth * backgroundBitmap
										.getHeight()) / backgroundBitmap
										.getWidth();
							} else {
								targetWidth = (int) (displaySize.x * (1.0 + (double) (getResources()
										.getInteger(R.integer.afreader_upscale_preview_percent) / 100f)));
								targetHeight = (targetWidth * backgroundBitmap
										.getHeight()) / backgroundBitmap
										.getWidth();
							}
							try {
								if (tmpBitmap == null || tmpBitmap.getWidth() != targetWidth
										|| tmpBitmap.getHeight() != targetHeight) {
									if (tmpBitmap != null) {
										tmpBitmap.recycle();
									}
									tmpBitmap = Bitmap.createBitmap(targetWidth,
											targetHeight, Bitmap.Config.ARGB_8888);
								}
							} catch (OutOfMemoryError e) {
								// After an allocation failure the task ends with null, so
								// onPostExecute clears renderTask; the retry posted 500 ms later
								// can then pass the renderTask == null check, up to three times.
								e.printStackTrace();
								System.gc();
								if (renderRetryCount < 3) {
									renderRetryCount++;
									handler
											.postDelayed(new Runnable() {

												@Override
												public void run() {
													startPreviewRender();
												}
											}, 500);
								}
								return null;
							}
							Progress p1 = null;
							Progress p2 = null;
							RenderContext renderContext = null;
							Renderer renderer = null;
							PDFPage page = null;
							ZalteroUtils.DocumentHandle d = null;
							try {
								// Each render opens its own document handle; the finally block
								// closes it on every exit path, including cancellation returns.
								d = ZalteroUtils.openDocument(description.getSource().getAbsolutePath());
								page = d.document.getPage(description.getPageIndex());
								// Progress status 2 means the operation has finished
								int parseStatus = 1;
								p1 = page.startParse(0);
								if (p1 != null) {

									while (parseStatus != 2) {
										// Parsing advances in short steps so cancel(true) is
										// noticed between steps rather than after the whole page.
										parseStatus = p1.continueProgress(10);
										if (isCancelled()) { return null; }
									}

									// The reused or new bitmap is painted white first so the page
									// renders onto a clean white ground.
									tmpBitmap.eraseColor(Color.WHITE);
									// Maps the page onto the full target rectangle with no
									// rotation.
									Matrix matrix = page.getDisplayMatrix(0, 0,
											targetWidth, targetHeight, 0);
									renderer = Renderer.create(tmpBitmap);
									renderContext = RenderContext.create();
									renderContext.setMatrix(matrix);
									renderContext.setHalftoneLimit(Integer.MAX_VALUE);
									p2 = page.startRender(renderContext, renderer,
											0);
									if (p2 != null) {
										int renderStatus = 1;
										while (renderStatus != 2) {
											renderStatus = p2
													.continueProgress(10);
											if (isCancelled()) { return null; }
										}
									} else {
                                        throw new RuntimeException(
                                                "Couldn't start rendering");
                                    }
								} else {
                                    // Both start failures are caught by the outer catch, so the
                                    // task finishes with a null result.
                                    throw new RuntimeException(
                                            "Couldn't parse page");
                                }
								result = tmpBitmap;
							} finally {
								// Progress objects, render context and renderer are released
								// before the page, and the page is closed before its document.
								if (p1 != null) {
									p1.release();
								}
								if (p2 != null) {
									p2.release();
								}
								if (renderContext != null) {
									renderContext.release();
								}
								if (renderer != null) {
									renderer.release();
								}
								if (d != null && d.document != null) {
									if (page != null) {
										d.closePage(page);
									}
									d.close();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (!isCancelled()) {
						// Runs with a null result too: renderTask is cleared and the load state
						// still becomes Loaded.
						previewBitmap = result;
						if (previewBitmap != null) {
							previewImageView.setAlpha(0f);

							previewImageView.setVisibility(View.VISIBLE);
							previewImageView.setImageBitmap(previewBitmap);

							previewShown = true;

							fadeAnimator = previewImageView.animate().alpha(1)
									.setDuration(1000)
									.setInterpolator(new AccelerateInterpolator());
							fadeAnimator.setListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									// Skips the cleanup if previewBitmap was cleared during the
									// fade, for example by recyclePreview or onUnbind.
									if (previewBitmap != null) {
										backgroundImageView.setImageBitmap(null);
										backgroundImageView.setVisibility(View.GONE);
										// Once the preview covers it, the background bitmap goes
										// back to the shared pool while the pool holds fewer than
										// two entries, and is dropped otherwise.
										if (bitmapPool.size() < 2
												&& backgroundBitmap != null) {
											bitmapPool.add(backgroundBitmap);
										}
										backgroundBitmap = null;
										previewShown = false;
										fadeAnimator.setListener(null);
										renderTask = null;
									}
								}

								@Override
								public void onAnimationCancel(Animator animation) {
									if (renderTask != null) {
										backgroundImageView.setImageBitmap(null);
										backgroundImageView.setVisibility(View.GONE);
										if (bitmapPool.size() < 2
												&& backgroundBitmap != null) {
											bitmapPool.add(backgroundBitmap);
										}
										backgroundBitmap = null;
										previewShown = false;
										fadeAnimator.setListener(null);
									}
								}
							});
						}
						renderTask = null;
						setLoadContentState(com.ralvavan.dp.reader.model.Status.LoadState.Loaded);
					}
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					renderTask = null;
				}

			};
			// Uses the thread-pool executor so renders are not queued behind other AsyncTasks on
			// the serial default executor.
			renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void startBackgroundLoad() {
		// Needs description.getPassword2() or description.getDocumentName() to be non-empty, and
		// no running task or existing background bitmap.
		if ((!TextUtils.isEmpty(description.getPassword2()) || !TextUtils.isEmpty(description
				.getDocumentName()))
				&& backgroundTask == null && backgroundBitmap == null) {
			backgroundTask = new Task<PdfLayoutElement, Bitmap>(description) {

				@SuppressLint("NewApi")
				@Override
				public Bitmap doInBackground() {
					Bitmap result = null;
					InputStream input = null;
					InputStream partialInput = null;
					boolean ret = false;
					try {
                        if (!isCancelled()) {
                            File file = null;
                            // Source preference is getPassword2(), then getPassword(), then
                            // getDocumentName(); a missing file falls back to getDocumentName().
                            if (!TextUtils.isEmpty(description.getPassword2())) {
                                file = new File(description.getPassword2());
                            } else if (!TextUtils.isEmpty(description.getPassword())) {
                                file = new File(description.getPassword());
                            } else if (!TextUtils.isEmpty(description.getDocumentName())) {
                                file = new File(description.getDocumentName());
                            }
                            boolean exists = file.exists();
                            if (!exists) {
                                file = new File(description.getDocumentName());
                                exists = file.exists();
                            }
                            if (file != null && exists) {
                                // The first pass reads only outWidth and outHeight, which choose
                                // the pooled bitmap; a second stream is opened because the first
                                // is consumed.
                                decodeOptions.inJustDecodeBounds = true;
                                partialInput = InputStreamFactory.getInstance().createInputStream(file);
                                result = BitmapFactory.decodeStream(partialInput, null, decodeOptions);
                                input = InputStreamFactory.getInstance().createInputStream(file);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    if (!isCancelled()) {
                                        synchronized (bitmapPool) {
                                            Iterator<Bitmap> iterator = bitmapPool.iterator();
                                            while (
                                                iterator.hasNext()
                                                    && !isCancelled()) {
                                                Bitmap b = iterator.next();
                                                // A pooled background is reused only at exactly the
                                                // decoded width and height.
                                                if (b != null && b.getWidth() == decodeOptions.outWidth
                                                    && b.getHeight() == decodeOptions.outHeight) {
                                                    decodeOptions.inBitmap = b;
                                                    ret = true;
                                                    iterator.remove();
                                                    break;
                                                }
                                            }
                                            if (decodeOptions.inBitmap == null) {
                                                bitmapPool.poll();
                                                ret = true;
                                            }
                                        }
                                    }
                                }
                                // Must be turned off again, or the second decode would also return
                                // only bounds and no pixels.
                                decodeOptions.inJustDecodeBounds = false;
                                if (!isCancelled()) {
                                    result = BitmapFactory.decodeStream(input, null, decodeOptions);
                                }
                            } else {
                                if (ReaderConfig.experimentalFeatures) {
                                    throw new RuntimeException(
                                        "Can't load background, no thumb nor preview.");
                                }

                            }
                        }
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						IOUtils.closeQuietly(partialInput);
						IOUtils.closeQuietly(input);
					}
					// Same pool bookkeeping as PartialLoadingTask: without a pool pass one entry
					// is dropped, and a cancelled task returns the bitmap it claimed.
					if (!ret) {
						bitmapPool.poll();
					}
					if (isCancelled()) {
						if (decodeOptions.inBitmap != null) {
							bitmapPool.add(decodeOptions.inBitmap);
						}
					}
					// Cleared so the shared options do not carry this bitmap into the next decode.
					decodeOptions.inBitmap = null;
					return result;
				}

				@Override
				public void postExecute(Bitmap result) {
					if (!isCancelled()) {
						backgroundBitmap = result;
						if (backgroundBitmap != null) {
							backgroundImageView.setVisibility(View.VISIBLE);
							backgroundImageView.setImageBitmap(backgroundBitmap);
						}
						backgroundTask = null;
						setLoadContentState(Status.LoadState.Loaded);
						// The render is posted rather than called directly, so it starts after
						// backgroundBitmap, which it needs for sizing, has been set.
						handler
								.post(new Runnable() {

									@Override
									public void run() {
										startPreviewRender();
									}
								});
					}
				}

				@Override
				public void onCancelled() {
				}

			};
			backgroundTask.run();
		}
	}

	private void startThumbnailLoad() {
		// Runs only when PDF rendering is disabled, the opposite of startPreviewRender, so a given
		// renderer setting drives only one of the two preview paths.
		if (!TextUtils.isEmpty(description.getPassword())
				&& !description.getRenderer().isPdfRenderingEnabled()
				&& thumbTask == null) {
			thumbTask = new PartialLoadingTask(description);
			thumbTask.executeOnExecutor(executor);
		}
	}

	@Override
	public void onBind() {
		super.onBind();
		// Both preview starters are called; their opposite renderer checks let only one of them
		// act.
		tileView.setDataSource(description);
		startThumbnailLoad();
		startPreviewRender();
	}

	@Override
	public void onUnbind() {
		super.onUnbind();
		// Nothing is released while a thumbnail decode is running; otherwise the preview bitmap
		// goes to thumbnailPool for another page and a running render is cancelled.
		if (thumbTask == null) {
			if (!description.getRenderer().isPdfRenderingEnabled()) {
				previewImageView.setImageBitmap(null);
				backgroundImageView.setVisibility(View.VISIBLE);
				if (previewBitmap != null) {
					thumbnailPool.add(previewBitmap);
					previewBitmap = null;
				}
			}

			if (renderTask != null) {
				renderTask.cancel(true);
				renderTask = null;
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passing true frees the bitmaps even if the page is displayed; both shared pools are then
		// emptied for every instance.
		resetContent(true);
		bitmapPool.clear();
		thumbnailPool.clear();
		((Activity) getContext()).getApplication()
				.unregisterActivityLifecycleCallbacks(this);
		readerEventRegistry.removeListener(this);
	}

	@Override
	public void cancelPendingTasks() {
		super.cancelPendingTasks();
		if (pendingTask != null)
			pendingTask.cancel();
		if (thumbTask != null) {
			thumbTask.cancel();
			thumbTask = null;
		}
	}

	private void releaseBitmaps() {
		if (backgroundTask != null)
			backgroundTask.cancel();
		backgroundTask = null;
		if (renderTask != null) {
			renderTask.cancel(true);
		}
		renderTask = null;
		// The view drops the bitmap before it is recycled, so it is never asked to draw a recycled
		// bitmap.
		if (backgroundImageView != null) {
			backgroundImageView.setImageBitmap(null);
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		bitmapPool.clear();
		// The background view is made visible again so the next background load shows without a
		// preview over it.
		backgroundImageView.setVisibility(View.VISIBLE);
	}

	private void resetContent(boolean resetCovers) {
		// Without the force flag a displayed page keeps its bitmaps; only pages off screen are
		// freed.
		if (!isDisplayed() || resetCovers) {
			recyclePreview();
			releaseBitmaps();
			clearBitmapPools();
			tileView.clearTiles();
			System.gc();
		}
	}

	private void recyclePreview() {
		if (previewImageView != null) {
			// Assumes the preview drawable is a BitmapDrawable; its bitmap is recycled along with
			// previewBitmap.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) previewImageView
					.getDrawable();
			if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
				bitmapDrawable.getBitmap().recycle();
			}
			previewImageView.setImageBitmap(null);
			previewImageView.setVisibility(View.GONE);
		}
		if (fadeAnimator != null) {
			// Detaching the listener stops a running fade's end callback from working on the freed
			// views.
			fadeAnimator.setListener(null);
		}
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		thumbnailPool.clear();
	}

	@Override
	public void releaseResources() {
		if (description != null)
			description.getState().removeListener(PreviewProperty.PREVIEW_STATE.toString(), this);
		if (backgroundTask != null) {
			backgroundTask.cancel();
		}

		if (renderTask != null) {
			renderTask.cancel(true);
		}
		if (backgroundImageView != null) {
			backgroundImageView.setImageBitmap(null);
		}
		// Bitmaps are pooled, not recycled: the background when PDF rendering is disabled, the
		// preview when it is enabled.
		if (backgroundBitmap != null && !description.getRenderer().isPdfRenderingEnabled()) {
			bitmapPool.add(backgroundBitmap);
			backgroundBitmap = null;
		}
		previewImageView.setImageBitmap(null);
		previewImageView.setImageDrawable(null);
		if (previewBitmap != null && description.getRenderer().isPdfRenderingEnabled()) {
			if (fadeAnimator != null) {
				// The fade is cancelled before the preview bitmap is pooled, so the end callback
				// does not run afterwards.
				fadeAnimator.cancel();
			}
			backgroundImageView.setVisibility(View.VISIBLE);
			thumbnailPool.add(previewBitmap);
			previewBitmap = null;
		}
		// Aborts a background decode that may still be using the shared options.
		decodeOptions.requestCancelDecode();
		decodeOptions.inBitmap = null;
		((Activity) getContext()).getApplication()
				.unregisterActivityLifecycleCallbacks(this);
		readerEventRegistry.removeListener(this);
		// Nulled here, which is why onDetachedFromWindow checks it before removing the listener.
		readerEventRegistry = null;
		super.releaseResources();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		((Activity) getContext()).getApplication()
				.unregisterActivityLifecycleCallbacks(this);
		if (readerEventRegistry != null) {
			readerEventRegistry.removeListener(this);
		}
	}

	@Override
	public void onBoundsChanged(Constants.Rect layoutElementBounds, Constants.Rect effectiveBounds) {
		super.onBoundsChanged(layoutElementBounds, effectiveBounds);
	}

	public void onReady() {
		// Nothing to do.
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// Acts only under verboseLogging, once a preview is attached and its fade has ended:
		// becoming visible shows the background and hides the preview, becoming hidden does the
		// reverse.
		if (previewBitmap != null && !previewShown
				&& previewImageView.getDrawable() != null && ReaderConfig.verboseLogging) {
			if (visible) {

				previewImageView.setVisibility(View.GONE);
				backgroundImageView.setVisibility(View.VISIBLE);
			} else {

				previewImageView.setVisibility(View.VISIBLE);
				backgroundImageView.setVisibility(View.GONE);
			}
		}
	}

	public void setDescription(String path) {
		tileView.setDescription(path);
	}

	/**
	 * Static, so it empties the pools shared by every instance, not only this page's bitmaps.
	 */
	public static void clearBitmapPools() {
		bitmapPool.clear();
		thumbnailPool.clear();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Callbacks are registered application-wide, so events from other activities are ignored
		// by comparing with this view's own context.
		if (activity == getContext()) {
			startBackgroundLoad();
			startThumbnailLoad();

		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (activity == getContext()) {
			// Pause frees only pages that are not displayed; stop frees every page.
			resetContent(false);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (activity == getContext()) {
			resetContent(true);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Both lifecycle callbacks and the progress listener are dropped once the owning activity
		// is destroyed.
		if (activity == getContext()) {
			((Activity) getContext()).getApplication()
					.unregisterActivityLifecycleCallbacks(this);
			readerEventRegistry.removeListener(this);
			readerEventRegistry = null;
		}
	}

	@Override
	public void onProgress(float currentPercent, long pageDownloaded,
			long pageToDownload) {
		// Any progress event, whatever its values, clears the tiles and both shared pools.
		if (tileView != null) {
			tileView.clearTiles();
			clearBitmapPools();
		}
	}
}
