// Stand-in for the IntelliJ IDEA host (not the real platform): the project's named scopes, with the predefined ones.
package com.intellij.packageDependencies;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.psi.search.scope.packageSet.NamedScopesHolder;
import com.intellij.psi.search.scope.packageSet.PackageSet;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One per project, starting with "Project Files" (the project's content), "Production" (source
 * files that are not tests) and "Tests" (test source files); more are added with addScope.
 */
public class DependencyValidationManager extends NamedScopesHolder {

    private static final Map<Project, DependencyValidationManager> INSTANCES = new WeakHashMap<Project, DependencyValidationManager>();

    private static final int PROJECT_FILES = 0;
    private static final int PRODUCTION = 1;
    private static final int TESTS = 2;

    private DependencyValidationManager(Project project) {
        super(project);
        addScope(new NamedScope("Project Files", new RootsPackageSet(PROJECT_FILES, "file:*//*")));
        addScope(new NamedScope("Production", new RootsPackageSet(PRODUCTION, "src:*..*")));
        addScope(new NamedScope("Tests", new RootsPackageSet(TESTS, "test:*..*")));
    }

    /**
     * Makes one manager per project on first request and keeps it in a weak map; IntelliJ gets
     * this manager as a project service instead.
     */
    public static DependencyValidationManager getInstance(Project project) {
        synchronized (INSTANCES) {
            DependencyValidationManager manager = INSTANCES.get(project);
            if (manager == null) {
                manager = new DependencyValidationManager(project);
                INSTANCES.put(project, manager);
            }
            return manager;
        }
    }

    /** Matches files by where they lie in the project's roots. */
    private static class RootsPackageSet implements PackageSet {
        private final int kind;
        private final String text;

        RootsPackageSet(int kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        public boolean contains(PsiFile file, NamedScopesHolder holder) {
            VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
            if (virtualFile == null || holder == null) {
                return false;
            }
            ProjectFileIndex index = ProjectRootManager.getInstance(holder.getProject()).getFileIndex();
            switch (kind) {
                case PROJECT_FILES:
                    return index.isInContent(virtualFile);
                case PRODUCTION:
                    return index.isInSource(virtualFile) && !index.isInTestSourceContent(virtualFile);
                default:
                    return index.isInTestSourceContent(virtualFile);
            }
        }

        public String getText() {
            return text;
        }
    }
}
