// Stand-in for a Checkstyle engine plug-in of QAPlug (not the real one): runs Checkstyle over the files of an analysis.
package standin.checkstyle;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.pellarex.qaplug.scanner.AnalysisProfile;
import com.pellarex.qaplug.scanner.ExtendedProblemDescriptor;
import com.pellarex.qaplug.scanner.ModifiableModel;
import com.pellarex.qaplug.scanner.ScannerEngine;
import com.pellarex.qaplug.scanner.ScanningTask;
import com.puppycrawl.tools.checkstyle.Checker;
import com.puppycrawl.tools.checkstyle.DefaultConfiguration;
import com.puppycrawl.tools.checkstyle.api.AuditEvent;
import com.puppycrawl.tools.checkstyle.api.AuditListener;
import com.puppycrawl.tools.checkstyle.api.CheckstyleException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine behind the Checkstyle rules. initAnalysisTask notes the files and the profile;
 * performAnalysis runs one Checker, configured with the profile's enabled Checkstyle rules, over
 * them and turns each Checkstyle event into a problem at its line.
 */
public class CheckstyleEngine implements ScannerEngine {

    private static final Logger logger = Logger.getInstance(CheckstyleEngine.class.getName());

    private Project project;
    private AnalysisProfile profile;
    /** Absolute path Checkstyle reads -> the file the problems are reported in. */
    private final Map<String, PsiFile> files = new LinkedHashMap<String, PsiFile>();
    private final List<String> brokenCodingRules = new ArrayList<String>();

    public String getEngineName() {
        return CheckstyleRule.PROVIDER_NAME;
    }

    /**
     * Takes the .java files of the scope; one effort unit per file.
     */
    public int initAnalysisTask(final Project project, final AnalysisScope scope, AnalysisProfile profile) {
        this.project = project;
        this.profile = profile;
        files.clear();
        ApplicationManager.getApplication().runReadAction(new Runnable() {
            public void run() {
                PsiManager psiManager = PsiManager.getInstance(project);
                for (VirtualFile virtualFile : scope.getFiles()) {
                    if (!virtualFile.isDirectory() && virtualFile.getName().endsWith(".java")) {
                        PsiFile psiFile = psiManager.findFile(virtualFile);
                        if (psiFile != null) {
                            files.put(new File(virtualFile.getPath()).getAbsolutePath(), psiFile);
                        }
                    }
                }
            }
        });
        return files.size();
    }

    public void initAnalysisTask(Project project, PsiFile psiFile, String filePath, AnalysisProfile profile) {
        this.project = project;
        this.profile = profile;
        files.clear();
        files.put(new File(filePath).getAbsolutePath(), psiFile);
    }

    public Map<PsiFile, List<ExtendedProblemDescriptor>> performAnalysis(ScanningTask task,
                                                                         final Map<String, ProblemHighlightType> severityMapping) {
        final Map<PsiFile, List<ExtendedProblemDescriptor>> results = new HashMap<PsiFile, List<ExtendedProblemDescriptor>>();
        brokenCodingRules.clear();
        if (files.isEmpty() || severityMapping == null || profile == null) {
            return results;
        }
        CheckstyleComponent component = CheckstyleComponent.getInstance(project);
        ClassLoader moduleClassLoader = component != null ? component.getModuleClassLoader() : Checker.class.getClassLoader();

        DefaultConfiguration root = new DefaultConfiguration(CheckstyleRule.CHECKER);
        DefaultConfiguration treeWalker = new DefaultConfiguration(CheckstyleRule.TREE_WALKER);
        for (CheckstyleRule rule : CheckstyleRulesProvider.getRules(profile)) {
            if (!severityMapping.containsKey(rule.getSourceChecker())) {
                continue;
            }
            DefaultConfiguration module = rule.toConfiguration();
            String error = checkConfiguration(module, rule.getParentModuleName(), moduleClassLoader);
            if (error != null) {
                brokenCodingRules.add(rule.getDisplayName() + ": " + error);
                continue;
            }
            if (CheckstyleRule.CHECKER.equals(rule.getParentModuleName())) {
                root.addChild(module);
            } else {
                treeWalker.addChild(module);
            }
        }
        root.addChild(treeWalker);

        Checker checker = new Checker();
        checker.setModuleClassLoader(moduleClassLoader);
        // a file Checkstyle cannot parse (e.g. unsaved text with errors) is skipped, not fatal
        checker.setHaltOnException(false);
        final List<AuditEvent> events = new ArrayList<AuditEvent>();
        try {
            checker.setCharset("UTF-8");
            checker.configure(root);
            checker.addListener(new AuditListener() {
                public void auditStarted(AuditEvent event) {
                }

                public void auditFinished(AuditEvent event) {
                }

                public void fileStarted(AuditEvent event) {
                }

                public void fileFinished(AuditEvent event) {
                }

                public void addError(AuditEvent event) {
                    events.add(event);
                }

                public void addException(AuditEvent event, Throwable throwable) {
                    logger.info("Checkstyle could not check " + event.getFileName() + ": " + throwable.getMessage());
                }
            });
            for (Map.Entry<String, PsiFile> entry : files.entrySet()) {
                if (task != null) {
                    task.progressSubText("Checkstyle: " + entry.getValue().getName());
                }
                checker.process(Collections.singletonList(new File(entry.getKey())));
            }
        } catch (CheckstyleException e) {
            logger.warn("Checkstyle failed: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            logger.warn(e);
        } finally {
            checker.destroy();
        }

        ApplicationManager.getApplication().runReadAction(new Runnable() {
            public void run() {
                for (AuditEvent event : events) {
                    PsiFile psiFile = files.get(new File(event.getFileName()).getAbsolutePath());
                    ProblemHighlightType highlightType = severityMapping.get(event.getSourceName());
                    if (psiFile == null || highlightType == null) {
                        continue;
                    }
                    List<ExtendedProblemDescriptor> problems = results.get(psiFile);
                    if (problems == null) {
                        problems = new ArrayList<ExtendedProblemDescriptor>();
                        results.put(psiFile, problems);
                    }
                    ProblemDescriptor descriptor = InspectionManager.getInstance(project).createProblemDescriptor(
                            elementAtLine(psiFile, event.getLine()), event.getMessage() + " #loc", new LocalQuickFix[0], highlightType); // #loc: the link to the line
                    problems.add(new ExtendedProblemDescriptor(descriptor, getEngineName(), event.getSourceName()));
                }
            }
        });
        return results;
    }

    /**
     * Configures and starts a Checker with the one module alone; the reason Checkstyle rejects it,
     * or null.
     */
    private static String checkConfiguration(DefaultConfiguration module, String parentName, ClassLoader moduleClassLoader) {
        DefaultConfiguration root = new DefaultConfiguration(CheckstyleRule.CHECKER);
        if (CheckstyleRule.CHECKER.equals(parentName)) {
            root.addChild(module);
        } else {
            DefaultConfiguration treeWalker = new DefaultConfiguration(CheckstyleRule.TREE_WALKER);
            treeWalker.addChild(module);
            root.addChild(treeWalker);
        }
        Checker checker = new Checker();
        checker.setModuleClassLoader(moduleClassLoader);
        try {
            checker.configure(root);
            // some params (e.g. a regexp) are only used when processing begins
            checker.process(Collections.<File>emptyList());
            return null;
        } catch (CheckstyleException | RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            return cause.getMessage();
        } finally {
            checker.destroy();
        }
    }

    /**
     * The element at the first non-blank character of the 1-based line (the file for line 0 or
     * past the end).
     */
    private static PsiElement elementAtLine(PsiFile psiFile, int line) {
        String text = psiFile.getText();
        int offset = 0;
        for (int current = 1; current < line && offset < text.length(); offset++) {
            char c = text.charAt(offset);
            if (c == '\n' || (c == '\r' && (offset + 1 >= text.length() || text.charAt(offset + 1) != '\n'))) {
                current++;
            }
        }
        while (offset < text.length() && (text.charAt(offset) == ' ' || text.charAt(offset) == '\t')) {
            offset++;
        }
        PsiElement element = line > 0 ? psiFile.findElementAt(offset) : null;
        return element != null ? element : psiFile;
    }

    public Collection<String> getBrokenCodingRules(ModifiableModel profile) {
        return new ArrayList<String>(brokenCodingRules);
    }

    public Configurable getConfigurable(Project project) {
        CheckstyleComponent component = CheckstyleComponent.getInstance(project);
        return component != null ? new CheckstyleConfigurable(component) : null;
    }
}
