package com.ralvavan.utils;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * Small string helpers used when building requests, cache keys and stats payloads.
 */
public class StringUtils {

    /**
     * Joins the string forms of the objects with the separator; a null object is written as
     * "null", so every position keeps its place in the result.
     */
    public static String join(Object[] objects, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(String.valueOf(objects[i]));
        }
        return builder.toString();
    }

    /**
     * @return the first of the values that is neither null nor empty, or null when there is none
     */
    public static String firstNonNullOrEmpty(String... values) {
        for (String value : values) {
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return the value, or the fallback when the value is null or empty
     */
    public static String getOptString(String value, String fallback) {
        return isEmpty(value) ? fallback : value;
    }

    /**
     * @return the value, or "" when it is null
     */
    public static String getStringNotNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Reads a string member of a JSON object.
     *
     * @return the value of the key, or null when the key is missing or holds JSON null
     */
    public static String optString(JSONObject object, String key) {
        if (object.isNull(key)) {
            return null;
        }
        return object.optString(key, null);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Removes the characters before the first digit and after the last digit, so "4,99 €" gives
     * "4,99" and "$12" gives "12". A value without any digit gives "".
     */
    public static String trimNonDigit(String value) {
        int start = 0;
        int end = value.length();
        while (start < end && !Character.isDigit(value.charAt(start))) {
            start++;
        }
        while (end > start && !Character.isDigit(value.charAt(end - 1))) {
            end--;
        }
        return value.substring(start, end);
    }

    /**
     * Copies length bytes of the source into the destination, or fewer when the source is
     * shorter; the rest of the destination keeps its content.
     */
    public static void strcpy(byte[] destination, byte[] source, int length) {
        System.arraycopy(source, 0, destination, 0, Math.min(length, Math.min(source.length, destination.length)));
    }

    /**
     * @return true when the value is made of digits only (at least one)
     */
    public static boolean isNumeric(String value) {
        if (isEmpty(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true for "true" or "false", in any case
     */
    public static boolean isBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    /**
     * @return true when Integer.valueOf accepts the value
     */
    public static boolean isInteger(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @return true when Float.valueOf accepts the value
     */
    public static boolean isFloat(String value) {
        if (value == null) {
            return false;
        }
        try {
            Float.parseFloat(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @return the value with its first letter in upper case
     */
    public static String capitalizeFirstLetter(String value) {
        if (isEmpty(value)) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
    }

    /**
     * @return the elements joined by ",", or null when the collection is null
     */
    public static String arrayToCommaSeparatedString(Collection<String> values) {
        if (values == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        return builder.toString();
    }
}
