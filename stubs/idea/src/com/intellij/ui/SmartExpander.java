// Stand-in for the IntelliJ IDEA host (not the real platform): expands a lone child together with its parent and collapses a node's subtree with it.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public class SmartExpander {

    public static void installOn(final JTree tree) {
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            private boolean working;

            public void treeExpanded(TreeExpansionEvent event) {
                TreePath path = event.getPath();
                Object node = path.getLastPathComponent();
                if (tree.getModel().getChildCount(node) == 1) {
                    Object child = tree.getModel().getChild(node, 0);
                    if (!tree.getModel().isLeaf(child)) {
                        tree.expandPath(path.pathByAddingChild(child));
                    }
                }
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                if (working) {
                    return;
                }
                working = true;
                try {
                    TreePath path = event.getPath();
                    tree.expandPath(path);
                    Enumeration<TreePath> expanded = tree.getExpandedDescendants(path);
                    List<TreePath> paths = new ArrayList<TreePath>();
                    if (expanded != null) {
                        paths.addAll(Collections.list(expanded));
                    }
                    // deepest first
                    paths.sort((a, b) -> b.getPathCount() - a.getPathCount());
                    for (TreePath descendant : paths) {
                        tree.collapsePath(descendant);
                    }
                    tree.collapsePath(path);
                } finally {
                    working = false;
                }
            }
        });
    }
}
