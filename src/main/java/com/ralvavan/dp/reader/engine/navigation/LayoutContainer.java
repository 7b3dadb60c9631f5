package com.ralvavan.dp.reader.engine.navigation;

public class LayoutContainer extends android.widget.FrameLayout {
}
