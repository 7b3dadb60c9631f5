/*
 * Base of the query types: a limit and offset, where -1 means unset. Its builder writes them into
 * a staging PagedQuery. build runs the beforeBuild hook, then the subclass's create, whose
 * constructor chain copies the staged values.
 */
package com.ralvavan.dp.connection.model.query;

public class PagedQuery {
    protected int limit = -1;
    protected int offset = -1;

    /**
     * builds a query with no limit/offset
     */
    protected PagedQuery() {
    }

    protected PagedQuery(PagedQueryBuilder builder) {
        this.limit = builder.query.limit;
        this.offset = builder.query.offset;
        // Checked only when build runs, not in setLimit; for example, setLimit(-2) is accepted,
        // and build then throws.
        if(limit < -1)
            throw new RuntimeException("limit must be >= -1");
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public static abstract class PagedQueryBuilder<T extends PagedQueryBuilder<T,Q>, Q extends PagedQuery> {
        private PagedQuery query;

        protected PagedQueryBuilder() {
            this.query = new PagedQuery();
        }

        public T setLimit(int limit) {
            this.query.limit = limit;
            //noinspection unchecked
            return (T) this;
        }

        public T setOffset(int offset) {
            this.query.offset = offset;
            //noinspection unchecked
            return (T) this;
        }

        /**
         * Empty by default; a subclass can override it to adjust staged values before create runs.
         */
        protected void beforeBuild() { }

        public final Q build() {
            beforeBuild();
            //noinspection unchecked
            return create((T) this);
        }

        protected abstract Q create(T builder);
    }
}
