package com.pellarex.qaplug.ui;

import com.intellij.util.containers.Convertor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Speed search in a tree: typing letters selects the next row (from the selected one on) whose
 * text, as the convertor gives it, contains what was typed, ignoring case. The typed text starts
 * again after a pause of a second, on Escape, or when nothing matches it.
 */
public class TreeSearch {
    private static final long RESET_DELAY_MS = 1000;

    private final JTree tree;
    private final Convertor<TreePath, String> convertor;
    private final StringBuilder typed = new StringBuilder();
    private long lastKeyTime;

    public TreeSearch(JTree tree, Convertor<TreePath, String> convertor) {
        this.tree = tree;
        this.convertor = convertor;
        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                // Space is left to the tree (it toggles check boxes).
                if (e.isControlDown() || e.isAltDown() || e.isMetaDown()
                        || !Character.isLetterOrDigit(c) && c != '_' && c != '-') {
                    return;
                }
                long now = System.currentTimeMillis();
                if (now - lastKeyTime > RESET_DELAY_MS) {
                    typed.setLength(0);
                }
                lastKeyTime = now;
                typed.append(c);
                if (!selectMatch(typed.toString())) {
                    typed.setLength(0);
                }
                e.consume();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    typed.setLength(0);
                }
            }
        });
    }

    /** Selects the first row from the selected one on (wrapping round) matching the text. */
    private boolean selectMatch(String text) {
        int rows = tree.getRowCount();
        if (rows == 0) {
            return false;
        }
        int start = Math.max(tree.getLeadSelectionRow(), 0);
        String lower = text.toLowerCase();
        for (int i = 0; i < rows; i++) {
            int row = (start + i) % rows;
            TreePath path = tree.getPathForRow(row);
            String rowText = convertor.convert(path);
            if (rowText != null && rowText.toLowerCase().contains(lower)) {
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                return true;
            }
        }
        return false;
    }
}
