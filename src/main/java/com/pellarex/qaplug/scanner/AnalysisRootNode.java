/*
 * Root node of the results tree: its user object is the project and its text is the project's
 * name. It also carries the analysis summary handed in when it is built, and it is always drawn
 * bold.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.openapi.project.Project;

/**
 * Root of the results tree. Selecting it shows the analysis summary.
 */
public class AnalysisRootNode extends AnalysisTreeNode {

    private final AnalysisInfo analysisInfo;

    public AnalysisRootNode(Project project, AnalysisInfo analysisInfo) {
        super(project);
        this.analysisInfo = analysisInfo;
    }

    public AnalysisInfo getAnalysisInfo() {
        return analysisInfo;
    }

    @Override
    public String toString() {
        return ((Project) getUserObject()).getName();
    }

    @Override
    public boolean appearsBold() {
        return true;
    }
}
