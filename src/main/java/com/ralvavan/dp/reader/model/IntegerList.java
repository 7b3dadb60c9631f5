/*
 * Keeps integers in insertion order in a linked list and reads them back by position.
 */
package com.ralvavan.dp.reader.model;

import java.util.LinkedList;
import java.util.List;

public class IntegerList {

    List<Integer> integers = new LinkedList<Integer>();

    public List<Integer> getIntegers() {
        return integers;
    }

    public Integer getInteger(int index) {
        // Lookup walks the linked list; an index out of range throws IndexOutOfBoundsException.
        return integers.get(index);
    }

    public void addInteger(Integer integer) {
        integers.add(integer);
    }
}
