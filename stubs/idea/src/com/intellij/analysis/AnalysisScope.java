// Stand-in for the IntelliJ IDEA host (not the real platform): the set of files an analysis covers, able to list its .java files.
package com.intellij.analysis;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packageDependencies.DependencyValidationManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.psi.search.scope.packageSet.PackageSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * A scope of one of the types below. getFiles() lists its .java files: test sources are left out
 * when include-test-source is off (a scope of one file always keeps its file). Folders named with
 * a leading '.' or "target" inside the project are skipped.
 */
public class AnalysisScope {

    public static final int PROJECT = 1;
    public static final int DIRECTORY = 2;
    public static final int FILE = 3;
    public static final int MODULE = 4;
    public static final int INVALID = 6;
    public static final int MODULES = 7;
    public static final int CUSTOM = 8;
    public static final int VIRTUAL_FILES = 9;

    private final Project project;
    private final int type;
    private Module[] modules;
    private PsiFile psiFile;
    private PsiDirectory psiDirectory;
    private Set<VirtualFile> virtualFiles;
    private NamedScope namedScope;
    private boolean includeTestSource = true;

    public AnalysisScope(Project project) {
        this.project = project;
        this.type = PROJECT;
    }

    public AnalysisScope(Module module) {
        this.project = module.getProject();
        this.type = MODULE;
        this.modules = new Module[]{module};
    }

    public AnalysisScope(Module[] modules) {
        this.project = modules.length > 0 ? modules[0].getProject() : null;
        this.type = modules.length > 0 ? MODULES : INVALID;
        this.modules = modules;
    }

    public AnalysisScope(PsiDirectory psiDirectory) {
        this.project = psiDirectory.getProject();
        this.type = DIRECTORY;
        this.psiDirectory = psiDirectory;
    }

    public AnalysisScope(PsiFile psiFile) {
        this.project = psiFile.getProject();
        this.type = FILE;
        this.psiFile = psiFile;
    }

    public AnalysisScope(Project project, Collection<VirtualFile> virtualFiles) {
        this.project = project;
        this.type = VIRTUAL_FILES;
        this.virtualFiles = new LinkedHashSet<VirtualFile>(virtualFiles);
    }

    /** The files of the project that the named scope holds; a null scope makes an INVALID scope. */
    public AnalysisScope(NamedScope namedScope, Project project) {
        this.project = project;
        this.type = namedScope != null ? CUSTOM : INVALID;
        this.namedScope = namedScope;
    }

    public int getScopeType() {
        return type;
    }

    public void setIncludeTestSource(boolean includeTestSource) {
        this.includeTestSource = includeTestSource;
    }

    public boolean isValid() {
        if (project == null || project.isDisposed()) {
            return false;
        }
        switch (type) {
            case FILE:
                return psiFile.isValid();
            case DIRECTORY:
                return psiDirectory.isValid();
            case INVALID:
                return false;
            default:
                return true;
        }
    }

    /** The .java files of the scope, sorted by path. */
    public List<VirtualFile> getFiles() {
        List<VirtualFile> result = new ArrayList<VirtualFile>();
        ProjectFileIndex index = fileIndex();
        for (VirtualFile file : getAllFiles()) {
            if (type == FILE || includeTestSource || index == null || !index.isInTestSourceContent(file)) {
                result.add(file);
            }
        }
        return result;
    }

    /** Whether the scope holds test sources (isTest) or other sources (!isTest), whatever include-test-source says. */
    public boolean containsSources(boolean isTest) {
        ProjectFileIndex index = fileIndex();
        for (VirtualFile file : getAllFiles()) {
            boolean test = index != null && index.isInTestSourceContent(file);
            if (test == isTest) {
                return true;
            }
        }
        return false;
    }

    private ProjectFileIndex fileIndex() {
        return project == null ? null : ProjectRootManager.getInstance(project).getFileIndex();
    }

    /** All .java files of the scope, tests included. */
    private List<VirtualFile> getAllFiles() {
        TreeMap<String, VirtualFile> files = new TreeMap<String, VirtualFile>();
        switch (type) {
            case PROJECT:
                for (Module module : com.intellij.openapi.module.ModuleManager.getInstance(project).getModules()) {
                    addModule(module, files);
                }
                break;
            case MODULE:
            case MODULES:
                for (Module module : modules) {
                    addModule(module, files);
                }
                break;
            case DIRECTORY:
                collect(psiDirectory.getVirtualFile(), files);
                break;
            case FILE:
                collect(psiFile.getVirtualFile(), files);
                break;
            case VIRTUAL_FILES:
                for (VirtualFile file : virtualFiles) {
                    collect(file, files);
                }
                break;
            case CUSTOM:
                collectCustom(files);
                break;
            default:
                break;
        }
        return new ArrayList<VirtualFile>(files.values());
    }

    private void addModule(Module module, TreeMap<String, VirtualFile> files) {
        if (module instanceof ModuleImpl) {
            for (VirtualFile root : ((ModuleImpl) module).getAllSourceRoots()) {
                collect(root, files);
            }
        }
    }

    private void collectCustom(TreeMap<String, VirtualFile> files) {
        PackageSet packageSet = namedScope.getValue();
        VirtualFile baseDir = project.getBaseDir();
        if (packageSet == null || baseDir == null) {
            return;
        }
        TreeMap<String, VirtualFile> candidates = new TreeMap<String, VirtualFile>();
        collect(baseDir, candidates);
        DependencyValidationManager holder = DependencyValidationManager.getInstance(project);
        PsiManager psiManager = PsiManager.getInstance(project);
        for (VirtualFile file : candidates.values()) {
            PsiFile candidate = psiManager.findFile(file);
            if (candidate != null && packageSet.contains(candidate, holder)) {
                files.put(file.getPath(), file);
            }
        }
    }

    /** Adds the .java file, or the .java files below the folder (skipping folders outside the project content). */
    private void collect(VirtualFile file, TreeMap<String, VirtualFile> files) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            ProjectFileIndex index = fileIndex();
            VirtualFile baseDir = project == null ? null : project.getBaseDir();
            boolean inProject = baseDir != null && file.getPath().startsWith(baseDir.getPath());
            if (inProject && index != null && !index.isInContent(file)) {
                return;
            }
            for (VirtualFile child : file.getChildren()) {
                collect(child, files);
            }
        } else if ("java".equals(file.getExtension())) {
            // Only files with the java extension are collected, so every scope in this stub lists
            // Java sources alone, unlike the platform's AnalysisScope, which covers files of every
            // type.
            files.put(file.getPath(), file);
        }
    }

    public String getDisplayName() {
        return describe(true);
    }

    public String getShortenName() {
        return describe(false);
    }

    private String describe(boolean fullPaths) {
        switch (type) {
            case PROJECT:
                return "Project '" + project.getName() + "'";
            case MODULE:
                return "Module '" + modules[0].getName() + "'";
            case MODULES:
                StringBuilder names = new StringBuilder();
                for (Module module : modules) {
                    names.append(names.length() > 0 ? ", " : "").append(module.getName());
                }
                return "Modules '" + names + "'";
            case DIRECTORY:
                return "Directory '" + path(psiDirectory.getVirtualFile(), fullPaths) + "'";
            case FILE:
                return "File '" + path(psiFile.getVirtualFile(), fullPaths) + "'";
            case VIRTUAL_FILES:
                return virtualFiles.size() == 1
                        ? "File '" + path(virtualFiles.iterator().next(), fullPaths) + "'"
                        : "Selected files (" + virtualFiles.size() + ")";
            case CUSTOM:
                return "Scope '" + namedScope.getName() + "'";
            default:
                return "Invalid scope";
        }
    }

    /** The full path, or the path relative to the project folder. */
    private String path(VirtualFile file, boolean fullPath) {
        VirtualFile baseDir = project == null ? null : project.getBaseDir();
        if (fullPath || baseDir == null || !file.getPath().startsWith(baseDir.getPath() + "/")) {
            return file.getPresentableUrl();
        }
        return file.getPath().substring(baseDir.getPath().length() + 1);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
