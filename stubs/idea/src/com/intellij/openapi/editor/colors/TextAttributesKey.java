// Stand-in for the IntelliJ IDEA host (not the real platform): the name of a text style in a colour scheme.
package com.intellij.openapi.editor.colors;

import java.util.HashMap;
import java.util.Map;

public final class TextAttributesKey {
    private static final Map<String, TextAttributesKey> KEYS = new HashMap<String, TextAttributesKey>();

    private final String externalName;

    private TextAttributesKey(String externalName) {
        this.externalName = externalName;
    }

    /** One key per name. */
    public static synchronized TextAttributesKey createTextAttributesKey(String externalName) {
        TextAttributesKey key = KEYS.get(externalName);
        if (key == null) {
            key = new TextAttributesKey(externalName);
            KEYS.put(externalName, key);
        }
        return key;
    }

    public String toString() {
        return externalName;
    }
}
