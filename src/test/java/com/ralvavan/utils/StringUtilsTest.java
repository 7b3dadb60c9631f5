/*
 * Tests the StringUtils helpers for joining values, picking the first usable value, recognising
 * the type of a setting value and stripping a price down to its amount.
 */
package com.ralvavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The string rules that request keys and settings rest on.
 */
public class StringUtilsTest {

    @Test
    public void joinKeepsEveryPositionIncludingNulls() {
        // A null element is written as "null", so every position keeps its place between the
        // separators; an empty array gives "".
        assertEquals("issues:null:1500L", StringUtils.join(new Object[]{"issues", null, "1500L"}, ":"));
        assertEquals("", StringUtils.join(new Object[0], " "));
    }

    @Test
    public void firstNonNullOrEmptySkipsNullAndEmptyValues() {
        assertEquals("http://core", StringUtils.firstNonNullOrEmpty("", null, "http://core", "http://default"));
        // When every value is null or empty, the result is null.
        assertNull(StringUtils.firstNonNullOrEmpty("", null));
    }

    @Test
    public void settingValuesAreTypedBooleanThenIntegerThenFloat() {
        assertTrue(StringUtils.isBoolean("TRUE"));
        assertFalse(StringUtils.isInteger("12.5"));
        assertTrue(StringUtils.isFloat("12.5"));
        // "12.5" is a float but not an integer, and isNumeric refuses "-3", so a minus sign
        // doesn't count there.
        assertFalse(StringUtils.isNumeric("-3"));
    }

    @Test
    public void trimNonDigitKeepsTheAmountOfAPrice() {
        // The comma decimal separator stays while the currency sign and the space go; a string
        // with no digits becomes "".
        assertEquals("4,99", StringUtils.trimNonDigit("4,99 €"));
        assertEquals("12", StringUtils.trimNonDigit("$12"));
        assertEquals("", StringUtils.trimNonDigit("free"));
    }
}
