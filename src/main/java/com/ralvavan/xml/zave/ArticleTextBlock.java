package com.ralvavan.xml.zave;

/**
 * A block of an article's text, as HTML; the article view joins the blocks into one page.
 */
public class ArticleTextBlock
{
    private final String html;

    public ArticleTextBlock(String html)
    {
        this.html = html;
    }

    public String getHtml()
    {
        return html;
    }
}
