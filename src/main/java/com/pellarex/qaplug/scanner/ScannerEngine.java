package com.pellarex.qaplug.scanner;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * An analysis engine contributed by another plug-in through the extension point. An analysis first
 * calls one of the initAnalysisTask methods (a whole scope, or one file on the fly), then
 * performAnalysis, then getBrokenCodingRules. The engine's name must equal the provider name of
 * its rules (AnalysisProfileEntry.getProviderName), because rules are matched to engines by it.
 */
public interface ScannerEngine {
    ExtensionPointName<ScannerEngine> EP_NAME = ExtensionPointName.create("com.pellarex.qaplug.scanner.ScannerEngine");

    /**
     * Name of the engine, equal to the provider name of its rules.
     */
    String getEngineName();

    /**
     * Prepares an analysis of the whole scope with the given profile.
     *
     * @return the number of effort units the engine will report through
     *         ScanningTask.progressSubText / increaseEffort (the progress bar's denominator)
     */
    int initAnalysisTask(Project project, AnalysisScope scope, AnalysisProfile profile);

    /**
     * Prepares an on-the-fly analysis of one file. filePath is where the file's text can be read,
     * which may be a temporary copy of unsaved editor text.
     */
    void initAnalysisTask(Project project, PsiFile psiFile, String filePath, AnalysisProfile profile);

    /**
     * Runs the prepared analysis.
     *
     * @param task            the running task to report progress to, or null on the fly
     * @param severityMapping source checker of each enabled rule of this engine -> highlight type
     *                        to report its problems with; rules not in it are not run
     * @return problems found, by file
     */
    Map<PsiFile, List<ExtendedProblemDescriptor>> performAnalysis(@Nullable ScanningTask task,
                                                                  Map<String, ProblemHighlightType> severityMapping);

    /**
     * Messages naming the rules of the profile that the last analysis had to skip because they
     * are configured wrongly; empty when there are none.
     */
    Collection<String> getBrokenCodingRules(ModifiableModel profile);

    /**
     * The engine's project settings page, or null when it has none.
     */
    @Nullable
    Configurable getConfigurable(Project project);
}
