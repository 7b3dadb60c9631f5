package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;

/**
 * Makes the tile view that draws the PDF page of a page element.
 */
public class PdfTileFactory {
    private final Context context;

    public PdfTileFactory(Context context) {
        this.context = context;
    }

    public PDFTileView create() {
        return new PDFTileView(context);
    }
}
