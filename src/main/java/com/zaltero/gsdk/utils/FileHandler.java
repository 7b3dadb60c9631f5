package com.zaltero.gsdk.utils;

import com.zaltero.gsdk.PDFException;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * FileHandler - the file a PDF document is read from or written to, with its access mode
 * (1: read only, 2: write, truncating, 3: read and write). The SDK refers to it by its handle.
 */
public class FileHandler {
	private static final AtomicLong sNextHandle = new AtomicLong(1);

	private long mHandle;
	private String mPath;
	private int mFileMode;

	private FileHandler(long handle) {
		mHandle = handle;
		mFileMode = 1;
	}

	private FileHandler(String path, int fileMode) {
		mHandle = sNextHandle.getAndIncrement();
		mPath = path;
		mFileMode = fileMode;
	}

	/**
	 * Create a file handler for a file path.
	 *
	 * @param path     [in] The file path.
	 * @param fileMode [in] 1 (read only), 2 (write, truncating) or 3 (read and write).
	 * @return The file handler.
	 * @throws PDFException -9 for an empty path or a mode out of range, -1 when a file to be read
	 *                      does not exist.
	 */
	public static FileHandler create(String path, int fileMode) throws PDFException {
		if (path == null || path.length() == 0 || fileMode < 1 || fileMode > 3) {
			throw new PDFException(-9);
		}
		if (fileMode != 2 && !new File(path).isFile()) {
			throw new PDFException(-1);
		}
		return new FileHandler(path, fileMode);
	}

	public long getHandle() {
		return mHandle;
	}

	// Read by the document and form wrappers through reflection.
	private int getFileMode() {
		return mFileMode;
	}

	/**
	 * Release the handler; its handle becomes 0.
	 */
	public void release() throws PDFException {
		mHandle = 0;
	}
}
