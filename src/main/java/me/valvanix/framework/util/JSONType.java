/*
 * Sorts a string into JSON object, array or neither without parsing it.
 */
package me.valvanix.framework.util;

/**
 * Tells a reply body's JSON shape from its first non-blank character.
 */
public class JSONType {

    public enum JSON_TYPE {
        JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
    }

    /**
     * "{..." gives OBJECT, "[..." gives ARRAY; null, blank or anything else gives ERROR.
     */
    public static JSON_TYPE getJSONType(String s) {
        if (s == null) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
        // Leading spaces and line breaks are skipped, so "  [1]" gives ARRAY.
        String t = s.trim();
        if (t.length() == 0) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
        // Only this character is checked, so "{oops" still gives OBJECT and a real parse may fail
        // later.
        char c = t.charAt(0);
        if (c == '{') {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        } else if (c == '[') {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        }
        return JSON_TYPE.JSON_TYPE_ERROR;
    }
}
