package com.pellarex.qaplug.scanner;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.lang.annotation.HighlightSeverity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The plugin's severities, Sonar's five: BLOCKER, CRITICAL, MAJOR, MINOR and INFO, each as a
 * HighlightSeverity and as the HighlightDisplayLevel made for it (so HighlightDisplayLevel.find
 * finds it by severity or name). INFO is the host's own info level.
 */
public final class HighlightInfoType {

    public static final HighlightSeverity BLOCKER_HS = new HighlightSeverity("BLOCKER", 480);
    public static final HighlightSeverity CRITICAL_HS = new HighlightSeverity("CRITICAL", 420);
    public static final HighlightSeverity MAJOR_HS = new HighlightSeverity("MAJOR", 320);
    public static final HighlightSeverity MINOR_HS = new HighlightSeverity("MINOR", 220);

    public static final HighlightDisplayLevel BLOCKER_HDL = new HighlightDisplayLevel(BLOCKER_HS, new SquareIcon(new Color(0x8B, 0, 0)));
    public static final HighlightDisplayLevel CRITICAL_HDL = new HighlightDisplayLevel(CRITICAL_HS, new SquareIcon(Color.RED));
    public static final HighlightDisplayLevel MAJOR_HDL = new HighlightDisplayLevel(MAJOR_HS, new SquareIcon(Color.ORANGE));
    public static final HighlightDisplayLevel MINOR_HDL = new HighlightDisplayLevel(MINOR_HS, new SquareIcon(Color.YELLOW));
    public static final HighlightDisplayLevel INFO_HDL = HighlightDisplayLevel.INFO;

    public static final HighlightSeverity INFO_HS = INFO_HDL.getSeverity();

    private HighlightInfoType() {
    }

    /** A small square of one colour with a dark edge, the icon of a severity. */
    private static class SquareIcon implements Icon {
        private final Color color;

        SquareIcon(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x + 2, y + 2, 10, 10);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x + 2, y + 2, 10, 10);
        }

        public int getIconWidth() {
            return 14;
        }

        public int getIconHeight() {
            return 14;
        }
    }
}
