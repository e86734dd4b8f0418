package com.pellarex.qaplug.scanner;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.List;

/**
 * Runs analyses with a set of engines: a full one in the background, or one file on the fly.
 */
public interface ScannerManager {

    /**
     * Starts a background analysis of the scope; the results open in the "Analysis" tool window.
     * The action, when not null, is performed once the results are ready.
     */
    void performAnalysis(Project project, AnalysisScope scope, AnalysisProfile profile, List<ScannerEngine> engines, AnAction action);

    /**
     * Analyses one file at once and returns its problems, suppressed lines left out.
     */
    ProblemDescriptor[] performAnalysisOnTheFly(Project project, PsiFile psiFile, String filePath,
                                                AnalysisProfile profile, List<ScannerEngine> engines);
}
