/*
 * Starts code analysis through the scanner engines, either as a full run over a scope or
 * synchronously for one file. performAnalysis validates its input, claims the static inProgress
 * flag under the class lock, lets every engine initialise and report its effort, then hands the
 * run to a ScanningTask, which clears the flag when it ends, fails or is cancelled.
 * performAnalysisOnTheFly only reads the flag, so it yields no problems while a full run holds it.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;
import com.pellarex.qaplug.inspection.QAPlugInspection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

/**
 * Every instance shares the static flag, and the class object is the lock that guards it.
 */
public class ScannerManagerImpl implements ScannerManager {

    // only one analysis may run at a time
    private static boolean inProgress = false;

    public static ScannerManager getInstance() {
        return new ScannerManagerImpl();
    }

    /**
     * Each rejection shows a non-modal error queued with invokeLater and returns before the flag
     * is touched; the restart prompt alone lets the run go on.
     */
    public void performAnalysis(Project project, AnalysisScope scope, AnalysisProfile profile, List<ScannerEngine> engines, AnAction action) {
        if (scope == null) {
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                public void run() {
                    Messages.showErrorDialog("Selected scope cannot be null", "Analysis error");
                }
            }, ModalityState.NON_MODAL);
            return;
        }

        // check if rules didn't change during previous session
        UserRulesLoader userRulesLoader = new UserRulesLoader();
        if (userRulesLoader.needRestart(project)) {
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                public void run() {
                    int choice = Messages.showDialog("Restart IDEA to refresh custom rules", "User Rules Were Changed",
                            new String[]{"Restart now", "Later"}, 0, Messages.getQuestionIcon());
                    // Index 0 is "Restart now"; any other choice leaves the IDE running and does
                    // not stop the analysis.
                    if (choice == 0) {
                        ApplicationManagerEx.getApplicationEx().restart(true);
                    }
                }
            }, ModalityState.NON_MODAL);
        }

        if (!profile.isExecutable()) {
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                public void run() {
                    Messages.showErrorDialog("Selected profile has no coding rules enabled", "Analysis error");
                }
            }, ModalityState.NON_MODAL);
            return;
        }

        // Test and set share one lock, so two callers arriving together cannot both see false;
        // from here the flag stays set until ScanningTask releases it.
        synchronized (ScannerManagerImpl.class) {
            if (inProgress) {
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    public void run() {
                        Messages.showErrorDialog("Only one analysis can be run at the same time", "Analysis error");
                    }
                }, ModalityState.NON_MODAL);
                return;
            } else {
                inProgress = true;
            }
        }

        profile.clearProblemElements();

        AnalysisInfo analysisInfo = new AnalysisInfo(project, scope, profile);
        analysisInfo.start();
        analysisInfo.startInit();

        // Total effort is the sum of the engines' initAnalysisTask results; engines returning 10
        // and 5 give 15, the denominator of ScanningTask's progress fraction.
        int effort = 0;
        for (ScannerEngine engine : engines) {
            effort += engine.initAnalysisTask(project, scope, profile);
        }

        ProgressManager.getInstance().run(new ScanningTask(project, scope, profile, engines, effort, analysisInfo, action));
    }

    public ProblemDescriptor[] performAnalysisOnTheFly(final Project project, final PsiFile psiFile, final String filePath,
                                                        final AnalysisProfile profile, final List<ScannerEngine> engines) {
        // The flag is read but never set here, so on-the-fly checks may overlap each other yet
        // return empty while a full analysis runs.
        synchronized (ScannerManagerImpl.class) {
            if (inProgress) {
                return QAPlugInspection.EMPTY_PROBLEM_DESCRIPTOR;
            }
        }
        if (psiFile == null || filePath == null) {
            return QAPlugInspection.EMPTY_PROBLEM_DESCRIPTOR;
        }
        if (!profile.isExecutable()) {
            return QAPlugInspection.EMPTY_PROBLEM_DESCRIPTOR;
        }

        profile.clearProblemElements();

        for (ScannerEngine engine : engines) {
            engine.initAnalysisTask(project, psiFile, filePath, profile);
        }

        // The set holds provider names with at least one enabled rule, and the map goes from
        // provider name to source checker to highlight type; an enabled rule of provider P,
        // checker C at ERROR yields P -> {C -> GENERIC_ERROR}.
        Set<String> enabledEngines = new HashSet<String>();
        Map<String, Map<String, ProblemHighlightType>> severityMapping = new HashMap<String, Map<String, ProblemHighlightType>>();

        // Built-in and user rules are merged; a later entry with the same provider and checker
        // overwrites the earlier type.
        for (AnalysisProfileEntry entry : (AnalysisProfileEntry[]) ArrayUtils.addAll(profile.getCodingRules(), profile.getUserCodingRules())) {
            HighlightDisplayKey displayKey = HighlightDisplayKey.find(entry.getShortName());
            if (profile.isCodingRuleEnabled(displayKey)) {
                enabledEngines.add(entry.getProviderName());
                Map<String, ProblemHighlightType> engineSeverityMapping = severityMapping.get(entry.getProviderName());
                if (engineSeverityMapping == null) {
                    engineSeverityMapping = new HashMap<String, ProblemHighlightType>();
                    severityMapping.put(entry.getProviderName(), engineSeverityMapping);
                }
                engineSeverityMapping.put(entry.getSourceChecker(), displayLevelToHighlightType(profile.getErrorLevel(displayKey)));
            }
        }

        final List<ProblemDescriptor> results = new ArrayList<ProblemDescriptor>();

        Map<PsiFile, List<Integer>> suppressionMap = new HashMap<PsiFile, List<Integer>>();
        try {
            for (ScannerEngine engine : engines) {
                // Skipping engines without enabled rules also means the severity lookup below
                // never returns null.
                if (!enabledEngines.contains(engine.getEngineName())) {
                    continue;
                }
                Map<PsiFile, List<ExtendedProblemDescriptor>> singleResults =
                        engine.performAnalysis(null, severityMapping.get(engine.getEngineName()));
                for (Map.Entry<PsiFile, List<ExtendedProblemDescriptor>> entry : singleResults.entrySet()) {
                    List<Integer> suppressions = suppressionMap.get(entry.getKey());
                    if (suppressions == null) {
                        // Computed once per file and reused when several engines report on the
                        // same file.
                        suppressions = ScanningTask.generateSuppressions(project, entry.getKey());
                        suppressionMap.put(entry.getKey(), suppressions);

                    }

                    for (ExtendedProblemDescriptor exDescriptor : entry.getValue()) {
                        ProblemDescriptor result = exDescriptor.getDelegate();
                        // The wrapped descriptor is kept unless its line number is in the file's
                        // suppression list.
                        if (!suppressions.contains(result.getLineNumber())) {
                            results.add(result);
                        }
                    }

                }
            }
        } catch (ProcessCanceledException x) { //inspection task was cancelled by IDEA, return empty result
            // Cancellation inside an engine discards everything gathered so far instead of
            // returning a partial list.
            return new ProblemDescriptor[0];
        }

        return results.toArray(new ProblemDescriptor[results.size()]);
    }

    /**
     * ERROR maps to GENERIC_ERROR, INFO to INFO, and every other level, null included, to
     * GENERIC_ERROR_OR_WARNING.
     */
    public static ProblemHighlightType displayLevelToHighlightType(HighlightDisplayLevel errorLevel) {
        if (HighlightDisplayLevel.ERROR.equals(errorLevel)) {
            return ProblemHighlightType.GENERIC_ERROR;
        } else if (HighlightDisplayLevel.INFO.equals(errorLevel)) {
            return ProblemHighlightType.INFO;
        } else {
            return ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
        }
    }

    /**
     * Static synchronized locks ScannerManagerImpl.class, the same monitor as the blocks above, so
     * the next check sees the reset.
     */
    public static synchronized void setInProgressState(boolean inProgress) {
        ScannerManagerImpl.inProgress = inProgress;
    }

}
