/*
 * Stand-in for an obfuscated Fresco name (com.facebook.d.e: not served as written), written from
 * its caller (CacheSimpleDraweeView: the subscriber handed to a data source): Fresco's
 * DataSubscriber; c.a(subscriber, executor) hands it on to the served Fresco 1.13 data source.
 */
package com.facebook.d;

public interface e<T> {

    /**
     * The data source failed.
     */
    void a(c<T> dataSource);

    /**
     * The data source has a new result.
     */
    void b(c<T> dataSource);
}
