/*
 * Extends commons-lang3 StringUtils, so callers get all of its methods plus these helpers:
 * accent-insensitive comparison, null-to-empty conversion, a strict digit check, expansion of
 * literal "\n" escapes, and parsing of "key=value&key=value" strings into maps.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
public static String removeAccents(String str) {
    return StringUtils.stripAccents(str);
}

    /**
     * Any pair involving a null compares as equal (0). Otherwise the strings are compared after
     * stripping accents, so "é" sorts like "e".
     */
    public static int compareRemovedAccents(String str, String str1) {
        if (str != null && str1 != null) {
            return removeAccents(str).compareTo(removeAccents(str1));
        }

        return 0;
    }

    public static String emptyIfNull(String input) {
        return defaultString(input);
    }

    /**
     * Wie android.text.TextUtils.isDigitsOnly, liefert aber false für null oder leere Eingaben
     */
    public static boolean isDigitsOnly(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber);
    }

    public static String formatNewLine(String text) {
        if (!TextUtils.isEmpty(text)) {
            // The regex matches a backslash followed by n, so the four characters a, \, n, b
            // become "a", a line break, "b".
            return text.replaceAll("\\\\n", "\n");
        }

        return text;
    }

    public static Map<String, String> convertStringToHashMap(String source, boolean uri) {
        if (uri) {
            // Only the text between the first and the second '?' is parsed, e.g. "x?a=1?b" parses
            // "a=1". A trailing "x?" yields "" and thus an empty map. A source without '?' is
            // parsed whole.
            if (source.contains("?")) {
                return convertStringToHashMap(source.split("\\?", -1)[1]);
            }
        }

        return convertStringToHashMap(source);
    }
    public static Map<String, String> convertStringToHashMap(String source) {
        // Null or empty input gives a new, empty and mutable map.
        if(TextUtils.isEmpty(source)){
            return new HashMap<>();
        }

        Map<String, String>  output = new HashMap<>();

        String[] pairs = source.split("&");

        for (String pair : pairs) {
            // Pairs that do not split into exactly two parts are dropped: "a=1&b&c=2=3&d=" gives
            // only {a=1}, because split removes the trailing empty value of "d=". For duplicate
            // keys the later value wins, and values are not URL-decoded.
            String[] elements = pair.split("=");

            if (elements.length == 2) {
                output.put(elements[0], elements[1]);
            }            
        }

        return output;
    }
}
