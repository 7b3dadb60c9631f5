package com.ralvavan.xml.zave;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The item a zave description describes: the name of its root element and its attributes.
 */
public class ZaveItem
{
    String name;

    final Map<String, String> attributes = new LinkedHashMap<String, String>();
}
