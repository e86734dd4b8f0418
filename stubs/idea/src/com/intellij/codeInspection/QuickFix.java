// Stand-in for the IntelliJ IDEA host (not the real platform): a fix offered for a problem.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface QuickFix<D extends CommonProblemDescriptor> {

    /** The text shown for the fix. */
    String getName();

    void applyFix(Project project, D descriptor);
}
