// Stand-in for the IntelliJ IDEA host (not the real platform): JTree helpers (expand, collapse, select, scroll, sort).
package com.intellij.util.ui.tree;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class TreeUtil {

    private TreeUtil() {
    }

    public static void expandAll(JTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /**
     * Collapses every node below the root (the root itself stays expanded); a selection inside a
     * collapsed node moves up to that node.
     */
    public static void collapseAll(JTree tree, int keepSelectionLevel) {
        for (int row = tree.getRowCount() - 1; row >= 0; row--) {
            TreePath path = tree.getPathForRow(row);
            if (path != null && path.getPathCount() > Math.max(1, keepSelectionLevel)) {
                tree.collapsePath(path);
            }
        }
        Object root = tree.getModel().getRoot();
        if (root != null) {
            tree.expandPath(new TreePath(root));
        }
    }

    public static void selectPath(JTree tree, TreePath path) {
        tree.makeVisible(path);
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    public static void selectNode(JTree tree, TreeNode node) {
        selectPath(tree, getPathFromRoot(node));
    }

    /** Selects the first shown node (the root, or its first child when the root is hidden). */
    public static void selectFirstNode(JTree tree) {
        TreePath path = tree.getPathForRow(0);
        if (path != null) {
            selectPath(tree, path);
        }
    }

    public static TreePath getPathFromRoot(TreeNode node) {
        List<Object> nodes = new ArrayList<Object>();
        for (TreeNode current = node; current != null; current = current.getParent()) {
            nodes.add(current);
        }
        Collections.reverse(nodes);
        return new TreePath(nodes.toArray());
    }

    /** Scrolls so that the row is in the middle of the visible part (and, if asked, to its left edge). */
    public static void showRowCentered(JTree tree, int row, boolean centerHorizontally) {
        if (row < 0 || row >= tree.getRowCount()) {
            return;
        }
        Rectangle bounds = tree.getRowBounds(row);
        Rectangle visible = tree.getVisibleRect();
        if (bounds == null) {
            return;
        }
        int y = Math.max(0, bounds.y - Math.max(0, visible.height - bounds.height) / 2);
        int x = centerHorizontally ? Math.max(0, bounds.x - 10) : visible.x;
        tree.scrollRectToVisible(new Rectangle(x, y, Math.max(1, visible.width), Math.max(bounds.height, visible.height)));
    }

    /** Binds Home, End, Page Up and Page Down to moving the selection. */
    public static void installActions(JTree tree) {
        InputMap inputMap = tree.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "selectFirst");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "selectLast");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "scrollUpChangeSelection");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "scrollDownChangeSelection");
    }

    /** Sorts the children of the node, and of all nodes below it, with the comparator. */
    @SuppressWarnings("unchecked")
    public static void sort(DefaultMutableTreeNode node, Comparator comparator) {
        List<TreeNode> children = new ArrayList<TreeNode>();
        for (int i = 0; i < node.getChildCount(); i++) {
            children.add(node.getChildAt(i));
        }
        Collections.sort(children, comparator);
        node.removeAllChildren();
        for (TreeNode child : children) {
            node.add((DefaultMutableTreeNode) child);
        }
        for (TreeNode child : children) {
            if (child instanceof DefaultMutableTreeNode) {
                sort((DefaultMutableTreeNode) child, comparator);
            }
        }
    }
}
