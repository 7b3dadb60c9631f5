/*
 * Stand-in for an obfuscated Fresco name (com.facebook.common.references.a, here a_2: not served
 * as written), written from its caller (BitmapUtils2: a_2.a(reference) tells a valid reference,
 * reference.a() gives its value; CacheSimpleDraweeView: b() a new reference, a_2.c(reference)
 * closes one): hands on to Fresco 1.13's served CloseableReference.
 */
package com.facebook.common.references;

import java.io.Closeable;

public class a_2<T> implements Closeable {

    private final CloseableReference<T> reference;

    public a_2(CloseableReference<T> reference) {
        this.reference = reference;
    }

    /**
     * A new reference to the value (PostProcessorCacheDraweeView), that closes the value when it is
     * closed.
     */
    public static <T extends Closeable> a_2<T> a(T value) {
        return new a_2<T>(CloseableReference.of(value));
    }

    /**
     * True when the reference is not null and not closed.
     */
    public static boolean a(a_2<?> reference) {
        return reference != null && CloseableReference.isValid(reference.reference);
    }

    /**
     * The referenced value.
     */
    public T a() {
        return reference.get();
    }

    /**
     * The served Fresco reference this name stands for.
     */
    public CloseableReference<T> getReference() {
        return reference;
    }

    @Override
    public void close() {
        reference.close();
    }

    /**
     * A new reference to the same value, closed on its own.
     */
    public a_2<T> b() {
        return new a_2<T>(reference.clone());
    }

    /**
     * Closes the reference; null does nothing.
     */
    public static void c(a_2<?> reference) {
        if (reference != null) {
            reference.close();
        }
    }
}
