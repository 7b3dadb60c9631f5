package com.ralvavan.dp.connection.model.request.param;

import com.ralvavan.dp.connection.model.query.PagedQuery;

/**
 * Tagged request parameters.
 */
public class TaggedRequest extends PagedQuery {

    /**
     * Tag.
     */
    private String tag;

    /**
     * Protected constructor (use builder to instantiate the object).
     */
    protected TaggedRequest() {
    }

    /**
     * Protected constructor (use builder to instantiate the object).
     */
    protected TaggedRequest(TaggedRequestBuilder builder) {
        super(builder);

        // The tag is held in this builder's own result object, apart from any result object a
        // subclass builder keeps, so it is copied here for every subclass.
        this.tag = builder.result.tag;

        // Any request built from a TaggedRequestBuilder with a limit of zero or below throws here,
        // so callers must set a positive limit before building.
        if (limit <= 0) throw new RuntimeException("limit must be > 0");
    }

    /**
     * Get tag.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Builder Object for {@link TaggedRequest} object.
     */
    public static abstract class TaggedRequestBuilder<T extends TaggedRequestBuilder<T, Q>, Q extends PagedQuery> extends PagedQuery.PagedQueryBuilder<T, Q> {
        private TaggedRequest result = new TaggedRequest();

        /**
         * Protected constructor.
         */
        protected TaggedRequestBuilder() {
        }

        /**
         * Set tag.
         */
        @SuppressWarnings("unchecked")
        public T setTag(String tag) {
            result.tag = tag;
            // Returns this builder as the concrete type T so chained calls keep subclass setters,
            // e.g. setTag(..).setTitle(..) on a SearchRequestBuilder.
            return (T) this;
        }
    }
}
