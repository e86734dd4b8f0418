// Stand-in for the IntelliJ IDEA host (not the real platform): the background colour of a text range.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public class TextAttributes {
    private final Color backgroundColor;

    public TextAttributes() {
        this(null);
    }

    public TextAttributes(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }
}
