/*
 * Wraps a map that may be null. Every reader treats a null map, a missing key or a null value as
 * absent and returns the given default. The numeric readers share optNumber, which accepts Number
 * values and strings that parse as a double, and then narrow the result.
 */
package com.misarel.android.utils;

import java.util.Map;

/**
 * Typed reads from a possibly null map, such as the tables the Lua scripts hand over. Lua numbers
 * arrive as Double, so numbers are converted, and numeric strings are parsed.
 */
public class MapHelper {

    private final Map<String, Object> map;

    public MapHelper(Map<String, Object> map) {
        this.map = map;
    }

    public int optInt(String key, int defaultValue) {
        Number number = optNumber(key);
        // intValue truncates toward zero: 3.9 gives 3 and "-2.7" gives -2, while a string that
        // isn't a number gives the default.
        return number == null ? defaultValue : number.intValue();
    }

    public long optLong(String key, long defaultValue) {
        Number number = optNumber(key);
        return number == null ? defaultValue : number.longValue();
    }

    public double optDouble(String key, double defaultValue) {
        Number number = optNumber(key);
        return number == null ? defaultValue : number.doubleValue();
    }

    public String optString(String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, T defaultValue) {
        Object value = map == null ? null : map.get(key);
        // The cast is unchecked, so a value of another type throws ClassCastException only where
        // the caller uses it as T.
        return value == null ? defaultValue : (T) value;
    }

    private Number optNumber(String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value != null) {
            try {
                // trim lets " 12 " parse; Double.valueOf also accepts forms such as "1e3" and
                // "NaN".
                return Double.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
