// Stand-in for the IntelliJ IDEA host (not the real platform): array helpers.
package com.intellij.util;

import java.util.Collection;

public class ArrayUtil {

    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    public static final Class[] EMPTY_CLASS_ARRAY = new Class[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtil() {
    }

    /** Index of the first element equal to o, or -1. */
    public static <T> int find(T[] array, T o) {
        for (int i = 0; i < array.length; i++) {
            if (o == null ? array[i] == null : o.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    public static String[] toStringArray(Collection<String> collection) {
        return collection == null ? EMPTY_STRING_ARRAY : collection.toArray(new String[collection.size()]);
    }
}
