// Stand-in for the IntelliJ IDEA host (not the real platform): an icon that paints nothing but takes space.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class EmptyIcon implements Icon {
    private final int width;
    private final int height;

    public EmptyIcon(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

    public boolean equals(Object o) {
        return o instanceof EmptyIcon && ((EmptyIcon) o).width == width && ((EmptyIcon) o).height == height;
    }

    public int hashCode() {
        return 31 * width + height;
    }
}
