/*
 * Branch node that holds one severity level as its user object and takes its icon and text from
 * that level, drawn bold. AnalysisTree's comparator orders sibling groups of this kind by the
 * level's severity, not by their text.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/**
 * Groups the rule nodes of one severity level.
 */
public class AnalysisSeverityGroupNode extends AnalysisTreeNode {

    public AnalysisSeverityGroupNode(Project project, HighlightDisplayLevel level) {
        super(level);
    }

    public HighlightDisplayLevel getSeverityLevel() {
        return (HighlightDisplayLevel) getUserObject();
    }

    @Override
    public Icon getIcon(boolean expanded) {
        return getSeverityLevel().getIcon();
    }

    @Override
    public String toString() {
        return getSeverityLevel().toString();
    }

    @Override
    public boolean appearsBold() {
        return true;
    }
}
