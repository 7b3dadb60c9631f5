package com.ralvavan.afdptemplatemodule.utils.share;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.reader.engine.ReaderView2;
import com.ralvavan.dp.reader.engine.callback.EngineListener;
import com.ralvavan.storekit.util.StoreKitUtils;

import java.io.File;

/**
 * Shares the issue that is being read.
 */

@SuppressWarnings("UnusedDeclaration")
public class ModuleReaderShareImpl implements EngineListener {

    /**
     * The given context is not kept; sharing uses the reader view's context.
     */
    public ModuleReaderShareImpl(Context context) {
    }

    @Override
    public void onEngineReady(ReaderView2 readerView) {
        // Shares as soon as the engine is ready, passing the segment extracted from the open
        // document's issue key (the name of its folder, for example "_42_p1").
        StoreKitUtils.shareIssueFromKiosk(readerView.getContext(),
                IssueKioskUtils.extractSegment(new File(readerView.getAveDocument().getDocumentPath()).getName()));
    }
}
