/*
 * Null-tolerant emptiness checks for objects, maps, collections and Gson arrays, plus a reverse
 * lookup of a map key by value.
 */
package de.rennemex.mlfbase.utility;

import com.google.gson.JsonArray;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class CollectionUtils {

    private CollectionUtils()
    {
        // Utility class should not be instantiated
    }

    /**
     * Handles collections, maps, arrays and iterators, and null counts as empty. The overload is
     * chosen by the argument's static type, so only values typed as Object reach this one.
     */
    public static boolean isEmpty(Object o) {
        return org.apache.commons.collections4.CollectionUtils.sizeIsEmpty(o);
    }

    public static boolean isEmpty(Map o) {
        return o==null || o.isEmpty();
    }

    public static boolean isEmpty(JsonArray o) {
        return o==null || o.isJsonNull() || o.size()==0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return org.apache.commons.collections4.CollectionUtils.isEmpty(collection);
    }

    /**
     * Linear scan returning the first key whose value matches via Objects.equals, so a null value
     * finds a null-valued entry. With duplicate values the map's iteration order decides, and no
     * match gives null.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
