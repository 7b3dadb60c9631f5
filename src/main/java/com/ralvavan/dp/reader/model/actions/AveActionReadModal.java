/*
 * Type-810 action describing a modal read: a FileSource plus a media name and an alias, each null
 * until set and returned as stored. parseAction builds it for code 810 or the name readModalAVE.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

public class AveActionReadModal extends AveActionDescription {

    private FileSource source;
    private String mediaName;
    private String alias;

    public AveActionReadModal() {
        super(810);
    }


    public FileSource getSource() {
        return source;
    }

    public void setSource(FileSource source) {
        this.source = source;
    }
    
    public void setMediaName(String name) { 
        this.mediaName = name;
    }

    public String getMediaName() {
        return mediaName;
    }

	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public String getAlias() {
		return alias;
	}
}
