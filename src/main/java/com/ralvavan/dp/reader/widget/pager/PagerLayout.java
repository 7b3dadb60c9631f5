package com.ralvavan.dp.reader.widget.pager;

public class PagerLayout extends android.view.ViewGroup {
}
