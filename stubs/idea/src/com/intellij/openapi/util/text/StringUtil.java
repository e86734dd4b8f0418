// Stand-in for the IntelliJ IDEA host (not the real platform): string helpers.
package com.intellij.openapi.util.text;

public class StringUtil {

    private StringUtil() {
    }

    /** True when where contains what, ignoring case; false when either is null. */
    public static boolean containsIgnoreCase(String where, String what) {
        if (where == null || what == null) {
            return false;
        }
        return where.toLowerCase().contains(what.toLowerCase());
    }

    public static boolean isEmptyOrSpaces(String s) {
        return s == null || s.trim().length() == 0;
    }
}
