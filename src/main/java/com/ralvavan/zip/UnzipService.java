/*
 * Extracts ZIP archives one after another on a background thread inside a started service, and
 * tells registered listeners about start, progress, cancellation and completion. onStartCommand
 * queues each intent's extras, tagged with the start id, in pendingBundles, and starts an
 * UnzipThread when none is running. The thread drains the queue through nextBundle and calls unzip
 * for each archive. Listeners and the cancelled and running flags are static, so all instances
 * share them. The monitor of pendingBundles also guards workerDone, so a request queued after the
 * thread stops draining gets a new thread.
 */
package com.ralvavan.zip;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralvavan.framework.utils.FileUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipService extends Service {

	/**
	 * Callbacks run on the worker thread; onStarted comes from reportProgress at progress zero,
	 * onProgress is throttled there, and onCancelled or onFinished follows each archive.
	 */
	public static interface UnzipListener {

		public void onStarted(final String zipFilePath, final int nbEntries);

		public void onProgress(final String zipFilePath, final int entryIndex, final int nbEntries);

		public void onCancelled(final String zipFilePath, String targetPath);

		public void onFinished(final String zipFilePath, String targetPath);

	}

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
	}

	private UnzipThread worker;
	private boolean workerDone = false;

	private static UnzipService instance;
	private static boolean logEnabled = true;

	/**
	 * Static, so listeners added before the service exists are kept; addIfAbsent ignores a
	 * listener already present, and the copy-on-write list lets the worker iterate while others
	 * add.
	 */
	private static CopyOnWriteArrayList<UnzipListener> listeners = new CopyOnWriteArrayList<UnzipListener>();
	private static boolean cancelled = false;

	private static boolean running = false;

	private int totalEntries = 0;
	private ArrayList<Bundle> pendingBundles;

	public static void addListener(UnzipListener listener) {
		listeners.addIfAbsent(listener);
	}

	@Override
	public void onCreate() {
		pendingBundles = new ArrayList<Bundle>();
		worker = new UnzipThread();
		worker.setPriority(Thread.NORM_PRIORITY - 1);
		cancelled = false;
		UnzipService.instance = this;
		if (UnzipService.logEnabled) {
			Log.i("UnzipService", " service created");
		}
	}

	@Override
	public void onDestroy() {
		listeners.clear();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		running = true;

		// LOAD(S) TO UNZIP
		String toUnzipPath = null;
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				toUnzipPath = extras.getString("toUnzipPath");
			}
		}
		if (toUnzipPath != null) {
			// The start id travels in the extras so the worker can later call stopSelfResult for
			// this request.
			intent.putExtra("startID", startId);
			synchronized (pendingBundles) {
				pendingBundles.add(intent.getExtras());

				// A Thread can be started only once, so a fresh one replaces a worker that has
				// left its loop; a running loop picks up requests queued while it runs.
				if (workerDone) {
					worker = new UnzipThread();
					worker.setPriority(Thread.NORM_PRIORITY - 1);
					workerDone = false;
				}
				if (worker.getState() == Thread.State.NEW) {
					if (UnzipService.logEnabled) {
						Log.i("UnzipService", " service stating new Thread");
					}
					worker.start();
				}
			}
		}

		return START_STICKY;
	}

	/**
	 * Fraction of entries last sent to onProgress; -1 means nothing has been sent yet for the
	 * current archive.
	 */
	float lastProgress = -1;

	protected void reportProgress(int progress, String unzipPath) {

		if (UnzipService.logEnabled) {
			Log.i("UnzipService", " progress : " + progress);
		}

		if (!listeners.isEmpty()) {
			if (progress == 0) {
				for (UnzipListener l : listeners) {
					l.onStarted(unzipPath, totalEntries);
				}
			} else {
				// Sends onProgress only after a step of more than five percent of the entry count:
				// with 10 entries every entry passes, and with 1000 entries about every fiftieth
				// does. The first non-zero progress always passes because lastProgress is still at
				// or below zero.
				if (lastProgress <= 0 || (progress * 1.0f / totalEntries) > lastProgress + 0.05) {

					for (UnzipListener l : listeners) {
						l.onProgress(unzipPath, progress, totalEntries);
					}

					lastProgress = (progress * 1.0f / totalEntries);
				}
			}
		}
	}

	public String unzip(String zipFilePath, String targetUnzipPath, boolean deleteZip) throws IOException {
		String targetPath;
		/*
		 * De-compress the ZIP file to Path, using java.util.zip.ZipInputStream
		 */
		totalEntries = 0;

		// A ZipFile is opened only to count the entries; extraction itself streams through
		// ZipInputStream.
		ZipFile zipFile = new ZipFile(zipFilePath);
		totalEntries = zipFile.size();
		zipFile.close();

		ZipInputStream zipInputStream_ = new ZipInputStream(new FileInputStream(zipFilePath));

		// CALCULATE TARGET EXTRACT PATH DIRECTORY AND CREATE IT
		if (targetUnzipPath == null) {
			// Without a target, the path is cut at its last dot anywhere in it, so
			// /sdcard/maps.zip becomes /sdcard/maps; a path with no dot gets _extr appended.
			if (zipFilePath.lastIndexOf(".") != -1) {
				targetPath = zipFilePath.substring(0, zipFilePath.lastIndexOf("."));
			} else {
				targetPath = zipFilePath + "_extr";
			}
		} else {
			targetPath = targetUnzipPath;
		}

		File f_ = new File(targetPath);
		if (!f_.exists()) {
			f_.mkdir();
		}

		// The .nomedia marker keeps Android's media scanner from indexing the extracted files;
		// failing to create it is only logged.
		File file = new File(f_.getAbsolutePath(), ".nomedia");
		try {
			file.createNewFile();
		} catch (IOException e) {
			Log.w("UnzipActivity", "Failed creating .nomedia file");
		}

		ZipEntry zipEntry;

		reportProgress(0, zipFilePath);
		int progress_cnt = 0;

		// Cancellation is checked only between entries, so an entry that has started is written in
		// full.
		while ((!cancelled) && ((zipEntry = zipInputStream_.getNextEntry()) != null)) {

			File current_f_ = new File(f_.getAbsolutePath(), zipEntry.getName());

			// A name such as ../x would resolve outside the target; such an entry aborts the whole
			// archive with an IOException, and files already extracted stay in place.
			if (!isInsideDirectory(f_, current_f_)) {
				zipInputStream_.close();
				throw new IOException("Zip entry outside of target directory: " + zipEntry.getName());
			}

			current_f_.getParentFile().mkdirs();

			// Directories are created directly; a file entry with a recorded size of zero produces
			// nothing, while an unknown size (-1) is still extracted.
			if (zipEntry.isDirectory()) {
				current_f_.mkdirs();				
			} else if (zipEntry.getSize() != 0) {
				// createNewFile returns false when the file already exists, so that entry is
				// skipped and the existing file kept.
				if (current_f_.createNewFile()) {
					FileOutputStream fileOutputStream = new FileOutputStream(current_f_, true);

					byte[] data = new byte[16384];
					BufferedOutputStream dest = new BufferedOutputStream(fileOutputStream, data.length);

					int byteCount_;

					try {
						while ((byteCount_ = zipInputStream_.read(data, 0, data.length)) != -1) {
							dest.write(data, 0, byteCount_);
						}

						dest.flush();
					} catch (IOException e) {
						FileUtils2.closeQuietly(zipInputStream_);
						throw e;
					} finally {
						dest.close();
					}
				}
			}

			progress_cnt++;

			/* HERE WE KNOW THAT PROGRESS CHANGED */
			reportProgress(progress_cnt, zipFilePath);
		}

		try {
			zipInputStream_.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while closing is reported through this returned marker string, which the
			// worker recognises, rather than by an exception.
			targetPath = "Close Stream Error.";
			return targetPath;
		}

		if (cancelled) {
			totalEntries = 0;
			if (UnzipService.logEnabled) {
				Log.v("UnzipService", " cancelled");
			}

			// A cancelled run removes the whole target directory and returns the CANCELLED marker
			// instead of a path.
			FileUtils2.deleteDirectory(targetPath); // Delete the directory
			targetPath = "CANCELLED";
		} else if (deleteZip) {
			new File(zipFilePath).delete(); // Delete the ZIP file
		}

		reportProgress(totalEntries, zipFilePath);

		return targetPath;
	}

	private static boolean isInsideDirectory(File dir, File candidate) throws IOException {
		String base = dir.getCanonicalPath();
		String path = candidate.getCanonicalPath();
		// Canonical paths resolve .. and links; the separator suffix stops a sibling such as
		// /data/out2 from matching the base /data/out.
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	private Bundle nextBundle() {
		synchronized (pendingBundles) {
			// workerDone is set under the lock that onStartCommand uses, which tells it this
			// thread takes no more work, so the next request starts a fresh thread. Once
			// cancelled, draining stops even if requests remain.
			if (cancelled || pendingBundles.isEmpty()) {
				workerDone = true;
				return null;
			}
			return pendingBundles.remove(0);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private class UnzipThread extends Thread {

		@Override
		public void run() {
			super.run();

			String[] result;
			Bundle bundle;

			while ((bundle = nextBundle()) != null) {

				String zipFilePath;
				String targetPath;


				zipFilePath = bundle.getString("toUnzipPath");
				targetPath = bundle.getString("targetPath");

				result = new String[2];
				// result[1] holds the path passed to listeners and result[0] the error or status
				// text, which stays null on success.
				result[1] = targetPath;

				try {
					targetPath = unzip(zipFilePath, targetPath, false);
					if (targetPath.contentEquals("CANCELLED") || targetPath.contentEquals("Close Stream Error.")) {
						result[0] = targetPath;
					} else {
						result[1] = targetPath;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					result[0] = "File Not Found Error.";
				} catch (IOException e) {
					e.printStackTrace();
					if (e.toString().toLowerCase().contains("no space left on device")) {
						result[0] = "Not enough space on device.";
					} else {
						result[0] = "I/O Error.";
					}
				}

				if (cancelled) {
					result[0] = "CANCELLED";
					for (UnzipListener l : listeners) {
						l.onCancelled(zipFilePath, result[0]);
					}
				} else {
					for (UnzipListener l : listeners) {
						// onFinished receives the target path first and the error text, null on
						// success, second.
						l.onFinished(result[1], result[0]);
					}
				}

				// stopSelfResult stops the service only when this is the latest start id, and then
				// the shared state is reset; otherwise only the progress throttle is reset for the
				// next archive.
				if (stopSelfResult(bundle.getInt("startID"))) {

					listeners.clear();
					running = false;
					UnzipService.instance = null;
					if (UnzipService.logEnabled) {
						Log.i("UnzipService", " service STOP");
					}
				} else {

					lastProgress = -1;
					if (UnzipService.logEnabled) {
						Log.i("UnzipService", " service task done, " + pendingBundles.size() + " left.");
					}
				}
			}

			synchronized (pendingBundles) {
			// Requests still queued after a cancel each get onCancelled with the CANCELLED marker,
			// then the queue is emptied and the service stopped.
			if ((cancelled) && (!pendingBundles.isEmpty())) {
				for (Bundle b : pendingBundles) {
					if (UnzipService.logEnabled) {
						Log.i("UnzipService", " service task cancelled.");
					}
					for (UnzipListener l : listeners) {
						l.onCancelled(b.getString("toUnzipPath"), "CANCELLED");
					}
				}
				pendingBundles.clear();
				stopSelf();
				if (UnzipService.logEnabled) {
					Log.i("UnzipService", " service CANCELLED => STOP");
				}
			}
			}
		}
	}
}
