// Stand-in for the IntelliJ IDEA host (not the real platform): style and colours of a text fragment in a coloured renderer.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;

public final class SimpleTextAttributes {
    public static final int STYLE_PLAIN = Font.PLAIN;

    public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);

    private final Color bgColor;
    private final Color fgColor;
    private final Color waveColor;
    private final int style;

    /** A null foreground means the renderer's own foreground. */
    public SimpleTextAttributes(int style, Color fgColor) {
        this(null, fgColor, null, style);
    }

    public SimpleTextAttributes(Color bgColor, Color fgColor, Color waveColor, int style) {
        this.bgColor = bgColor;
        this.fgColor = fgColor;
        this.waveColor = waveColor;
        this.style = style;
    }

    public Color getFgColor() {
        return fgColor;
    }

    public Color getBgColor() {
        return bgColor;
    }

    /** The java.awt.Font style (PLAIN, BOLD, ITALIC). */
    public int getFontStyle() {
        return style & (Font.BOLD | Font.ITALIC);
    }
}
