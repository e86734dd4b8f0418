// Stand-in for the IntelliJ IDEA host (not the real platform): makes problem descriptors and runs the registered inspections.
package com.intellij.codeInspection;

import com.intellij.codeInspection.ex.ProblemDescriptorImpl;
import com.intellij.idea.Host;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One per project. The inspection tools are made once from Host.getInspectionClasses() and told
 * projectOpened; inspect(file) runs those enabled by default, as the editor does on the fly.
 */
public class InspectionManager {

    private static final Logger logger = Logger.getInstance(InspectionManager.class.getName());
    private static final Map<Project, InspectionManager> INSTANCES = new WeakHashMap<Project, InspectionManager>();

    private final Project project;
    private List<LocalInspectionTool> tools;

    private InspectionManager(Project project) {
        this.project = project;
    }

    public static InspectionManager getInstance(Project project) {
        synchronized (INSTANCES) {
            InspectionManager manager = INSTANCES.get(project);
            if (manager == null) {
                manager = new InspectionManager(project);
                INSTANCES.put(project, manager);
            }
            return manager;
        }
    }

    public ProblemDescriptor createProblemDescriptor(PsiElement psiElement, String descriptionTemplate,
                                                     LocalQuickFix[] fixes, ProblemHighlightType highlightType) {
        return createProblemDescriptor(psiElement, descriptionTemplate, fixes, highlightType, false);
    }

    public ProblemDescriptor createProblemDescriptor(PsiElement psiElement, String descriptionTemplate,
                                                     LocalQuickFix[] fixes, ProblemHighlightType highlightType, boolean onTheFly) {
        return new ProblemDescriptorImpl(psiElement, psiElement, descriptionTemplate, fixes, highlightType, onTheFly);
    }

    /** The project's inspection tools, made on first use. */
    public synchronized List<LocalInspectionTool> getLocalInspectionTools() {
        if (tools == null) {
            tools = new ArrayList<LocalInspectionTool>();
            for (Class toolClass : Host.getInspectionClasses()) {
                try {
                    LocalInspectionTool tool = (LocalInspectionTool) toolClass.getDeclaredConstructor().newInstance();
                    tool.projectOpened(project);
                    tools.add(tool);
                } catch (Exception e) {
                    logger.error("Cannot create inspection " + toolClass.getName(), e);
                }
            }
        }
        return tools;
    }

    /**
     * Runs each tool enabled by default on the file, on the fly, and returns all their problems
     * (a failing tool is logged and skipped). One file at a time, as the tools share their engines.
     */
    public synchronized List<ProblemDescriptor> inspect(PsiFile file) {
        List<ProblemDescriptor> problems = new ArrayList<ProblemDescriptor>();
        for (LocalInspectionTool tool : getLocalInspectionTools()) {
            if (!tool.isEnabledByDefault()) {
                continue;
            }
            try {
                ProblemDescriptor[] found = tool.checkFile(file, this, true);
                if (found != null) {
                    problems.addAll(Arrays.asList(found));
                }
            } catch (RuntimeException e) {
                logger.error("Inspection " + tool.getShortName() + " failed on " + file.getName(), e);
            }
        }
        return problems;
    }
}
