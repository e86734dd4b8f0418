// Stand-in for the IntelliJ IDEA host (not the real platform): the editor colour scheme in use.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class EditorColorsManager {
    private static final EditorColorsManager INSTANCE = new EditorColorsManager();

    /**
     * Only three keys carry a style here, each a fixed background colour; IntelliJ's global scheme
     * comes from the user's colour settings.
     */
    private final EditorColorsScheme globalScheme = new EditorColorsScheme() {
        private final Map<TextAttributesKey, TextAttributes> attributes = new HashMap<TextAttributesKey, TextAttributes>();

        {
            attributes.put(EditorColors.SEARCH_RESULT_ATTRIBUTES, new TextAttributes(new Color(0xCCCCFF)));
            attributes.put(EditorColors.WRITE_SEARCH_RESULT_ATTRIBUTES, new TextAttributes(new Color(0xFFCDCD)));
            attributes.put(EditorColors.IDENTIFIER_UNDER_CARET_ATTRIBUTES, new TextAttributes(new Color(0xCCCCCC)));
        }

        public synchronized TextAttributes getAttributes(TextAttributesKey key) {
            TextAttributes result = attributes.get(key);
            return result != null ? result : new TextAttributes();
        }
    };

    public static EditorColorsManager getInstance() {
        return INSTANCE;
    }

    public EditorColorsScheme getGlobalScheme() {
        return globalScheme;
    }
}
