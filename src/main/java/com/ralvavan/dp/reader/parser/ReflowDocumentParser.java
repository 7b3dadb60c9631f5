package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.Page;

/**
 * Parser of the reflow (web) readers: their content is a web application served by the reflow
 * server, so the document file declares no pages; the parser only makes the document.
 */
public class ReflowDocumentParser extends DocumentParser {

    public ReflowDocumentParser(Context context, String basePath, @Nullable ParserOptions parserOptions) {
        super(context, basePath, parserOptions);
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public int getPageHeight() {
        return 0;
    }

    @Override
    public Page getPage() {
        return null;
    }
}
