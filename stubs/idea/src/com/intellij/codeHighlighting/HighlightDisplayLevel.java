// Stand-in for the IntelliJ IDEA host (not the real platform): how a problem of a severity is shown, with its icon.
package com.intellij.codeHighlighting;

import com.intellij.lang.annotation.HighlightSeverity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Every level made is registered under its severity's name, so find(name) and find(severity)
 * answer it. A level made again for the same severity name replaces the earlier one.
 */
public class HighlightDisplayLevel {

    private static final Map<String, HighlightDisplayLevel> LEVELS = new LinkedHashMap<String, HighlightDisplayLevel>();

    public static final HighlightDisplayLevel GENERIC_SERVER_ERROR_OR_WARNING =
            new HighlightDisplayLevel(HighlightSeverity.GENERIC_SERVER_ERROR_OR_WARNING, new ColorIcon(new Color(0xFF9900)));
    public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel(HighlightSeverity.ERROR, new ColorIcon(Color.RED));
    public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel(HighlightSeverity.WARNING, new ColorIcon(Color.YELLOW));
    public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel(HighlightSeverity.WEAK_WARNING, new ColorIcon(new Color(0xCCCC66)));
    public static final HighlightDisplayLevel INFO = new HighlightDisplayLevel(HighlightSeverity.INFO, new ColorIcon(new Color(0x99CCFF)));
    public static final HighlightDisplayLevel DO_NOT_SHOW =
            new HighlightDisplayLevel(new HighlightSeverity("DO_NOT_SHOW", HighlightSeverity.INFORMATION.myVal - 1), new ColorIcon(Color.LIGHT_GRAY));

    private final HighlightSeverity severity;
    private final Icon icon;

    public HighlightDisplayLevel(HighlightSeverity severity, Icon icon) {
        this.severity = severity;
        this.icon = icon;
        synchronized (LEVELS) {
            LEVELS.put(severity.myName, this);
        }
    }

    /** The level registered for this severity name, or null. */
    public static HighlightDisplayLevel find(String name) {
        synchronized (LEVELS) {
            return name == null ? null : LEVELS.get(name);
        }
    }

    /** The level registered for this severity, or null (also for a null severity). */
    public static HighlightDisplayLevel find(HighlightSeverity severity) {
        return severity == null ? null : find(severity.myName);
    }

    public HighlightSeverity getSeverity() {
        return severity;
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return severity.myName;
    }

    /** A small filled square of one colour. */
    private static class ColorIcon implements Icon {
        private final Color color;

        ColorIcon(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x + 2, y + 2, 8, 8);
            g.setColor(color.darker());
            g.drawRect(x + 2, y + 2, 8, 8);
        }

        public int getIconWidth() {
            return 12;
        }

        public int getIconHeight() {
            return 12;
        }
    }
}
