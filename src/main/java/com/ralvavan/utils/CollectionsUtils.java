package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers over collections and over the maps that JSONUtils builds from server answers (nested
 * HashMaps and Lists, numbers as BigInteger or BigDecimal).
 *
 * The opt...FromMap methods give the default when the map is null, the key is missing, the value
 * is null or the value has another form (a list read as a map, ...), so one key can be read in
 * each of its possible forms.
 */
public class CollectionsUtils {

    /**
     * A test on one element.
     */
    public interface Predicate<T> {
        boolean apply(T object);
    }

    private static Object opt(Map<String, ?> map, String key) {
        return map == null ? null : map.get(key);
    }

    /**
     * @return a string value, the string form of a number or boolean value, else the default
     */
    public static String optStringFromMap(Map<String, ?> map, String key, String defaultValue) {
        Object value = opt(map, key);
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return defaultValue;
    }

    /**
     * @return a boolean value, a "true" or "false" string as a boolean, else the default
     */
    public static boolean optBooleanFromMap(Map<String, ?> map, String key, boolean defaultValue) {
        Object value = opt(map, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String && StringUtils.isBoolean((String) value)) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * @return a number value (or a string holding one) as an int, else the default
     */
    public static int optIntFromMap(Map<String, ?> map, String key, int defaultValue) {
        Object value = opt(map, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * @return a number value (or a string holding one) as a long, else the default
     */
    public static long optLongFromMap(Map<String, ?> map, String key, long defaultValue) {
        Object value = opt(map, key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * @return a number value (or a string holding one) as a float, else the default
     */
    public static float optFloatFromMap(Map<String, ?> map, String key, float defaultValue) {
        Object value = opt(map, key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * @return a map value as a HashMap, else the default
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> optHashMapFromMap(Map<String, ?> map, String key, HashMap<String, Object> defaultValue) {
        Object value = opt(map, key);
        if (value instanceof HashMap) {
            return (HashMap<String, Object>) value;
        }
        if (value instanceof Map) {
            return new HashMap<String, Object>((Map<String, Object>) value);
        }
        return defaultValue;
    }

    /**
     * @return a list value, else the default
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> optListFromMap(Map<String, ?> map, String key, List<T> defaultValue) {
        Object value = opt(map, key);
        if (value instanceof List) {
            return (List<T>) value;
        }
        return defaultValue;
    }

    /**
     * @return the map elements of a list value, each as a HashMap, else the default
     */
    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> optHashMapListFromMap(Map<String, ?> map, String key, List<HashMap<String, Object>> defaultValue) {
        Object value = opt(map, key);
        if (!(value instanceof List)) {
            return defaultValue;
        }
        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        for (Object element : (List<Object>) value) {
            if (element instanceof HashMap) {
                result.add((HashMap<String, Object>) element);
            } else if (element instanceof Map) {
                result.add(new HashMap<String, Object>((Map<String, Object>) element));
            }
        }
        return result;
    }

    /**
     * @return the map elements of a list value, else the default
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> optMapListFromMap(Map<String, ?> map, String key, List<Map<String, Object>> defaultValue) {
        Object value = opt(map, key);
        if (!(value instanceof List)) {
            return defaultValue;
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Object element : (List<Object>) value) {
            if (element instanceof Map) {
                result.add((Map<String, Object>) element);
            }
        }
        return result;
    }

    /**
     * @return the string forms of the non-null elements of a list value, else the default
     */
    public static List<String> optStringListFromMap(Map<String, ?> map, String key, List<String> defaultValue) {
        Object value = opt(map, key);
        if (!(value instanceof List)) {
            return defaultValue;
        }
        List<String> result = new ArrayList<String>();
        for (Object element : (List<?>) value) {
            if (element != null) {
                result.add(element.toString());
            }
        }
        return result;
    }

    /**
     * @return a copy of the map ordered by value, the greatest value first (with dates written as
     * sortable strings, the most recent first)
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMap(Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> first, Map.Entry<K, V> second) {
                return second.getValue().compareTo(first.getValue());
            }
        });
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * @return the first element the predicate accepts, or null
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T find(Collection<T> collection, Predicate predicate) {
        for (T element : collection) {
            if (predicate.apply(element)) {
                return element;
            }
        }
        return null;
    }

    /**
     * @return the elements the predicate accepts, in the order of the collection
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Collection<T> filter(Collection<T> collection, Predicate predicate) {
        List<T> result = new ArrayList<T>();
        for (T element : collection) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * @return the elements of the first collection that the second does not contain (by equals)
     */
    public static <T> Collection<T> exclude(Collection<T> collection, Collection<T> excluded) {
        List<T> result = new ArrayList<T>();
        for (T element : collection) {
            if (!excluded.contains(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * @return the elements of the collection in a list, or null for a null collection
     */
    public static <T> List<T> collectionToList(Collection<T> collection) {
        if (collection == null) {
            return null;
        }
        return new ArrayList<T>(collection);
    }
}
