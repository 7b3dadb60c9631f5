package com.ralvavan.dp.reader.model;

/**
 * One reader (fixed layout, PDF, reflow...) declared by the document, with its table of contents.
 */
public class ReaderInfo {

    private final String id;
    private final Constants.ReaderType readerType;
    private final TocContent tocContent;

    public ReaderInfo(String id, Constants.ReaderType readerType, TocContent tocContent) {
        this.id = id;
        this.readerType = readerType;
        this.tocContent = tocContent;
    }

    public String getId() {
        return id;
    }

    public Constants.ReaderType getReaderType() {
        return readerType;
    }

    /**
     * @return the root of this reader's table of contents.
     */
    public TocContent getTocContent() {
        return tocContent;
    }

    /**
     * Same as {@link #getTocContent()}.
     */
    public TocContent getToc() {
        return tocContent;
    }
}
