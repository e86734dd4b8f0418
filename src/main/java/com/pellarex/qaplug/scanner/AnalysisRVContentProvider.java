package com.pellarex.qaplug.scanner;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.pellarex.qaplug.scanner.reference.RefElementImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

/**
 * Content of one results view. On creation it hands each problem of the analysis to the profile
 * rule that reported it, at the result element of its file; the view then asks it for each rule's
 * subtree. It also keeps which problems the user excluded (resolved), so that survives rebuilds.
 */
public class AnalysisRVContentProvider {

    private final Project project;
    private final ModifiableModel profile;
    private final Set<CommonProblemDescriptor> ignored = new HashSet<CommonProblemDescriptor>();

    public AnalysisRVContentProvider(Project project, ModifiableModel profile, AnalysisScope scope,
                                     Map<PsiFile, List<ExtendedProblemDescriptor>> results) {
        this.project = project;
        this.profile = profile;
        distribute(results);
    }

    /**
     * Each problem goes to the enabled rule with its engine and source checker. When several
     * match, the last one wins (user rules come after the built-in ones).
     */
    private void distribute(Map<PsiFile, List<ExtendedProblemDescriptor>> results) {
        AnalysisProfileEntry[] tools = (AnalysisProfileEntry[]) ArrayUtils.addAll(profile.getCodingRules(), profile.getUserCodingRules());
        List<AnalysisProfileEntry> enabled = new ArrayList<AnalysisProfileEntry>();
        for (AnalysisProfileEntry tool : tools) {
            if (profile.isCodingRuleEnabled(HighlightDisplayKey.find(tool.getShortName()))) {
                enabled.add(tool);
            }
        }
        for (Map.Entry<PsiFile, List<ExtendedProblemDescriptor>> entry : results.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            RefElementImpl refElement = new RefElementImpl(project, entry.getKey());
            for (ExtendedProblemDescriptor problem : entry.getValue()) {
                AnalysisProfileEntry owner = null;
                for (AnalysisProfileEntry tool : enabled) {
                    if (tool.reports(problem)) {
                        owner = tool;
                    }
                }
                if (owner != null) {
                    owner.addProblemElement(refElement, problem);
                }
            }
        }
    }

    /**
     * Whether the rule has problems to show: any at all, or, while resolved items are filtered
     * out, any the user has not excluded.
     */
    public boolean checkReportedProblems(AnalysisProfileEntry tool) {
        boolean filter = AnalysisUIOptions.getInstance(project).FILTER_RESOLVED_ITEMS;
        for (CommonProblemDescriptor[] descriptors : tool.getProblemElements().values()) {
            for (CommonProblemDescriptor descriptor : descriptors) {
                if (!filter || !isIgnored(descriptor)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills the rule's node with a node per element (file) and below it one per problem, and adds
     * it under parentNode when it got any. With showStructure the files are grouped by module and
     * then by package (or by folder, for files outside the source roots). Excluded problems are
     * left out while resolved items are filtered.
     */
    public void appendToolNodeContent(AnalysisNode toolNode, AnalysisTreeNode parentNode, boolean showStructure,
                                      Map<RefEntity, CommonProblemDescriptor[]> problems) {
        boolean filter = AnalysisUIOptions.getInstance(project).FILTER_RESOLVED_ITEMS;
        Map<Module, AnalysisModuleNode> moduleNodes = new HashMap<Module, AnalysisModuleNode>();
        Map<AnalysisTreeNode, Map<String, AnalysisPackageNode>> packageNodes = new HashMap<AnalysisTreeNode, Map<String, AnalysisPackageNode>>();

        for (Map.Entry<RefEntity, CommonProblemDescriptor[]> entry : problems.entrySet()) {
            RefEntity refEntity = entry.getKey();
            RefElementNode elementNode = new RefElementNode(refEntity);
            for (CommonProblemDescriptor descriptor : entry.getValue()) {
                if (!filter || !isIgnored(descriptor)) {
                    elementNode.add(new ProblemDescriptionNode(refEntity, descriptor, this));
                }
            }
            if (elementNode.getChildCount() == 0) {
                continue;
            }
            AnalysisTreeNode parent = toolNode;
            if (showStructure) {
                parent = structureNode(toolNode, refEntity, moduleNodes, packageNodes);
            }
            parent.add(elementNode);
        }
        if (toolNode.getChildCount() > 0) {
            parentNode.add(toolNode);
        }
    }

    private AnalysisTreeNode structureNode(AnalysisNode toolNode, RefEntity refEntity, Map<Module, AnalysisModuleNode> moduleNodes,
                                           Map<AnalysisTreeNode, Map<String, AnalysisPackageNode>> packageNodes) {
        PsiElement element = refEntity instanceof RefElement ? ((RefElement) refEntity).getElement() : null;
        PsiFile file = element == null ? null : element.getContainingFile();
        VirtualFile vFile = file == null ? null : file.getVirtualFile();
        if (vFile == null) {
            return toolNode;
        }
        ProjectFileIndex fileIndex = ProjectRootManager.getInstance(project).getFileIndex();
        AnalysisTreeNode parent = toolNode;
        Module module = fileIndex.getModuleForFile(vFile);
        if (module != null) {
            AnalysisModuleNode moduleNode = moduleNodes.get(module);
            if (moduleNode == null) {
                moduleNode = new AnalysisModuleNode(module);
                moduleNodes.put(module, moduleNode);
                toolNode.add(moduleNode);
            }
            parent = moduleNode;
        }
        String packageName = packageName(fileIndex, vFile);
        Map<String, AnalysisPackageNode> nodes = packageNodes.get(parent);
        if (nodes == null) {
            nodes = new LinkedHashMap<String, AnalysisPackageNode>();
            packageNodes.put(parent, nodes);
        }
        AnalysisPackageNode packageNode = nodes.get(packageName);
        if (packageNode == null) {
            packageNode = new AnalysisPackageNode(packageName);
            nodes.put(packageName, packageNode);
            parent.add(packageNode);
        }
        return packageNode;
    }

    /**
     * The file's package, "<default>" for the default package, or for a file outside the source
     * roots its folder relative to the project folder.
     */
    private String packageName(ProjectFileIndex fileIndex, VirtualFile vFile) {
        VirtualFile dir = vFile.getParent();
        if (dir == null) {
            return "<default>";
        }
        String packageName = fileIndex.getPackageNameByDirectory(dir);
        if (packageName != null) {
            return packageName.length() == 0 ? "<default>" : packageName;
        }
        VirtualFile base = project.getBaseDir();
        String path = dir.getPath();
        if (base != null && path.startsWith(base.getPath())) {
            path = path.substring(base.getPath().length());
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
        }
        return path.length() == 0 ? "<default>" : path;
    }

    /**
     * The quick fixes for the selected elements of the rule, or null when there are none.
     */
    public QuickFixAction[] getQuickFixes(AnalysisProfileEntry tool, AnalysisTree tree) {
        return tool.getQuickFixes(tree.getSelectedElements());
    }

    public boolean isIgnored(CommonProblemDescriptor descriptor) {
        return ignored.contains(descriptor);
    }

    /** Excludes the problem: it counts as resolved. */
    public void ignore(CommonProblemDescriptor descriptor) {
        ignored.add(descriptor);
    }

    /** Includes an excluded problem again. */
    public void amnesty(CommonProblemDescriptor descriptor) {
        ignored.remove(descriptor);
    }
}
