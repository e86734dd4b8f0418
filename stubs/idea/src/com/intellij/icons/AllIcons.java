// Stand-in for the IntelliJ IDEA host (not the real platform): the platform's icons, drawn as small generated pictures.
package com.intellij.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Unlike the platform's AllIcons, which loads each icon from an image resource, every icon here is
 * a Drawn picture: a 16x16 shape in one colour, painted afresh on each call. Icons that share a
 * shape differ only in colour, as SourceFolder and TestSourceFolder do, and a shape name that no
 * branch of paintIcon matches paints nothing.
 */
public class AllIcons {

    public static class Nodes {
        public static final Icon Project = new Drawn("project", new Color(0x4A86C8));
        public static final Icon Package = new Drawn("box", new Color(0xB07A3B));
        public static final Icon Folder = new Drawn("folder", new Color(0xE8C15A));
        public static final Icon SourceFolder = new Drawn("folder", new Color(0x6FAE57));
        public static final Icon TestSourceFolder = new Drawn("folder", new Color(0x57A08E));
    }

    public static class FileTypes {
        public static final Icon Any_type = new Drawn("page", new Color(0x9AA7B0));
        public static final Icon Java = new Drawn("page", new Color(0xD9822B));
        public static final Icon Xml = new Drawn("page", new Color(0x4A86C8));
    }

    public static class Ide {
        public static final Icon LocalScope = new Drawn("circle", new Color(0x6FAE57));
    }

    public static class Actions {
        public static final Icon Expandall = new Drawn("plus", new Color(0x4A86C8));
        public static final Icon Collapseall = new Drawn("minus", new Color(0x4A86C8));
        public static final Icon NextOccurence = new Drawn("down", new Color(0x4A86C8));
        public static final Icon PreviousOccurence = new Drawn("up", new Color(0x4A86C8));
    }

    /** A 16x16 icon drawn from a few lines and shapes. */
    private static final class Drawn implements Icon {
        private final String shape;
        private final Color color;

        Drawn(String shape, Color color) {
            this.shape = shape;
            this.color = color;
        }

        public void paintIcon(Component c, Graphics graphics, int x, int y) {
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.translate(x, y);
            g.setColor(color);
            g.setStroke(new BasicStroke(2f));
            if ("project".equals(shape)) {
                g.fillRect(1, 3, 14, 11);
                g.setColor(Color.WHITE);
                g.fillRect(3, 6, 10, 6);
            } else if ("box".equals(shape)) {
                g.fillRect(2, 2, 12, 12);
                g.setColor(color.darker());
                g.drawRect(2, 2, 12, 12);
            } else if ("folder".equals(shape)) {
                g.fillRect(1, 3, 6, 3);
                g.fillRect(1, 5, 14, 9);
            } else if ("page".equals(shape)) {
                g.setColor(Color.WHITE);
                g.fillRect(3, 1, 10, 14);
                g.setColor(color);
                g.setStroke(new BasicStroke(1f));
                g.drawRect(3, 1, 10, 14);
                g.fillRect(5, 5, 6, 2);
                g.fillRect(5, 9, 6, 2);
            } else if ("circle".equals(shape)) {
                g.fillOval(2, 2, 12, 12);
            } else if ("plus".equals(shape)) {
                g.drawLine(3, 8, 13, 8);
                g.drawLine(8, 3, 8, 13);
            } else if ("minus".equals(shape)) {
                g.drawLine(3, 8, 13, 8);
            } else if ("down".equals(shape)) {
                g.fillPolygon(new int[]{2, 14, 8}, new int[]{5, 5, 12}, 3);
            } else if ("up".equals(shape)) {
                g.fillPolygon(new int[]{2, 14, 8}, new int[]{11, 11, 4}, 3);
            }
            g.dispose();
        }

        public int getIconWidth() {
            return 16;
        }

        public int getIconHeight() {
            return 16;
        }
    }
}
