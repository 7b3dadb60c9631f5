/*
 * An unchecked exception with no fields and only the implicit default constructor.
 */
package com.ralvavan.dp.reader.modules;

public class ModuleNotFoundException extends RuntimeException {
}
