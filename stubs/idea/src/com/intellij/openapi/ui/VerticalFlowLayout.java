// Stand-in for the IntelliJ IDEA host (not the real platform): lays components out top to bottom, each as wide as the container.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Only a vertical gap is kept here, and every visible component is stretched to the full inner
 * width; IntelliJ's VerticalFlowLayout also takes an alignment, a horizontal gap and fill options,
 * which this stub lacks.
 */
public class VerticalFlowLayout implements LayoutManager {
    private final int vGap;

    public VerticalFlowLayout() {
        this(5);
    }

    public VerticalFlowLayout(int vGap) {
        this.vGap = vGap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        int width = 0;
        int height = 0;
        int count = 0;
        for (Component component : parent.getComponents()) {
            if (component.isVisible()) {
                Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
                width = Math.max(width, d.width);
                height += d.height;
                count++;
            }
        }
        Insets insets = parent.getInsets();
        height += Math.max(0, count - 1) * vGap;
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int width = parent.getWidth() - insets.left - insets.right;
        int y = insets.top;
        for (Component component : parent.getComponents()) {
            if (component.isVisible()) {
                int height = component.getPreferredSize().height;
                component.setBounds(insets.left, y, width, height);
                y += height + vGap;
            }
        }
    }
}
