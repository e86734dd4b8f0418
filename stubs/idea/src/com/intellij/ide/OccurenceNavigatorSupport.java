// Stand-in for the IntelliJ IDEA host (not the real platform): occurrence navigation over the nodes of a JTree.
package com.intellij.ide;

import com.intellij.pom.Navigatable;
import com.intellij.util.ui.tree.TreeUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The occurrences are the nodes (in display order, i.e. depth first) for which createDescriptorForNode
 * gives a Navigatable. Next and previous are counted from the selected node and select the node they
 * go to; they do not wrap around.
 */
public abstract class OccurenceNavigatorSupport implements OccurenceNavigator {
    private final JTree tree;

    public OccurenceNavigatorSupport(JTree tree) {
        this.tree = tree;
    }

    protected abstract Navigatable createDescriptorForNode(DefaultMutableTreeNode node);

    public abstract String getNextOccurenceActionName();

    public abstract String getPreviousOccurenceActionName();

    public boolean hasNextOccurence() {
        return find(true) != null;
    }

    public boolean hasPreviousOccurence() {
        return find(false) != null;
    }

    public OccurenceInfo goNextOccurence() {
        return go(true);
    }

    public OccurenceInfo goPreviousOccurence() {
        return go(false);
    }

    private OccurenceInfo go(boolean forward) {
        Occurence occurence = find(forward);
        if (occurence == null) {
            return null;
        }
        TreeUtil.selectPath(tree, new TreePath(occurence.node.getPath()));
        return new OccurenceInfo(occurence.navigatable, occurence.number, occurence.count);
    }

    private Occurence find(boolean forward) {
        Object root = tree.getModel().getRoot();
        if (!(root instanceof DefaultMutableTreeNode)) {
            return null;
        }
        TreePath selection = tree.getLeadSelectionPath();
        Object selected = selection == null ? null : selection.getLastPathComponent();
        List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
        List<Navigatable> navigatables = new ArrayList<Navigatable>();
        int selectedIndex = -1;
        int selectedOccurences = 0;
        Enumeration<TreeNode> all = ((DefaultMutableTreeNode) root).preorderEnumeration();
        while (all.hasMoreElements()) {
            TreeNode node = all.nextElement();
            if (node == selected) {
                selectedIndex = nodes.size();
                selectedOccurences = nodes.size();
            }
            if (node instanceof DefaultMutableTreeNode) {
                Navigatable navigatable = createDescriptorForNode((DefaultMutableTreeNode) node);
                if (navigatable != null) {
                    nodes.add((DefaultMutableTreeNode) node);
                    navigatables.add(navigatable);
                }
            }
        }
        int index;
        if (forward) {
            if (selectedIndex < 0) {
                index = 0;
            } else {
                // the first occurrence after the selected node
                index = selectedOccurences < nodes.size() && nodes.get(selectedOccurences) == selected
                        ? selectedOccurences + 1 : selectedOccurences;
            }
        } else {
            index = selectedIndex < 0 ? nodes.size() - 1 : selectedOccurences - 1;
        }
        if (index < 0 || index >= nodes.size()) {
            return null;
        }
        return new Occurence(nodes.get(index), navigatables.get(index), index + 1, nodes.size());
    }

    private static class Occurence {
        final DefaultMutableTreeNode node;
        final Navigatable navigatable;
        final int number;
        final int count;

        Occurence(DefaultMutableTreeNode node, Navigatable navigatable, int number, int count) {
            this.node = node;
            this.navigatable = navigatable;
            this.number = number;
            this.count = count;
        }
    }
}
