/*
 * Wraps a list of text items and serializes it to JSON with Gson.
 */
package com.ralvavan.dp.reader.reflownextgen.dto;

import com.google.gson.Gson;

import java.util.List;

public class ReflowItemList {

    private List<ReflowItem> items;

    public ReflowItemList() {
    }

    public List<ReflowItem> getItems() {
        return items;
    }

    public void setItems(List<ReflowItem> items) {
        this.items = items;
    }

    public static String toJson(ReflowItemList reflowItemList) {

        Gson gson = new Gson();
        // Gson reads the private fields by reflection, so the result is an object with an items
        // array of objects that each hold a text field; a null list is left out, since Gson skips
        // null fields by default.
        String jsonStr = gson.toJson(reflowItemList);

        return jsonStr;
    }

    public static class ReflowItem {
        private String text;

        public ReflowItem(String text) {
            this.text = text;
        }
    }
}
