package com.ralvavan.dp.connection.model.request.param;

/**
 * Default request parameters.
 */
public class DefaultRequest extends TaggedRequest {

    /**
     * Private constructor (use builder to instantiate the object).
     */
    private DefaultRequest() {

    }

    /**
     * Private constructor (use builder to instantiate the object).
     */
    private DefaultRequest(DefaultRequestBuilder builder) {
        // Passes the builder up so TaggedRequest reads the tag and checks the limit.
        super(builder);
    }

    /**
     * Builder Object for {@link DefaultRequest} object.
     */
    public static class DefaultRequestBuilder extends TaggedRequestBuilder<DefaultRequestBuilder, DefaultRequest> {

        /**
         * Public constructor.
         */
        public DefaultRequestBuilder() {

        }

        @Override
        protected DefaultRequest create(DefaultRequestBuilder builder) {
            // Each call makes a new request from the builder's current values, so building fails
            // in TaggedRequest when the limit is not positive.
            return new DefaultRequest(builder);
        }
    }
}
