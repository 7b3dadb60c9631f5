/*
 * Empty marker interface, the common supertype of the element-specific listener interfaces.
 */
package com.ralvavan.dp.reader.layoutelements.listener;

public interface LayoutElementListener {

}
