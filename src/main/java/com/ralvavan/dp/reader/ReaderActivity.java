package com.ralvavan.dp.reader;

public class ReaderActivity extends com.ralvavan.dp.reader.sdk.AVEReaderContext {
}
