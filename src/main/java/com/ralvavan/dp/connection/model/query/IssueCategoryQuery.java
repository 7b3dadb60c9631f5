/*
 * A category query fixed to the issue scope. Its builder sets hidden categories off once, then
 * refuses every later setIncludeHidden call through fetchCategories, which throws
 * UnsupportedOperationException.
 */
package com.ralvavan.dp.connection.model.query;

import com.ralvavan.dp.connection.ConnectionConfig;

/**
 * Issues categories fetching shouldn't allow to include hidden categories
 */
public class IssueCategoryQuery extends CategoryQuery {

    private IssueCategoryQuery() {
    }

    private IssueCategoryQuery(IssueCategoryQueryBuilder builder) {
        super(builder);
    }

    public static class IssueCategoryQueryBuilder extends BaseCategoryQueryBuilder {

        @Override
        public BaseCategoryQueryBuilder setIncludeHidden(boolean includeHidden) {
            return fetchCategories(includeHidden);
        }

        @Override
        protected PagedQuery create(PagedQuery.PagedQueryBuilder builder) {
            // build reaches create through the erased signature; this cast routes it to the typed
            // create, so an IssueCategoryQuery is returned.
            return create((IssueCategoryQueryBuilder) builder);
        }

        public IssueCategoryQueryBuilder(String categoryId) {
            super(categoryId, ConnectionConfig.ProductScope.ISSUE);
            // Calls the parent setter directly, skipping this class's throwing override.
            super.setIncludeHidden(false);
        }

        protected IssueCategoryQuery create(IssueCategoryQueryBuilder builder) {
            return new IssueCategoryQuery(builder);
        }

        public IssueCategoryQueryBuilder fetchCategories(boolean includeHidden) {
            throw new UnsupportedOperationException("You cannot fetch categories from IssueCategoryQuery");
        }
    }
}
