package com.ralvavan.dp.reader.engine;

public class ReaderView extends ReaderView2 {
}
