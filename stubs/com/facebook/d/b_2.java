/*
 * Stand-in for an obfuscated Fresco name (com.facebook.d.b, here b_2: not served as written),
 * written from its caller (CacheSimpleDraweeView: new b_2<...>() { a(failed source); b(new
 * result) }): Fresco's BaseDataSubscriber; the served Fresco 1.13 BaseDataSubscriber does its work
 * when c.a subscribes it.
 */
package com.facebook.d;

public abstract class b_2<T> implements e<T> {
}
