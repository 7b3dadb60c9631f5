/*
 * Holds two strings; IssueKioskUtils returns the closest cover key as first and an image URL as
 * second.
 */
package com.ralvavan.dp.kioskwidgets.model.key;

public class StringPair {
    String first;
    String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
