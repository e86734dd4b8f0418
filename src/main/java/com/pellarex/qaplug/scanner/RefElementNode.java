package com.pellarex.qaplug.scanner;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.reference.RefEntity;

import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The node of an element (a file) with problems; its problems are ProblemDescriptionNode children.
 */
public class RefElementNode extends AnalysisTreeNode {

    public RefElementNode(RefEntity element) {
        super(element);
    }

    public RefEntity getElement() {
        return (RefEntity) getUserObject();
    }

    /**
     * True when problem nodes hang below this one.
     */
    public boolean hasDescriptorsUnder() {
        for (Enumeration children = children(); children.hasMoreElements();) {
            if (children.nextElement() instanceof ProblemDescriptionNode) {
                return true;
            }
        }
        return false;
    }

    /**
     * The element's only problem when exactly one problem node hangs below it, otherwise null
     * (the node then stands for the element as a whole).
     */
    public CommonProblemDescriptor getProblem() {
        ProblemDescriptionNode single = null;
        for (Enumeration children = children(); children.hasMoreElements();) {
            Object child = children.nextElement();
            if (child instanceof ProblemDescriptionNode) {
                if (single != null) {
                    return null;
                }
                single = (ProblemDescriptionNode) child;
            }
        }
        return single == null ? null : single.getDescriptor();
    }

    @Override
    public Icon getIcon(boolean expanded) {
        return UIManager.getIcon("FileView.fileIcon");
    }

    @Override
    public String toString() {
        RefEntity element = getElement();
        return element == null ? "" : element.getName();
    }
}
