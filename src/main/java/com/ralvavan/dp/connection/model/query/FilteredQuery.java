/*
 * Adds a filter map and an issue availability to the paged query. FilteredQueryBuilder stages
 * these two values in its own FilteredQuery, alongside the PagedQuery staging held by its parent
 * builder. The constructor copies them after super has taken limit and offset.
 */
package com.ralvavan.dp.connection.model.query;

import com.ralvavan.dp.connection.ConnectionConfig;

import java.util.Map;

public class FilteredQuery extends PagedQuery {
    private Map<String, Object> filters;
    private ConnectionConfig.IssueAvailability type;

    protected FilteredQuery() {
        this.type = ConnectionConfig.IssueAvailability.All;
    }

    protected FilteredQuery(FilteredQueryBuilder builder) {
        super(builder);
        // The map is kept by reference, so later changes to it show in the built query; without
        // setFilters it stays null.
        this.filters = builder.query.filters;
        this.type = builder.query.type;
    }

    public Map<String, Object> getFilters() {
        return filters;
    }

    public ConnectionConfig.IssueAvailability getType() {
        return type;
    }

    public static abstract class FilteredQueryBuilder<T extends FilteredQueryBuilder<T, Q>, Q extends PagedQuery> extends PagedQuery.PagedQueryBuilder<T, Q> {
        FilteredQuery query;

        protected FilteredQueryBuilder() {
            this.query = new FilteredQuery();
        }

        public T setFilters(Map<String, Object> filters) {
            this.query.filters = filters;
            //noinspection unchecked
            return (T) this;
        }

        public T setType(ConnectionConfig.IssueAvailability type) {
            this.query.type = type;
            //noinspection unchecked
            return (T) this;
        }
    }
}
