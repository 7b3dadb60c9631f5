/*
 * Carries a search's title, author, language and result count on top of the tag and paging data
 * inherited from TaggedRequest. The nested builder's setters write into a private draft instance
 * and return the builder for chaining. create passes the builder to the protected constructor,
 * which copies the four values out of that draft. Because count is an int, a builder whose
 * setCount is never called yields 0.
 */
package com.ralvavan.dp.connection.model.request.param;

public class SearchRequest extends TaggedRequest {

    private String title;
    private String author;
    private String language;
    private int count;

    /**
     * Protected constructor (use builder to instantiate the object).
     */
    protected SearchRequest() {
    }

    /**
     * Protected constructor (use builder to instantiate the object).
     */
    protected SearchRequest(SearchRequestBuilder builder) {
        // The TaggedRequest constructor runs first. It copies the tag and throws a
        // RuntimeException for a limit of zero or less, before any search field is read.
        super(builder);
        this.title = builder.result.title;
        this.author = builder.result.author;
        this.language = builder.result.language;
        this.count = builder.result.count;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getLanguage() {
        return language;
    }

    public int getCount() {
        return count;
    }

    public static class SearchRequestBuilder extends TaggedRequestBuilder<SearchRequestBuilder, SearchRequest> {

        private SearchRequest result = new SearchRequest();

        public SearchRequestBuilder setTitle(String title) {
            result.title = title;
            return this;
        }

        public SearchRequestBuilder setAuthor(String author) {
            result.author = author;
            return this;
        }

        public SearchRequestBuilder setLanguage(String language) {
            result.language = language;
            return this;
        }

        public SearchRequestBuilder setCount(int count) {
            result.count = count;
            return this;
        }

        @Override
        protected SearchRequest create(SearchRequestBuilder builder) {
            return new SearchRequest(builder);
        }
    }
}
