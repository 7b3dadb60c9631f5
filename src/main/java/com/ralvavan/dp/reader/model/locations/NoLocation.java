/*
 * A PositionLocation with type code -1; the no-argument form sets a null text and -1 for section,
 * spread and page.
 */
package com.ralvavan.dp.reader.model.locations;

public class NoLocation extends PositionLocation {

    public NoLocation() {
        this(null, -1, -1, -1);
    }

    public NoLocation(String positionText_, int sectionNb_, int slideNb_, int pageNb_) {
        super(-1, positionText_, sectionNb_, slideNb_, pageNb_);
    }

}
