package com.ralvavan.dp.reader.gallery;

public class GalleryController {
}
