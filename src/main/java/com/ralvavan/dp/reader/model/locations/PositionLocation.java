/*
 * An abstract location addressed by three integers, section, spread and page, plus a positionText
 * string. setLocationText parses a slash-separated string into those numbers, and getLocationText
 * rebuilds the same "section/spread/page" form, so position strings round-trip through the
 * Location2 factories. equals and hashCode are overridden to use the numbers and the base text,
 * and clone gives a field-by-field copy.
 */
package com.ralvavan.dp.reader.model.locations;

import java.util.Arrays;

public abstract class PositionLocation extends Location2 implements Cloneable {

    /**
     * The raw string last passed to setLocationText. It is separate from the base text that
     * constructors hand to Location2, and equals and hashCode do not use it.
     */
    protected String positionText;
    protected int numSection;
    protected int numSpread;
    protected int numPage;

    @Deprecated
    public PositionLocation(int section, int spread, int page) {
        this(null, section, spread, page);
    }

    PositionLocation(int type, String positionText_, int sectionNb, int slideNb, int pageNb) {
        super(type, positionText_);
        numSection = sectionNb;
        numSpread = slideNb;
        numPage = pageNb;
    }

    public PositionLocation(String positionText_, int sectionNb, int slideNb, int pageNb) {
        this(0, positionText_, sectionNb, slideNb, pageNb);
    }

    @Override
    public void setLocationText(String positionText) {
        if (positionText != null) {
            this.positionText = positionText;
            String[] array = positionText.split("/");
            if (array.length > 0) {
                numSection = Integer.parseInt(array[0]);
            }
            if (array.length > 1) {
                numSpread = Integer.parseInt(array[1]);
            }
            if (array.length > 2) {
                numPage = Integer.parseInt(array[2]);
            }
        }
    }

    @Override
    public String getLocationText() {
        // Always built from the three numbers, so section 2, spread 5 and page 11 give "2/5/11";
        // the stored positionText is not consulted.
        return formatPosition(numSection, numSpread, numPage);
    }

    public int getNumSection() {
        return numSection;
    }

    public void setNumSection(int numSection) {
        this.numSection = numSection;
    }

    public int getNumSpread() {
        return numSpread;
    }

    public void setNumSpread(int numSpread) {
        this.numSpread = numSpread;
    }

    public int getNumPage() {
        return numPage;
    }

    public void setNumPage(int numPage) {
        this.numPage = numPage;
    }

    /**
     * Gives the same "section/spread/page" layout as getLocationText, but through String.format.
     */
    public String toSlashString() {
        return String.format("%d/%d/%d", numSection, numSpread, numPage);
    }

    @Override
    public String toString() {
        return "PagePositionLocation [numSection=" + numSection + ", numSpread=" + numSpread +
               ", numPage=" + numPage + "]";
    }

    /**
     * Only arguments of the same class can be equal. This compares the base text from getText,
     * not the positionText field.
     */
    @Override
    public boolean equals(Object obj) {
        // Class equality keeps a NoLocation from matching a PagePositionLocation that has the same
        // numbers.
        if (obj != null && obj.getClass() == getClass()) {
            PositionLocation paramPagePosition = (PositionLocation) obj;
            return (numSection == paramPagePosition.numSection &&
                    numPage == paramPagePosition.numPage &&
                    numSpread == paramPagePosition.numSpread &&
                    (getText() == null ?
                            paramPagePosition.getText() == null :
                            getText().equals(paramPagePosition.getText())));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Includes the type code, which equals does not compare. Each shown subclass fixes a
        // single type code, so equal objects still hash alike.
        return Arrays.hashCode(new Object[]{getType(), numSection, numSpread, numPage, getText()});
    }

    @Override
    public Object clone() {
        try {
            return (PositionLocation) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain concatenation, so negative values appear as they are: the -1 defaults give "-1/-1/-1".
     */
    private static String formatPosition(int numSection_, int numSpread_, int numPage_) {
        return numSection_ + "/" + numSpread_ + "/" + numPage_;
    }
}
