package com.ralvavan.dp.reader.engine.navigation;

/**
 * What a pager pages through: articles (the default) or the pages of one article.
 */
public enum PagerType {
    Default,
    PagerPages
}
