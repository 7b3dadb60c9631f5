/*
 * Parses the page part of a search response into a total and one PageHit per element of the hits
 * array under the pages object, in response order. A missing or mistyped pages, total or hits
 * reaches the caller as a checked JSONException rather than being wrapped. Each PageHit collects
 * optional thumbnail ids, text lines from _lines and a deep link, and toString renders it all for
 * debugging.
 */
package com.ralvavan.dp.connection.model.search;

import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageSearchResult {

    private List<PageHit> pages = new ArrayList<>();

    private int total;

    public PageSearchResult(JSONObject rawResponse) throws JSONException {
        this.total = rawResponse.getJSONObject("pages").getInt("total");
        JSONArray rawHits = rawResponse.getJSONObject("pages").getJSONArray("hits");
        for (int i = 0; i < rawHits.length(); i++) {
            this.pages.add(new PageHit(rawHits.getJSONObject(i)));
        }
    }


    public List<PageHit> getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        String s = "total: " + total;

        for (PageHit pageHit : pages) {
            s += pageHit.toString();
        }

        return s;
    }

    public class PageHit {

        private List<String> thumbnailIds = new ArrayList<>();
        private List<String> lines = new ArrayList<>();
        private String deeplink;

        public PageHit(JSONObject hit) throws JSONException {
            // Each array element is stored through toString, so numeric ids become decimal text; a
            // missing array leaves the list empty.
            JSONArray thumbnails = hit.optJSONArray("thumbnail_id");
            if (thumbnails != null)
                for (int j = 0; j < thumbnails.length(); j++) { thumbnailIds.add(thumbnails.get(j).toString()); }

            JSONArray highlight = hit.optJSONArray("_lines");
            if (highlight != null)
                for (int k = 0; k < highlight.length(); k++) { lines.add(highlight.get(k).toString()); }

            // The deep link is read through StringUtils.optString from _deeplink.
            deeplink = StringUtils.optString(hit, "_deeplink");
        }

        public List<String> getThumbnailIds() {
            return thumbnailIds;
        }

        public List<String> getLines() {
            return lines;
        }

        public String getDeeplink() {
            return deeplink;
        }

        @Override
        public String toString() {
            String s = "Hit => ";
            if (thumbnailIds != null) {
                s += "\n\nThumbnail ids => ";
                String[] ids = thumbnailIds.toString().split("\n");
                for (String id : ids)
                    s += "\n\t\t" + id;
            } else
                s += "\n" + "\t\t" + "NO THUMBNAIL";

            if (lines != null) {
                s += "\n\nLines => ";

                // Each line is printed after its zero-based index, so the second line shows as 1,
                // an arrow, then the text.
                for (int i = 0; i < lines.size(); i++) {
                    s += "\n\t\t" + i + "=>\t\t" + lines.get(i);
                }
            } else
                s += "\n\t\tNO LINES RESULT";

            s += "\n_deeplink: " + deeplink;

            return s;
        }
    }
}
