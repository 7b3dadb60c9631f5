package com.googlecode.cqengine;

import com.googlecode.cqengine.d.QueryOptions;
import com.googlecode.cqengine.index.Index;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for CQEngine's CQEngine factory (not served; obfuscated name used by the reader's
 * annotations): makes the indexed collections. The collection is thread safe and finds the
 * results of a query by scanning its objects.
 */
public final class a_2 {

    private a_2() {
    }

    public static <O> b_2<O> a() {
        return new Collection<O>();
    }

    private static final class Collection<O> extends CopyOnWriteArraySet<O> implements b_2<O> {

        private final List<Index<O>> indexes = new ArrayList<Index<O>>();

        @Override
        public void a(Index<O> index) {
            indexes.add(index);
        }

        @Override
        public com.googlecode.cqengine.resultset.a_2<O> a(com.googlecode.cqengine.d.a_2<O> query) {
            List<O> results = new ArrayList<O>();
            for (O object : this) {
                if (query.matches(object)) {
                    results.add(object);
                }
            }
            return new com.googlecode.cqengine.resultset.a_2<O>(results);
        }

        @Override
        public com.googlecode.cqengine.resultset.a_2<O> a(com.googlecode.cqengine.d.a_2<O> query, QueryOptions<O> options) {
            List<O> results = new ArrayList<O>();
            for (O object : a(query)) {
                results.add(object);
            }
            if (options != null && options.getOrder() != null) {
                Collections.sort(results, options.getOrder());
            }
            return new com.googlecode.cqengine.resultset.a_2<O>(results);
        }
    }
}
