package com.pellarex.qaplug.scanner;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Keeps a tree's expansion state while it is frozen: freeze() takes a snapshot of the expanded
 * nodes (by the user objects along their paths, so rebuilt nodes still match) and restore() expands
 * them again and thaws the monitor.
 */
public class TreeExpansionMonitor {
    private final JTree tree;
    private List<List<Object>> frozenState;

    private TreeExpansionMonitor(JTree tree) {
        this.tree = tree;
    }

    public static TreeExpansionMonitor install(JTree tree) {
        return new TreeExpansionMonitor(tree);
    }

    public boolean isFreeze() {
        return frozenState != null;
    }

    /** Takes the snapshot of the nodes expanded now. */
    public void freeze() {
        frozenState = new ArrayList<List<Object>>();
        Object root = tree.getModel().getRoot();
        if (root == null) {
            return;
        }
        Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(root));
        if (expanded != null) {
            while (expanded.hasMoreElements()) {
                frozenState.add(userObjects(expanded.nextElement()));
            }
        }
    }

    /** Expands the nodes of the snapshot that the tree still has, and thaws the monitor. */
    public void restore() {
        if (frozenState == null) {
            return;
        }
        Object root = tree.getModel().getRoot();
        if (root instanceof TreeNode) {
            for (List<Object> path : frozenState) {
                TreePath found = find(new TreePath(root), path);
                if (found != null) {
                    tree.expandPath(found);
                }
            }
        }
        frozenState = null;
    }

    private static List<Object> userObjects(TreePath path) {
        List<Object> objects = new ArrayList<Object>();
        for (Object node : path.getPath()) {
            objects.add(userObject(node));
        }
        return objects;
    }

    private static Object userObject(Object node) {
        return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
    }

    private static TreePath find(TreePath path, List<Object> objects) {
        int depth = path.getPathCount() - 1;
        Object object = userObject(path.getLastPathComponent());
        if (depth >= objects.size() || !(object == null ? objects.get(depth) == null : object.equals(objects.get(depth)))) {
            return null;
        }
        if (depth == objects.size() - 1) {
            return path;
        }
        TreeNode node = (TreeNode) path.getLastPathComponent();
        for (int i = 0; i < node.getChildCount(); i++) {
            TreePath found = find(path.pathByAddingChild(node.getChildAt(i)), objects);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
