package com.pellarex.qaplug.scanner;

import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base of every node in the results tree. Counts, the resolved state and include/exclude work on
 * the subtree: a branch passes them on to its children, the problem leaves keep the state.
 */
public abstract class AnalysisTreeNode extends DefaultMutableTreeNode {

    protected AnalysisTreeNode(Object userObject) {
        super(userObject);
    }

    /**
     * The icon shown before the node's text, or null for none.
     */
    public Icon getIcon(boolean expanded) {
        return null;
    }

    /**
     * Problems in the subtree.
     */
    public int getProblemCount() {
        int count = 0;
        for (Enumeration children = children(); children.hasMoreElements();) {
            count += ((AnalysisTreeNode) children.nextElement()).getProblemCount();
        }
        return count;
    }

    public boolean appearsBold() {
        return false;
    }

    /**
     * A branch is resolved when it has children and all of them are resolved.
     */
    public boolean isResolved() {
        if (getChildCount() == 0) {
            return false;
        }
        for (Enumeration children = children(); children.hasMoreElements();) {
            if (!((AnalysisTreeNode) children.nextElement()).isResolved()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Excludes the subtree: its problems count as resolved.
     */
    public void ignoreElement() {
        for (Enumeration children = children(); children.hasMoreElements();) {
            ((AnalysisTreeNode) children.nextElement()).ignoreElement();
        }
    }

    /**
     * Includes the subtree again.
     */
    public void amnesty() {
        for (Enumeration children = children(); children.hasMoreElements();) {
            ((AnalysisTreeNode) children.nextElement()).amnesty();
        }
    }

    public String toString() {
        Object userObject = getUserObject();
        return userObject == null ? "" : userObject.toString();
    }
}
