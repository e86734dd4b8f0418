/*
 * Tree node whose user object is an AnalysisProfileEntry. It shows the rule's display name and
 * problem icon, and counts problems by adding up the counts of its child nodes.
 */
package com.pellarex.qaplug.scanner;

import java.util.Enumeration;

import javax.swing.Icon;

public class AnalysisNode extends AnalysisTreeNode {

    public AnalysisNode(AnalysisProfileEntry rule) {
        super(rule);
    }

    @Override
    public String toString() {
        return getTool().getDisplayName();
    }

    public AnalysisProfileEntry getTool() {
        return (AnalysisProfileEntry) getUserObject();
    }

    @Override
    public Icon getIcon(boolean expanded) {
        return getTool().getProblemIcon();
    }

    @Override
    public int getProblemCount() {
        int problemCount = 0;
        for (Enumeration children = children(); children.hasMoreElements();) {
            final AnalysisTreeNode child = (AnalysisTreeNode) children.nextElement();
            // Children that are AnalysisNode instances are skipped. For example, children counting
            // 3 and 2 plus one AnalysisNode child give 5.
            if (!(child instanceof AnalysisNode)) {
                problemCount += child.getProblemCount();
            }
        }
        return problemCount;
    }
}
