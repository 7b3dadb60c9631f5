/*
 * Downloads one URL to a file path as a background task, after checking that an allowed network
 * type is available. The constructors choose a downloader (the one passed in, or one built from a
 * class name in a string resource, falling back to HttpDownloadUtils) and register a listener that
 * turns its start, progress and finish events into SimpleProgress updates. process checks
 * connectivity, downloads into the destination's parent folder under its file name, and turns HTTP
 * failures into a message exception. cancel stops both the task and the downloader.
 */
package com.ralvavan.utils.web;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.exceptions.NoActiveNetworkException;
import com.ralvavan.exceptions.NoNetworkException;
import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.framework.utils.net.HttpDownloadUtils;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;
import com.ralvavan.tasks.Debug;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.io.File;
import java.util.EnumSet;

/**
 * Télécharger un fichier depuis une Url
 */
public class DownloadUrlTask extends Task<String, SimpleProgress, String> {

    protected Context _context;
    protected String _url;
    protected String _destPath;
    /**
     * By default any of the four connection types allows the download; the EnumSet constructor
     * replaces this set.
     */
    protected EnumSet<ConnectionType> _type = EnumSet.of(ConnectionType.WIFI, ConnectionType.MOBILE, ConnectionType.ETHERNET, ConnectionType.WIMAX);
    protected IHttpDownloadUtils _defaultHttpDownloader;
    /**
     * Static, so the class named in the resource is looked up at most once and shared by every
     * task. Each task still gets its own instance.
     */
    protected static Class _defaultHttpDownloaderClass;

    /***************** CONSTRUCTOR **********************************************************************/
    public DownloadUrlTask(final Context context, String url, String destPath) {
	this(context, url, destPath, (IHttpDownloadUtils) null);
    }

    public DownloadUrlTask(final Context context, String url, String destPath, IHttpDownloadUtils utils) {
	_defaultHttpDownloader = utils == null ? createHttpDownloader(context) : utils;

	_url = url;
	_destPath = destPath;
	_context = context.getApplicationContext();

	_defaultHttpDownloader.addListener(new IHttpDownloadUtils.DownloadListener() {

	    @Override
	    public void onStart(long totalBytes) {
		// A total of -1 means the size is unknown, so progress is shown as indeterminate until
		// onFinish or process resets it.
		_isIndeterminateProgress = (totalBytes == -1);
		publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_downloading), "", 0));
	    }

	    @Override
	    public void onProgress(int read, int total, float percent) {
		publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_downloading), FileUtils2.formatBytes(read) + " / "
			+ FileUtils2.formatBytes(total), (int) percent));
	    }

	    @Override
	    public void onFinish(int read, int total, boolean result) {
		_isIndeterminateProgress = false;
		// The finished label is only published when neither the task nor the downloader was
		// cancelled.
		if (!(isCancelled() || _defaultHttpDownloader.isCancelled())) {
		    publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_download_finished), "", 100));
		}
		// The listener detaches itself at the end, so later events from the same downloader no
		// longer reach this task.
		_defaultHttpDownloader.removeListener(this);
	    }
	});
    }

    public DownloadUrlTask(final Context context, String url, String destPath, EnumSet<ConnectionType> type) {
	this(context, url, destPath);

	// This runs after the chained constructor, so the listener is already registered when the
	// network filter is replaced.
	_type = type;
    }

    /***************** TOOLS **********************************************************************/
    private IHttpDownloadUtils createHttpDownloader(final Context context) {
	if (_defaultHttpDownloaderClass == null) {
	    try {
		String clazz = context.getString(R.string.default_http_downloader);
		if (!TextUtils.isEmpty(clazz)) {
		    _defaultHttpDownloaderClass = Class.forName(clazz);
		}
	    } catch (ClassNotFoundException e) {
		e.printStackTrace();
	    }

	}
	IHttpDownloadUtils utils = null;
	try {
	    if (_defaultHttpDownloaderClass != null) {
		// newInstance needs an accessible no-argument constructor. Failures are only printed and
		// end in the fallback below.
		utils = (IHttpDownloadUtils) _defaultHttpDownloaderClass.newInstance();
	    }
	} catch (InstantiationException e) {
	    e.printStackTrace();
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	}
	if (utils == null) {
	    utils = new HttpDownloadUtils();
	}
	return utils;
    }

    public void setFileSize(long totalBytes) {
	if (_defaultHttpDownloader != null) {
	    _defaultHttpDownloader.setTotalBytes(totalBytes);
	}
    }

    /***************** OVERRIDE METHODS **********************************************************************/
    @Override
    protected String process(String param) {
	try {
	    final long start = SystemClock.uptimeMillis();

	    // Two checks give distinct errors. With no network at all, NoNetworkException is thrown.
	    // If WIFI and MOBILE are up but _type is {ETHERNET}, the intersection below is empty and
	    // NoActiveNetworkException is thrown.
	    EnumSet<ConnectionType> availableConnection = NetworkUtils.getAvailableConnection(_context);

	    if (availableConnection.size() == 0) {
		throw new NoNetworkException(_context);
	    }

	    availableConnection.retainAll(_type);

	    if (availableConnection.size() == 0) {
		throw new NoActiveNetworkException(_context);
	    }

	    String resFilePath = null;
	    try {
		File destFile = new File(_destPath);
		// The path is split into parent folder and file name because the downloader takes them
		// separately.
		_defaultHttpDownloader.download(_url, destFile.getParent(), destFile.getName());
		resFilePath = _destPath;
	    } catch (IHttpDownloadUtils.NotEnoughSpaceDiskException e) {
		// relancer l'exception
		throw e;
	    } catch (HttpException e) {
		String msg = _context.getString(R.string.download_error);
		int statusCode = e.getStatusCode();
		// For example, 404 adds "HTTP Response Error : 404" to the message, while a code outside
		// 300 to 600 keeps only the generic text.
		if (statusCode >= 300 && statusCode <= 600) {
		    msg = msg + "\nHTTP Response Error : " + statusCode;
		}
		throw new Exception(msg);
	    } finally {
		// suppression du fichier en cas d'annulation
		if (isCancelled()) {
		    // Runs in finally, so the cancelled file is removed whether download returned or
		    // threw.
		    new File(_destPath).delete();
		}
		_isIndeterminateProgress = false;
	    }

	    final long end = SystemClock.uptimeMillis();
	    if (Debug.LOGENABLED) Log.e("DownloadUrlTask", "Time : " + (end - start) / (float) 1000);
	    return resFilePath;
	} catch (Throwable t) {
	    // Lets checked exceptions such as the ones built above escape process without being
	    // declared.
	    throw rethrow(t);
	}
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
	super.cancel(mayInterruptIfRunning);
	// Cancelling the task alone would not stop a transfer already running inside the downloader.
	if (_defaultHttpDownloader != null) {
	    _defaultHttpDownloader.cancel();
	}
    }

    /**************** GETTER **********************************************************************/
    public String getUrl() {
	return _url;
    }

    @Override
    public String toString() {
	return "[downloadUrlTask url:" + _url + " destPath:" + _destPath + " id:" + getId() + " + tag:" + getTag() + "]";
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	// Through type erasure the cast does nothing, and the original throwable is thrown unchanged.
	// The RuntimeException return type only lets callers write throw.
	throw (T) thrown;
    }
}
