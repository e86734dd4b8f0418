/*
 * Records a tree's expansion as a set of node texts and its selection as lists of texts from the
 * root down. saveVisibleState and restoreVisibleState therefore match nodes by text, not by
 * identity. Because expansion is keyed by text alone, nodes with equal text anywhere in the tree
 * are expanded together. readExternal fills only the expanded set; the selection comes only from
 * setSelectionPaths or saveVisibleState.
 */
package com.pellarex.qaplug.scanner;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * The visible state of a profile's rules tree: which nodes are expanded and which paths are
 * selected, both by node text (a rule's Descriptor text, a category's name), so the state survives
 * rebuilding the tree from new nodes.
 */
public class ExternalizableTree {
    /**
     * Insertion-ordered; recording the same text twice keeps one entry.
     */
    private final Set<String> expandedNodes = new LinkedHashSet<String>();
    /**
     * Each list runs root to node, for example ["root", "Generic", "Some rule"].
     */
    private final List<List<String>> selectedPaths = new ArrayList<List<String>>();

    public ExternalizableTree() {
    }

    /**
     * The path lists are copied, so later changes to either tree leave the other unchanged.
     */
    public ExternalizableTree(ExternalizableTree tree) {
        expandedNodes.addAll(tree.expandedNodes);
        for (List<String> path : tree.selectedPaths) {
            selectedPaths.add(new ArrayList<String>(path));
        }
    }

    public void expandNode(String nodeText) {
        expandedNodes.add(nodeText);
    }

    public void collapseNode(String nodeText) {
        expandedNodes.remove(nodeText);
    }

    public void setSelectionPaths(TreePath[] paths) {
        // A null array leaves no selection recorded.
        selectedPaths.clear();
        if (paths != null) {
            for (TreePath path : paths) {
                List<String> texts = new ArrayList<String>();
                for (Object node : path.getPath()) {
                    texts.add(getText(node));
                }
                selectedPaths.add(texts);
            }
        }
    }

    /**
     * Records the nodes expanded in the tree now and its selection.
     */
    public void saveVisibleState(JTree tree) {
        // Cleared first so that nodes collapsed since the last save are dropped.
        // getExpandedDescendants returns null when the root itself is not expanded, which leaves
        // the set empty.
        expandedNodes.clear();
        Object root = tree.getModel().getRoot();
        if (root != null) {
            Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(root));
            if (expanded != null) {
                while (expanded.hasMoreElements()) {
                    expandedNodes.add(getText(expanded.nextElement().getLastPathComponent()));
                }
            }
        }
        setSelectionPaths(tree.getSelectionPaths());
    }

    /**
     * Expands the tree's nodes whose text was recorded as expanded, and selects the recorded paths
     * that still exist.
     */
    public void restoreVisibleState(JTree tree) {
        Object root = tree.getModel().getRoot();
        // Only TreeNode roots can be walked through their children.
        if (!(root instanceof TreeNode)) {
            return;
        }
        expand(tree, new TreePath(root));
        List<TreePath> selection = new ArrayList<TreePath>();
        for (List<String> texts : selectedPaths) {
            TreePath path = find(new TreePath(root), texts);
            if (path != null) {
                selection.add(path);
            }
        }
        if (!selection.isEmpty()) {
            // When no recorded path matches, the tree keeps its current selection.
            tree.setSelectionPaths(selection.toArray(new TreePath[selection.size()]));
        }
    }

    /**
     * Reads the state stored in the element's "expanded_state" child ("expand" children with a
     * "path" attribute, the node text), when it has one.
     */
    public void readExternal(Element element) {
        Element state = element.getChild("expanded_state");
        if (state == null) {
            return;
        }
        // The set is replaced only when the child element exists; "expand" entries without a
        // "path" attribute are skipped.
        expandedNodes.clear();
        for (Object child : state.getChildren("expand")) {
            String text = ((Element) child).getAttributeValue("path");
            if (text != null) {
                expandedNodes.add(text);
            }
        }
    }

    private void expand(JTree tree, TreePath path) {
        TreeNode node = (TreeNode) path.getLastPathComponent();
        if (expandedNodes.contains(getText(node))) {
            tree.expandPath(path);
        }
        // The recursion descends only into non-leaf children, since leaves cannot be expanded.
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            if (!child.isLeaf()) {
                expand(tree, path.pathByAddingChild(child));
            }
        }
    }

    private static TreePath find(TreePath path, List<String> texts) {
        TreeNode node = (TreeNode) path.getLastPathComponent();
        // The root is depth 0 and is compared with texts[0]. For example, ["root", "Generic"]
        // matches the root and then a child "Generic" at depth 1; the first matching branch wins.
        int depth = path.getPathCount() - 1;
        if (depth >= texts.size() || !texts.get(depth).equals(getText(node))) {
            return null;
        }
        if (depth == texts.size() - 1) {
            return path;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            TreePath found = find(path.pathByAddingChild(node.getChildAt(i)), texts);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String getText(Object node) {
        // A Descriptor is named by its text; any other user object by String.valueOf, which gives
        // "null" for a missing one.
        Object userObject = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
        if (userObject instanceof Descriptor) {
            return ((Descriptor) userObject).getText();
        }
        return String.valueOf(userObject);
    }
}
