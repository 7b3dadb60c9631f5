package com.ralvavan.dp.reader;

import es.rba.historianationalgeographic.android.R;

/**
 * Reader activity that loads the document only when a document path is set.
 */
public final class ReaderPrivateActivity extends ReaderActivity {

    @Override
    public void checkDocument() {
        if (documentPath != null) {
            loadDocument(true);
        } else {
            showFatalError(getString(R.string.afdpreader_fatal_error_missing_path));
        }
    }
}
