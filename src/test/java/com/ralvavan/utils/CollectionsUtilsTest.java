/*
 * Tests the opt…FromMap readers of CollectionsUtils on a map shaped like a parsed server answer,
 * then sortMap and exclude. Each reader takes the map, the key and a default, and returns the
 * default when the key is missing or its value can't be read in the requested form.
 */
package com.ralvavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reading server answers: the maps hold numbers as BigInteger/BigDecimal, nested HashMaps and Lists.
 */
public class CollectionsUtilsTest {

    private static HashMap<String, Object> answer() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("version", new BigInteger("3"));
        // 123456789012 is beyond the int range, so it is read with optLongFromMap.
        map.put("filesize", new BigInteger("123456789012"));
        // A number sent as a string; optIntFromMap parses it to 12.
        map.put("limit", "12");
        map.put("score", new BigDecimal("4.5"));
        // A non-numeric string: read as an int it gives the default 7, read as a boolean it gives
        // true.
        map.put("hidden", "true");
        // A list that mixes a string and a BigInteger; optStringListFromMap turns the 7 into "7".
        map.put("images", new ArrayList<Object>(Arrays.asList("a.png", new BigInteger("7"))));
        map.put("id", new BigInteger("42"));
        return map;
    }

    @Test
    public void numbersAreReadFromBigNumbersAndNumericStrings() {
        HashMap<String, Object> map = answer();
        assertEquals(3, CollectionsUtils.optIntFromMap(map, "version", 0));
        assertEquals(123456789012L, CollectionsUtils.optLongFromMap(map, "filesize", -1));
        assertEquals(12, CollectionsUtils.optIntFromMap(map, "limit", 0));
        assertEquals(4.5f, CollectionsUtils.optFloatFromMap(map, "score", 0f), 0f);
        assertEquals(-1, CollectionsUtils.optIntFromMap(map, "missing", -1));
        assertEquals(7, CollectionsUtils.optIntFromMap(map, "hidden", 7));
        assertTrue(CollectionsUtils.optBooleanFromMap(map, "hidden", false));
    }

    @Test
    public void aKeyIsReadInEachOfItsFormsAndOtherFormsGiveTheDefault() {
        HashMap<String, Object> map = answer();
        // "images" is a list: read as strings it is the default, read as a list it gives its elements
        assertEquals("", CollectionsUtils.optStringFromMap(map, "images", ""));
        assertEquals(Arrays.asList("a.png", "7"), CollectionsUtils.optStringListFromMap(map, "images", null));
        assertNull(CollectionsUtils.optHashMapListFromMap(map, "id", null));
        // an id sent as a number is still read as a string
        assertEquals("42", CollectionsUtils.optStringFromMap(map, "id", null));
        // A null map gives the default instead of failing.
        assertEquals("d", CollectionsUtils.optStringFromMap(null, "id", "d"));
    }

    @Test
    public void sortMapPutsTheGreatestValueFirst() {
        // The values are timestamps written year first with fixed widths, so the greatest value is
        // also the latest one; sortMap's result iterates from the greatest value down.
        Map<String, String> history = new HashMap<String, String>();
        history.put("old", "2020-01-01 10:00:00");
        history.put("recent", "2024-06-01 10:00:00");
        history.put("middle", "2022-03-01 10:00:00");
        Iterator<String> keys = CollectionsUtils.sortMap(history).keySet().iterator();
        assertEquals("recent", keys.next());
        assertEquals("middle", keys.next());
        assertEquals("old", keys.next());
    }

    @Test
    public void excludeKeepsOnlyTheElementsMissingFromTheOtherCollection() {
        List<String> local = Arrays.asList("a", "b", "c");
        List<String> distant = Arrays.asList("b", "d");
        // exclude(a, b) keeps the elements of a that are absent from b, in a's order:
        // ["a","b","c"] minus ["b","d"] gives ["a","c"]. The result is copied into an ArrayList so
        // it can be compared with a list.
        assertEquals(Arrays.asList("a", "c"), new ArrayList<String>(CollectionsUtils.exclude(local, distant)));
        // The other way round, ["b","d"] minus ["a","b","c"] drops "b" and keeps "d".
        assertFalse(CollectionsUtils.exclude(distant, local).contains("b"));
    }
}
