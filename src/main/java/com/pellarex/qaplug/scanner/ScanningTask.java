/*
 * Runs a full analysis as a cancellable progress task, one engine after another, then shows the
 * merged results in the Analysis tool window. run builds the enabled-engine set and per-engine
 * severity map, passes this task to each engine for progress callbacks, merges each engine's
 * per-file problems inside a read action while dropping suppressed lines, and queues the results
 * view on the Swing thread. The static flag in ScannerManagerImpl is cleared on three routes: an
 * engine's RuntimeException, onCancel, and the end of the results-view runnable.
 * generateSuppressions and generateSuppressionLine turn configured suppression comments into line
 * numbers and also serve the on-the-fly path.
 */
package com.pellarex.qaplug.scanner;

import com.boxysystems.jgoogleanalytics.FocusPoint;
import com.boxysystems.jgoogleanalytics.JGoogleAnalyticsTracker;
import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.javadoc.PsiDocToken;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.pellarex.qaplug.SuppressionComment;
import com.pellarex.qaplug.SuppressionsComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanningTask extends Task.Backgroundable {

    private static final Logger logger = Logger.getInstance(ScanningTask.class.getName());

    private List<ScannerEngine> engines;
    private AnalysisScope scope;
    private ModifiableModel profile;

    /**
     * Progress is actualEffort / totalEffort; totalEffort comes from engine initialisation, while
     * actualEffort grows by one per finished engine, one per progressSubText call and by
     * increaseEffort amounts.
     */
    private double totalEffort, actualEffort;
    private ProgressIndicator progressIndicator;
    private AnalysisInfo analysisInfo;
    private AnAction endAction;
    private JGoogleAnalyticsTracker tracker = new JGoogleAnalyticsTracker("tracker.example", "<tracking-id>");

    public ScanningTask(@Nullable Project project, AnalysisScope scope, ModifiableModel profile,
                        List<ScannerEngine> engines, int effort, AnalysisInfo analysisInfo, AnAction action) {
        // Cancellable, and the background option declines to start in background, so progress is
        // shown in the foreground; processSentToBackground does nothing.
        super(project, "Code analysis...", true, new PerformInBackgroundOption() {
            public boolean shouldStartInBackground() {
                return false;
            }

            public void processSentToBackground() {
            }
        });
        this.engines = engines;
        this.scope = scope;
        this.profile = profile;
        totalEffort = effort;
        this.analysisInfo = analysisInfo;
        endAction = action;
    }

    @Override
    public void run(@NotNull ProgressIndicator progressIndicator) {
        this.progressIndicator = progressIndicator;

        progressMainText("Initialization...");
        Set<String> enabledEngines = new HashSet<String>();
        Map<String, Map<String, ProblemHighlightType>> severityMapping = new HashMap<String, Map<String, ProblemHighlightType>>();

        // Same mapping as the on-the-fly path: provider name to source checker to highlight type,
        // counting only enabled rules.
        for (AnalysisProfileEntry entry : (AnalysisProfileEntry[]) ArrayUtils.addAll(profile.getCodingRules(), profile.getUserCodingRules())) {
            HighlightDisplayKey displayKey = HighlightDisplayKey.find(entry.getShortName());
            if (profile.isCodingRuleEnabled(displayKey)) {
                enabledEngines.add(entry.getProviderName());
                Map<String, ProblemHighlightType> engineSeverityMapping = severityMapping.get(entry.getProviderName());
                if (engineSeverityMapping == null) {
                    engineSeverityMapping = new HashMap<String, ProblemHighlightType>();
                    severityMapping.put(entry.getProviderName(), engineSeverityMapping);
                }
                engineSeverityMapping.put(entry.getSourceChecker(),
                        ScannerManagerImpl.displayLevelToHighlightType(profile.getErrorLevel(displayKey)));
            }
        }

        // results accumulates across engines, so problems from several engines on one file end up
        // in one list; brokenCodingRules gathers messages from every engine.
        final Map<PsiFile, List<ExtendedProblemDescriptor>> results = new HashMap<PsiFile, List<ExtendedProblemDescriptor>>();
        Set<String> brokenCodingRules = new HashSet<String>();

        analysisInfo.endInit();

        // Kept for the whole run, so a file reported by several engines is searched for
        // suppression comments once.
        Map<PsiFile, List<Integer>> suppressionMap = new HashMap<PsiFile, List<Integer>>();

        FocusPoint focusPoint = new FocusPoint("Qaplug main module");
        tracker.trackAsynchronously(focusPoint);
        
        for (final ScannerEngine engine : engines) {
            // An engine with no enabled rule is skipped, and no effort is counted for it.
            if (!enabledEngines.contains(engine.getEngineName())) {
                continue;
            }
            analysisInfo.startScanning(engine.getEngineName());
            logger.debug(">>> Scanning using " + engine.getEngineName() + "...");
            progressMainText("Scanning using " + engine.getEngineName() + "...");
            // The engine gets this task so it can report progress through progressSubText and
            // increaseEffort. An engine's failure ends the run, and a new analysis may start.
            Map<PsiFile, List<ExtendedProblemDescriptor>> singleResults;
            try {
                singleResults = engine.performAnalysis(this, severityMapping.get(engine.getEngineName()));
            } catch (RuntimeException e) {
                ScannerManagerImpl.setInProgressState(false);
                throw e;
            }
            // A cancellation during the engine surfaces here, before its results are merged; the
            // task's onCancel then releases the flag.
            progressIndicator.checkCanceled();
            // Merging needs a read action because generateSuppressions reads file text and PSI
            // elements.
            ApplicationManager.getApplication().runReadAction(new Runnable() {
                public void run() {
                    parseResults(results, suppressionMap, engine, singleResults);
                }
            });

            logger.debug("<<< " + engine.getEngineName());
            analysisInfo.endScanning(engine.getEngineName());
            brokenCodingRules.addAll(engine.getBrokenCodingRules(profile));
            // One unit per finished engine, on top of whatever the engine reported through the
            // callbacks.
            actualEffort++;
        }

        analysisInfo.setBrokenCodingRules(brokenCodingRules);
        analysisInfo.startGathering();

        progressMainText("Gathering results...");
        // show the results view on the UI thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AnalysisRVContentProvider rvProvider = new AnalysisRVContentProvider(myProject, profile, scope, results);

                analysisInfo.end();

                if (endAction != null) {
                    endAction.actionPerformed(null);
                }
                AnalysisResultsView resultsView = new AnalysisResultsView(myProject, (AnalysisProfile) profile, scope, rvProvider, engines, analysisInfo);
                ContentManager contentManager = AnalysisManager.getInstance(myProject).getContentManager();
                Content content = ContentFactory.SERVICE.getInstance().createContent(resultsView, "Analysis Results", false);
                content.setDisposer(resultsView);
                resultsView.setContent(content);
                contentManager.addContent(content);
                contentManager.setSelectedContent(content);
                ToolWindowManager.getInstance(myProject).getToolWindow("Analysis").activate(null);

                // Each broken rule becomes its own " * " line under the heading, so two rules give
                // two bullet lines.
                if (brokenCodingRules.size() > 0) {
                    StringBuilder dialogMsg = new StringBuilder(
                            "Some of the coding rules are improperly configured (and were ignored during analysis):\n");
                    for (String msg : brokenCodingRules) {
                        dialogMsg.append("\n * ");
                        dialogMsg.append(msg);
                    }
                    Messages.showWarningDialog(dialogMsg.toString(), "Invalid configuration");
                }

                // Released only after the view is added and any modal warning is closed, so a new
                // analysis cannot start before results are shown.
                ScannerManagerImpl.setInProgressState(false);
            }
        });
    }

    /**
     * For each reported file, gets or builds its suppression lines, appends the problems whose
     * line is not suppressed to that file's list in results, and logs every reported problem,
     * suppressed ones included. A file whose problems are all suppressed still gets an entry with
     * an empty list.
     */
    private void parseResults(Map<PsiFile, List<ExtendedProblemDescriptor>> results,
                              Map<PsiFile, List<Integer>> suppressionMap, ScannerEngine engine,
                              Map<PsiFile, List<ExtendedProblemDescriptor>> singleResults) {
        for (Map.Entry<PsiFile, List<ExtendedProblemDescriptor>> entry : singleResults.entrySet()) {
            List<Integer> suppressions = suppressionMap.get(entry.getKey());
            if (suppressions == null) {
                suppressions = generateSuppressions(myProject, entry.getKey());
                suppressionMap.put(entry.getKey(), suppressions);

            }
            List<ExtendedProblemDescriptor> problems = results.get(entry.getKey());
            if (problems == null) {
                problems = new ArrayList<ExtendedProblemDescriptor>();
            }
            for (ExtendedProblemDescriptor problem : entry.getValue()) {
                if (!suppressions.contains(problem.getLineNumber())) {
                    problems.add(problem);
                }
            }
            results.put(entry.getKey(), problems);

            for (ProblemDescriptor problem : entry.getValue()) {
                logger.debug(engine.getEngineName() + ">" + problem.getPsiElement().getContainingFile().getName() + ":" + problem.getLineNumber() + ": " + problem.getDescriptionTemplate());
            }
        }
    }

    /**
     * Returns the lines of psiFile covered by any configured suppression comment, in one list that
     * may repeat a line; with no comments configured it returns an empty list at once.
     */
    public static List<Integer> generateSuppressions(Project project, PsiFile psiFile) {
        List<Integer> suppressions = new ArrayList<Integer>();
        SuppressionsComponent suppression = SuppressionsComponent.getInstance(project);
        if (suppression.getSuppComments().isEmpty()) {
            return suppressions;
        }
        for (SuppressionComment suppressComment : suppression.getSuppComments()) {
            // cache total line lengths 
            List<Integer> lineLengthCache = new ArrayList<Integer>();
            // Rebuilt for each suppression comment and only extended as later matches need more of
            // the text.
            lineLengthCache.add(0);
            // \Q and \E quote the configured text, so characters such as '.' or '*' in it match
            // literally.
            Pattern p = Pattern.compile("\\Q" + suppressComment.getSuppComment() + "\\E");
            Matcher m = p.matcher(psiFile.getText());
            while (m.find()) {
                PsiElement element = psiFile.findElementAt(m.start());
                // Matches that start outside a comment or Javadoc token add nothing.
                if (element instanceof PsiComment) {
                    if (suppressComment.isSameLine()) {

                        // For a same-line comment, the number is one less than the line computed
                        // from the comment's end offset. Otherwise the computed line itself is
                        // used.
                        suppressions.add(generateSuppressionLine(psiFile.textToCharArray(), lineLengthCache, element.getTextRange().getEndOffset()) - 1);
                    } else {

                        suppressions.add(generateSuppressionLine(psiFile.textToCharArray(), lineLengthCache, element.getTextRange().getEndOffset()));
                    }
                } else if (element instanceof PsiDocToken) {

                    // A match inside a Javadoc climbs to the enclosing doc comment, whose last
                    // child's end offset gives the line, so the whole block counts as ending
                    // there.
                    while (!"PsiDocComment".equals(element.toString())) {
                        element = element.getParent();
                    }
                    int offset = element.getLastChild().getTextRange().getEndOffset();




                    suppressions.add(generateSuppressionLine(psiFile.textToCharArray(), lineLengthCache, offset));
                }
            }
        }
        return suppressions;
    }

    /**
     * lineLengthCache holds the start offsets of lines found so far, beginning with 0. An offset
     * at or before the last known start is answered from the cache: the walk goes back to the last
     * start not above offset and returns its index plus one, so with cache [0, 3] offset 2 gives
     * 1. Otherwise the text is scanned on from the last known start, appending each new line
     * start.
     */
    public static Integer generateSuppressionLine(char[] text, List<Integer> lineLengthCache, int offset) {
        if (offset <= lineLengthCache.get(lineLengthCache.size() - 1)) {
            int id, last = lineLengthCache.size() - 1;
            for (id = last; lineLengthCache.get(id) > offset; id--) ;
            return id + 1;
        }
        // NOTE: assuming that lineLengthCache is populated incrementally
        // starting from the last processed offset
        // setting it to 0 initially is taken care of
        int offsetLength = lineLengthCache.get(lineLengthCache.size() - 1);
        // lineCount starts at the cache size, rises by one per newline passed and once more when
        // the scan reaches offset; for text "ab\ncd", cache [0] and offset 4, the newline adds
        // start 3 and the scan stops at 'c' returning 3. If the text ends first, the last
        // increment is skipped.
        int lineCount = lineLengthCache.size();
        for (int i = offsetLength; i < text.length; i++) {
            char c = text[i];
            char cNext = i + 1 < text.length ? text[i + 1] : 0;
            if (c == '\n' || (c == '\r' && cNext == '\n')) {
                lineCount++;
                offsetLength++;
                lineLengthCache.add(offsetLength);
            } else {
                offsetLength++;
            }
            if (offsetLength >= offset) {
                lineCount++;
                break;
            }
        }
        return lineCount;
    }

    /**
     * Sets the main text, clears the sub text and updates the fraction, clamped to 0.01..1.0:
     * actualEffort 3 of totalEffort 12 shows 0.25, and 0 of 12 still shows 0.01. checkCanceled
     * makes each update a cancellation point.
     */
    private void progressMainText(String text) {
        progressIndicator.checkCanceled();
        progressIndicator.setText(text);
        progressIndicator.setText2(null);
        double effort = actualEffort / totalEffort;
        if (effort < 0.01) {
            effort = 0.01;
        } else if (effort > 1.0) {
            effort = 1.0;
        }
        progressIndicator.setFraction(effort);
    }

    /**
     * Needed because every cancellation point in run comes before the results runnable is queued,
     * so that runnable never releases the flag.
     */
    public void onCancel() {
        ScannerManagerImpl.setInProgressState(false);
    }

    /**
     * Updates the sub text and fraction without counting effort, so the bar moves only if effort
     * was added elsewhere.
     */
    public void progressSubTextEffortlessly(String text) {
        progressIndicator.checkCanceled();
        progressIndicator.setText2(text);
        double effort = actualEffort / totalEffort;
        if (effort < 0.01) {
            effort = 0.01;
        } else if (effort > 1.0) {
            effort = 1.0;
        }
        progressIndicator.setFraction(effort);
    }

    /**
     * Counts one unit before showing the text, so each call advances the bar by 1 / totalEffort.
     */
    public void progressSubText(String text) {
        progressIndicator.checkCanceled();
        actualEffort++;
        progressSubTextEffortlessly(text);
    }

    /**
     * Adds effort without refreshing the indicator; the new fraction shows on the next text
     * update.
     */
    public void increaseEffort(int effort) {
        progressIndicator.checkCanceled();
        actualEffort += effort;
    }

    /**
     * Unlike the other callbacks this is not a cancellation point.
     */
    public void progressIndeterminate(boolean indeterminate) {
        progressIndicator.setIndeterminate(indeterminate);
    }

}
