/*
 * A PositionLocation with type code 0; the no-argument form fills section, spread and page with
 * -1.
 */
package com.ralvavan.dp.reader.model.locations;

public class PagePositionLocation extends PositionLocation {

    /**
     * Reaches type code 0 through PositionLocation's constructor chain, with a null base text.
     */
    @Deprecated
    public PagePositionLocation(int section, int spread, int page) {
        super(section, spread, page);
    }

    public PagePositionLocation() {
        this(null, -1, -1, -1);
    }

    public PagePositionLocation(String positionText, int sectionNb, int slideNb, int pageNb) {
        super(0, positionText, sectionNb, slideNb, pageNb);
    }

}
