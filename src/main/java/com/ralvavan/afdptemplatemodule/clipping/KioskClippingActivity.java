/*
 * Extends the clipping tool so that, after compressing the image to a file, a saved clip is also
 * recorded in the ClippingManager. The record holds the document id, the reader's document info
 * id, and the current article, page and in-spread page indexes. Every button type then finishes
 * the activity and returns the file.
 */
package com.ralvavan.afdptemplatemodule.clipping;

import android.graphics.Bitmap;

import com.ralvavan.dp.kioskwidgets.clippings.ClippingManager;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import java.io.File;

public class KioskClippingActivity extends ClippingToolActivity{

    @Override
    protected File compressToFile(File imageFile, Bitmap bitmapToSave, ClippingMenuBarLayout.DefaultButtonType typeButton) {
        File file = super.compressToFile(imageFile, bitmapToSave, typeButton);
        ClippingManager clippingManager = ClippingManager.getInstance(this, ClippingToolActivity.getClipsDirectory(this)
                .getAbsolutePath());
        if(typeButton == ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE){
            // The target view's context must be a ReaderActivity, because it is cast to read the
            // document info id.
            clippingManager.saveSnapshot(imageFile, bitmapToSave,
                    this.targetView.getAveDocument().getDocumentId(), ((ReaderActivity) this.targetView.getContext()).getDocumentInfo().getId(),
                    this.targetView.getCurrentArticleIndex(), this.targetView.getCurrentPageIndex(),
                    this.targetView.getCurrentLayoutContainer().getCurrentPageIndexInSpread());
        }
        finish();
        return file;
    }

}
