/*
 * Type -27 action holding a FileSource for an image; parseAction builds it for setImageFileSource.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

public class AveActionSetImageFileSource extends AveActionDescription {
	
	private FileSource source;

	public AveActionSetImageFileSource() {
		super(-27);
	}
	
	public void setSource(FileSource source) {
	    this.source=source;
	}
	
	public FileSource getSource() {
        return source;
    }

}
