package com.ralvavan.dp.reader.layoutelements.pdf.model;

/**
 * Encapsulates global information about the range of the text
 *
 */
public class TextRange {
    /**
     * The start character index of the selected text
     */
    private int startIndex;
    /**
     * The end character index of the selected text
     */
    private int endIndex;
    /**
     * The start page index of the selected text
     */
    private int startPage;
    /**
     * The end page index of the selected text
     */
    private int endPage;
    /**
     * The start line index of the selected text
     */
    private int startLine;

    /**
     * The end line index of the selected text
     */
    private int endLine;

    /**
     * Text contained in this range
     */
    private String text;

    /**
     * Path of the PDF file the range is in
     */
    private String pdfPath;

    /**
     * @return value of pdfPath
     */
    public String getPdfPath() {
        return pdfPath;
    }

    /**
     * @return value of startIndex
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * @return value of endIndex
     */
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * @return value of startPage
     */
    public int getStartPage() {
        return startPage;
    }

    /**
     * @return value of endPage
     */
    public int getEndPage() {
        return endPage;
    }

    /**
     * @return value of startLine
     */
    public int getStartLine() {
        return startLine;
    }


    /**
     * @return value of endLine
     */
    public int getEndLine() {
        return endLine;
    }

    /**
     * Return the text of this range
     * @return text
     */
    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object other) {
        boolean equals = false;
        // instanceof already rejects null. A subclass instance can compare equal to a plain
        // TextRange.
        if (other != null && other instanceof TextRange) {
            TextRange otherRange = (TextRange) other;
            // All six indices and the text must match. A range whose text is null never equals
            // anything, not even itself: the other side's text is null-checked first, and
            // equals(null) on a non-null text is false.
            if (otherRange.text != null && otherRange.getText().equals(text) && otherRange.getEndLine() == endLine &&
                    otherRange.getStartIndex() == startIndex && otherRange.getEndIndex() == endIndex && otherRange.getStartLine() == startLine &&
                    otherRange.getEndPage() == endPage && otherRange.getStartPage() == startPage)
                equals = true;
        }
        return equals;
    }
}
