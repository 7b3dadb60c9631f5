/*
 * Builds the DocumentParser subclass that matches a document type, through one lazily created
 * shared instance. reset drops that instance, so the next getInstance call builds a new one.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.Constants;

public class ParserFactory {
    private static ParserFactory instance;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ParserFactory getInstance() {
        if (instance == null)
            instance = new ParserFactory();
        return instance;
    }

    private ParserFactory() {}

    /**
     * Returns null for any document type not listed in the switch. A null documentType makes the
     * switch throw a NullPointerException.
     */
    public DocumentParser createParser(Context context, Constants.DocumentType documentType, String filePath, @Nullable DocumentParser.ParserOptions options) {
        DocumentParser parser = null;
        switch (documentType) {

            case AVEDocumentTypePdf:
                parser = new PdfDocumentParser(context, filePath, options);
                break;
            case AVEDocumentTypeMag:
                parser = new MagDocumentParser(context, filePath, options);
                break;
            case AVEDocumentTypeReflow:
                parser = new ReflowDocumentParser(context, filePath, options);
                break;
        }
        return parser;
    }

    public static void reset() {
        instance = null;
    }
}
