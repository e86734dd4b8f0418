// Stand-in for the IntelliJ IDEA host (not the real platform): a component painting an icon and text fragments, each in its own style.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public class SimpleColoredComponent extends JComponent {
    private static final int ICON_GAP = 3;

    private final List<String> fragments = new ArrayList<String>();
    private final List<SimpleTextAttributes> attributes = new ArrayList<SimpleTextAttributes>();
    private Icon icon;

    public SimpleColoredComponent() {
        setOpaque(true);
    }

    public void append(String fragment, SimpleTextAttributes attributes) {
        fragments.add(fragment == null ? "" : fragment);
        this.attributes.add(attributes);
        revalidate();
        repaint();
    }

    /** Removes the fragments and the icon. */
    public void clear() {
        fragments.clear();
        attributes.clear();
        icon = null;
        revalidate();
        repaint();
    }

    /** The fragments' text joined. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (String fragment : fragments) {
            sb.append(fragment);
        }
        return sb.toString();
    }

    public String toString() {
        return getText();
    }

    private Font fontFor(SimpleTextAttributes a) {
        Font font = getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
        return font.getStyle() == a.getFontStyle() ? font : font.deriveFont(a.getFontStyle());
    }

    public Dimension getPreferredSize() {
        int width = 2;
        int height = 16;
        if (icon != null) {
            width += icon.getIconWidth() + ICON_GAP;
            height = Math.max(height, icon.getIconHeight());
        }
        for (int i = 0; i < fragments.size(); i++) {
            FontMetrics metrics = getFontMetrics(fontFor(attributes.get(i)));
            width += metrics.stringWidth(fragments.get(i));
            height = Math.max(height, metrics.getHeight());
        }
        return new Dimension(width + 2, height + 2);
    }

    protected void paintComponent(Graphics g) {
        if (isOpaque() && getBackground() != null) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        int x = 1;
        if (icon != null) {
            icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2);
            x += icon.getIconWidth() + ICON_GAP;
        }
        for (int i = 0; i < fragments.size(); i++) {
            SimpleTextAttributes a = attributes.get(i);
            Font font = fontFor(a);
            FontMetrics metrics = g.getFontMetrics(font);
            int width = metrics.stringWidth(fragments.get(i));
            // Only the two colours and bold or italic are painted; the wave colour and any
            // underline, strikeout or wave style are ignored, unlike IntelliJ, which draws them.
            if (a.getBgColor() != null) {
                g.setColor(a.getBgColor());
                g.fillRect(x, 0, width, getHeight());
            }
            Color fg = a.getFgColor() != null ? a.getFgColor() : getForeground();
            g.setColor(fg != null ? fg : Color.BLACK);
            g.setFont(font);
            int baseline = (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent();
            g.drawString(fragments.get(i), x, baseline);
            x += width;
        }
    }
}
