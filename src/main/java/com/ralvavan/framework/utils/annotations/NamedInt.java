package com.ralvavan.framework.utils.annotations;

/**
 * Annotation pairing a String name with an int value, used as an element of EnumInt's values
 * array.
 */
public @interface NamedInt {
    String name();

    int value();
}
