// Stand-in for the IntelliJ IDEA host (not the real platform): a named severity; a higher value is more severe.
package com.intellij.lang.annotation;

/**
 * Severities are equal when their names are; they are ordered by value.
 */
public class HighlightSeverity implements Comparable<HighlightSeverity> {

    public final String myName;
    public final int myVal;

    public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
    public static final HighlightSeverity INFO = new HighlightSeverity("INFO", 200);
    public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);
    public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
    public static final HighlightSeverity GENERIC_SERVER_ERROR_OR_WARNING = new HighlightSeverity("SERVER PROBLEM", 350);
    public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

    public HighlightSeverity(String name, int val) {
        myName = name;
        myVal = val;
    }

    public int compareTo(HighlightSeverity other) {
        return Integer.compare(myVal, other.myVal);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof HighlightSeverity && myName.equals(((HighlightSeverity) obj).myName);
    }

    @Override
    public int hashCode() {
        return myName.hashCode();
    }

    @Override
    public String toString() {
        return myName;
    }
}
