/*
 * Adds a category id, a product scope and a hidden-category flag on top of the filtered, paged
 * query. Each builder layer stages its values in its own query object of that layer's type. build
 * calls create, and the constructor chain copies limit and offset, then filters and type, then the
 * category fields, each from its own staging object, into one new query.
 */
package com.ralvavan.dp.connection.model.query;

import com.ralvavan.dp.connection.ConnectionConfig;

public class CategoryQuery extends FilteredQuery {
    private String categoryId;
    private ConnectionConfig.ProductScope source;
    private boolean includeHidden;

    /**
     * Gives the builder's staging object its defaults, all products and hidden excluded; the
     * builder then overwrites source with its argument.
     */
    protected CategoryQuery() {
        this.source = ConnectionConfig.ProductScope.ALL;
        this.includeHidden = false;
    }

    protected CategoryQuery(BaseCategoryQueryBuilder builder) {
        super(builder);
        this.categoryId = builder.query.categoryId;
        this.source = builder.query.source;
        this.includeHidden = builder.query.includeHidden;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean isIncludeHidden() {
        return includeHidden;
    }

    public ConnectionConfig.ProductScope getSource() {
        return source;
    }

    public static class CategoryQueryBuilder extends BaseCategoryQueryBuilder<CategoryQueryBuilder, CategoryQuery> {

        public CategoryQueryBuilder(String categoryId, ConnectionConfig.ProductScope source) {
            super(categoryId, source);
        }

        @Override
        protected CategoryQuery create(CategoryQueryBuilder builder) {
            return new CategoryQuery(builder);
        }
    }

    public static abstract class BaseCategoryQueryBuilder<T extends BaseCategoryQueryBuilder<T, Q>, Q extends PagedQuery> extends FilteredQueryBuilder<T, Q> {
        CategoryQuery query;

        public BaseCategoryQueryBuilder(String categoryId, ConnectionConfig.ProductScope source) {
            this.query = new CategoryQuery();
            this.query.source = source;
            this.query.categoryId = categoryId;
        }

        public T setIncludeHidden(boolean includeHidden) {
            this.query.includeHidden = includeHidden;
            //noinspection unchecked
            return (T) this;
        }
    }
}
