/*
 * An empty abstract base class whose type parameter must be an enum.
 */
package com.ralvavan.dp.kioskwidgets.debug;

public abstract class EnumSelector<T extends Enum<?>> {
}
