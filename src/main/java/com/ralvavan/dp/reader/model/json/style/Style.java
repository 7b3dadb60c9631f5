/*
 * Empty common base type for the bubble, spread and text styles.
 */
package com.ralvavan.dp.reader.model.json.style;

public abstract class Style {
}
