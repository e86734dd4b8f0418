// Stand-in for the IntelliJ IDEA host (not the real platform): finds the PSI of the project's files and folders.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiDirectoryImpl;
import com.intellij.psi.impl.PsiFileImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One per project; each file has one PsiFile for the session, so PsiFiles can be map keys.
 */
public class PsiManager {

    private static final Map<Project, PsiManager> INSTANCES = new WeakHashMap<Project, PsiManager>();

    private final Project project;
    private final Map<VirtualFile, PsiFile> files = new HashMap<VirtualFile, PsiFile>();

    private PsiManager(Project project) {
        this.project = project;
    }

    public static PsiManager getInstance(Project project) {
        synchronized (INSTANCES) {
            PsiManager manager = INSTANCES.get(project);
            if (manager == null) {
                manager = new PsiManager(project);
                INSTANCES.put(project, manager);
            }
            return manager;
        }
    }

    public Project getProject() {
        return project;
    }

    /** The file's PSI, or null for a folder or a missing file. */
    public synchronized PsiFile findFile(VirtualFile file) {
        if (file == null || file.isDirectory() || !file.exists()) {
            return null;
        }
        PsiFile psiFile = files.get(file);
        if (psiFile == null) {
            psiFile = new PsiFileImpl(this, file);
            files.put(file, psiFile);
        }
        return psiFile;
    }

    /** The folder's PSI, or null for a plain file or a missing folder. */
    public PsiDirectory findDirectory(VirtualFile file) {
        return file != null && file.isDirectory() ? new PsiDirectoryImpl(this, file) : null;
    }

    /** Whether the element's file or folder lies in the project's content. */
    public boolean isInProject(PsiElement element) {
        VirtualFile file = null;
        if (element instanceof PsiDirectory) {
            file = ((PsiDirectory) element).getVirtualFile();
        } else if (element != null && element.getContainingFile() != null) {
            file = element.getContainingFile().getVirtualFile();
        }
        return file != null && ProjectRootManager.getInstance(project).getFileIndex().isInContent(file);
    }
}
