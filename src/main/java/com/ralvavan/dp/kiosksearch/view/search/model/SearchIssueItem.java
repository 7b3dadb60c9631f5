/*
 * Flattens one issue hit and its optional content into an immutable search-list item. The create
 * factory is the only way to fill the fields. Equality and hashing cover all nine fields, while
 * the id is just the issue id. The item view reads its texts, page count and date from this item,
 * and builds its cover key from the keywords.
 */
package com.ralvavan.dp.kiosksearch.view.search.model;

import java.util.List;
import java.util.Locale;

import com.ralvavan.dp.connection.model.search.IssueSearchResult;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;

public class SearchIssueItem implements SearchItem {

    private String id;
    private String title;
    private String localizedName;
    private long date;
    private List<String> keywords;
    private int pageCount;
    private String thumbnailUrl;
    private String thumbnailPath;
    private String searchTerm;

    /**
     * When content is null, pageCount stays 0 and both thumbnail fields stay null, so the item
     * view hides its page label.
     */
    public static SearchIssueItem create(IssueSearchResult.IssueHit hit, IssueSearchResult.IssueHit.IssueContent content,
                                         String query) {
        SearchIssueItem issue = new SearchIssueItem();
        issue.id = hit.getIssueId();
        issue.title = hit.getTitle();
        // The title name is picked by the default locale's language code, such as "es".
        issue.localizedName = hit.getTitleName(Locale.getDefault().getLanguage());
        // Kept as received; the item view multiplies it by 1000, treating it as seconds.
        issue.date = hit.getPublicationDate();
        // The item view turns these cover ids into the PartKey that locates the cover image.
        issue.keywords = hit.getCoverIds();
        if (content != null) {
            issue.pageCount = content.getPageCount();
            issue.thumbnailUrl = content.getZaveId();
            // The item view shows the page count only when this value is non-empty.
            issue.thumbnailPath = content.getReaderId();
        }
        // The query takes part in equality, so the same issue from two different searches gives
        // unequal items.
        issue.searchTerm = query;
        return issue;
    }

    public String getIssueId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public long getDate() {
        return date;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchIssueItem that = (SearchIssueItem) o;

        if (date != that.date)
            return false;
        if (pageCount != that.pageCount)
            return false;
        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null)
            return false;
        if (localizedName != null ? !localizedName.equals(that.localizedName) : that.localizedName != null)
            return false;
        if (keywords != null ? !keywords.equals(that.keywords) : that.keywords != null)
            return false;
        if (thumbnailUrl != null ? !thumbnailUrl.equals(that.thumbnailUrl) : that.thumbnailUrl != null)
            return false;
        if (thumbnailPath != null ? !thumbnailPath.equals(that.thumbnailPath) : that.thumbnailPath != null)
            return false;
        return !(searchTerm != null ? !searchTerm.equals(that.searchTerm) : that.searchTerm != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (localizedName != null ? localizedName.hashCode() : 0);
        // Folds the 64-bit date into an int by XORing its high and low halves.
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + (keywords != null ? keywords.hashCode() : 0);
        result = 31 * result + pageCount;
        result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
        result = 31 * result + (thumbnailPath != null ? thumbnailPath.hashCode() : 0);
        result = 31 * result + (searchTerm != null ? searchTerm.hashCode() : 0);
        return result;
    }

    @Override
    public String getId() {
        // Items from different queries for the same issue share this id even though equals tells
        // them apart.
        return getIssueId();
    }
}
