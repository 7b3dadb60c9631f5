/*
 * A Location2 with type code 4 whose location text is the article number, written by
 * setLocationText and read by getLocationText and getArticleNumber. Only the two-argument
 * constructor also stores a separate base text (getText). Location2's equals and hashCode then
 * compare both the article number and that base text.
 */
package com.ralvavan.dp.reader.model.locations;

import android.support.annotation.NonNull;

public class ArticleLocation extends Location2 {

    private String articleNumber;

    @Deprecated
    public ArticleLocation() {
        super(4);
    }

    @Deprecated
    public ArticleLocation(String articleNumber) {
        super(4);
        this.articleNumber = articleNumber;
    }

    /**
     * locationText goes to the base text, which getText returns; the article number is kept in its
     * own field.
     */
    public ArticleLocation(@NonNull String locationText, @NonNull String articleNumber) {
        super(4, locationText);
        this.articleNumber = articleNumber;
    }

    @Override
    public String getLocationText() {
        return articleNumber;
    }

    @Override
    public void setLocationText(String locationText) {
        articleNumber = locationText;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    @Override
    public String toString() {
        return "ArticleLocation [location=" + getLocationText() + ", articleNumber=" +
               articleNumber + "]";
    }

}
