// Stand-in for the IntelliJ IDEA host (not the real platform): look-and-feel colours and Swing helpers.
package com.intellij.util.ui;

import java.awt.Color;

import javax.swing.JTree;
import javax.swing.UIManager;

public class UIUtil {

    /** Draws the tree's lines angled (where the look and feel supports it). */
    public static void setLineStyleAngled(JTree tree) {
        tree.putClientProperty("JTree.lineStyle", "Angled");
    }

    public static Color getTreeSelectionBackground() {
        return color("Tree.selectionBackground", new Color(0x3875D6));
    }

    public static Color getTreeSelectionForeground() {
        return color("Tree.selectionForeground", Color.WHITE);
    }

    public static Color getTreeTextBackground() {
        return color("Tree.textBackground", Color.WHITE);
    }

    public static Color getTreeTextForeground() {
        return color("Tree.textForeground", Color.BLACK);
    }

    private static Color color(String key, Color fallback) {
        Color color = UIManager.getColor(key);
        return color != null ? color : fallback;
    }
}
