package com.ralvavan.xml.zave;

/**
 * An entry of a zave description.
 */
public class ZaveEntry
{
}
