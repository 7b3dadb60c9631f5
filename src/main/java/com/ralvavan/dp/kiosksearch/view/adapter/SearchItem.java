/*
 * Every row in the search list has this type, and SearchAdapter's diff matches rows by getId.
 */
package com.ralvavan.dp.kiosksearch.view.adapter;

public interface SearchItem {

    String getId();

}
