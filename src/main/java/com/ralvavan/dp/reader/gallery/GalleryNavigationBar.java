package com.ralvavan.dp.reader.gallery;

public class GalleryNavigationBar extends android.widget.FrameLayout {
}
