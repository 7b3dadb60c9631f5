package com.ralvavan.dp.kioskkit.model.recent;

/**
 * A wrapper to describe a recent search.
 */
public final class RecentSearchItem {

    //region Fields

    /**
     * The timestamp at which the query has been recorded.
     */
    private long timestamp;

    /**
     * The query.
     */
    private String query;

    //endregion

    //region Init

    /**
     * Initializes the wrapper.
     *
     * @param query     The query to store.
     * @param timestamp The time at which it has been registered.
     */
    public RecentSearchItem(String query, long timestamp) {
        this.timestamp = timestamp;
        this.query = query;
    }

    //endregion

    //region Get / Set

    public long getTimestamp() {
        return timestamp;
    }

    public String getQuery() {
        return query;
    }
    
    //endregion

    //region Overridden

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecentSearchItem that = (RecentSearchItem) o;

        // Only query is compared. The same query recorded at different times counts as one item,
        // which lets saveRecent's remove(item) drop the earlier copy.
        return !(query != null ? !query.equals(that.query) : that.query != null);
    }

    @Override
    public int hashCode() {
        // Uses only query, to stay consistent with equals; a null query hashes to 0.
        return query != null ? query.hashCode() : 0;
    }

    //endregion
}
