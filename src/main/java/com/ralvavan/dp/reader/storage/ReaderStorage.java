package com.ralvavan.dp.reader.storage;

public class ReaderStorage {
}
