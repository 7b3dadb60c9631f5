package com.ralvavan.dp.reader;

/**
 * Reader activity that loads the document only when a document path is set.
 */
public final class ReaderPrivateActivity extends ReaderActivity {

    @Override
    public void checkDocument() {
        if (documentPath != null) {
            loadDocument(true);
        } else {
            showFatalError(getString(ReaderResources.StringResources.afdpreader_fatal_error_missing_path));
        }
    }
}
