// Stand-in for the IntelliJ IDEA host (not the real platform): expands or collapses every node of a JTree.
package com.intellij.ide;

import com.intellij.util.ui.tree.TreeUtil;

import javax.swing.JTree;

public class DefaultTreeExpander implements TreeExpander {
    private final JTree tree;

    public DefaultTreeExpander(JTree tree) {
        this.tree = tree;
    }

    public void expandAll() {
        TreeUtil.expandAll(tree);
    }

    public boolean canExpand() {
        return tree.isShowing();
    }

    public void collapseAll() {
        TreeUtil.collapseAll(tree, 1);
    }

    public boolean canCollapse() {
        return tree.isShowing();
    }
}
