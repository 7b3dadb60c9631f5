package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfTileFactory;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

/**
 * Page element showing a PDF page placed in a layout (for example the pages of a read-along
 * karaoke): the page is drawn as tiles once the element is bound.
 */
public class PdfMediaElement extends BaseLayoutElementView<LEPDFDescription> {

    public PdfMediaElement(Context context) {
        super(context, new PdfTileFactory(context));
    }

    /**
     * Sets whether the page is rendered, and whether only once zoomed in.
     */
    public void setDisplayFlags(boolean renderingEnabled, boolean onlyWhenScaled) {
        tileView.setRenderingEnabled(renderingEnabled);
        tileView.setOnlyWhenScaled(onlyWhenScaled);
    }

    @Override
    public void onBind() {
        super.onBind();
        tileView.setDataSource(description);
        setLoadContentState(Status.LoadState.Loaded);
    }
}
