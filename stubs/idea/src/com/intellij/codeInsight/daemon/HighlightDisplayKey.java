// Stand-in for the IntelliJ IDEA host (not the real platform): the registered key of an inspection or rule, by short name.
package com.intellij.codeInsight.daemon;

import java.util.HashMap;
import java.util.Map;

/**
 * One key per short name; toString() answers the short name (callers use it as the id).
 */
public class HighlightDisplayKey {

    private static final Map<String, HighlightDisplayKey> KEYS = new HashMap<String, HighlightDisplayKey>();

    private final String name;

    private HighlightDisplayKey(String name) {
        this.name = name;
    }

    /** The key registered for the short name, or null. */
    public static synchronized HighlightDisplayKey find(String shortName) {
        return shortName == null ? null : KEYS.get(shortName);
    }

    /** Registers the short name; an already registered name keeps its key. */
    public static synchronized HighlightDisplayKey register(String shortName) {
        HighlightDisplayKey key = KEYS.get(shortName);
        if (key == null) {
            key = new HighlightDisplayKey(shortName);
            KEYS.put(shortName, key);
        }
        return key;
    }

    @Override
    public String toString() {
        return name;
    }
}
