// Stand-in for the IntelliJ IDEA host (not the real platform): a colour scheme (text styles by key).
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

public interface EditorColorsScheme {

    /** The style of the key (a copy is not made; an unknown key gives empty attributes). */
    TextAttributes getAttributes(TextAttributesKey key);
}
