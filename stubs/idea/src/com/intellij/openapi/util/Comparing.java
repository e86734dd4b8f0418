// Stand-in for the IntelliJ IDEA host (not the real platform): null-safe equality helpers.
package com.intellij.openapi.util;

import java.util.Arrays;

public class Comparing {

    private Comparing() {
    }

    /** Equal when both are null or equals() says so; arrays compare element by element. */
    public static <T> boolean equal(T a, T b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        }
        return a.equals(b);
    }

    /** Equal strings, where null equals the empty string. */
    public static boolean strEqual(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }
}
