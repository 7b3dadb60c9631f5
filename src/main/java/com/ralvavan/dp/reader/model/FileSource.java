/*
 * Records where a document's file comes from: a source type plus a relative and an absolute path,
 * held as plain mutable fields with no checks between them.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.FileSourceType;

import java.io.Serializable;

public class FileSource implements Serializable, Cloneable {

	private FileSourceType type;

	private String relativePath;

	private String absolutePath;

	public FileSourceType getType() {
		return type;
	}

	public void setType(FileSourceType type) {
		this.type = type;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public FileSource() {
	}

	public FileSource(FileSourceType type, String relativePath,
	                  String absolutePath) {
		this.type = type;
		this.relativePath = relativePath;
		this.absolutePath = absolutePath;
	}

	@Override
	public Object clone() {
		FileSource fs = null;
		try {
			fs = (FileSource) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// The paths are immutable Strings, so a shallow copy is enough; fromValue maps each
		// constant's own code back to that constant, so the clone keeps the same type.
		if (type != null) {
			fs.type = FileSourceType.fromValue(type.getFileSourceType());
		}
		return fs;
	}

	@Override
	public String toString() {
		return "[FileSource type:" + type + " absPath:" + absolutePath
				+ " relPath:" + relativePath + "]";
	}

}
