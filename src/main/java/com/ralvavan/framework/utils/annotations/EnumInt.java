/*
 * Annotation that groups an array of NamedInt entries, each pairing a name with an int value.
 */
package com.ralvavan.framework.utils.annotations;

public @interface EnumInt {
    NamedInt[] values();
}
