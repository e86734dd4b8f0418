// Stand-in for the IntelliJ IDEA host (not the real platform): links PsiFiles and Documents.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The PSI always reads its Document's current text, so there is nothing to commit.
 */
public class PsiDocumentManager {

    private static final Map<Project, PsiDocumentManager> INSTANCES = new WeakHashMap<Project, PsiDocumentManager>();

    private final Project project;

    private PsiDocumentManager(Project project) {
        this.project = project;
    }

    public static PsiDocumentManager getInstance(Project project) {
        synchronized (INSTANCES) {
            PsiDocumentManager manager = INSTANCES.get(project);
            if (manager == null) {
                manager = new PsiDocumentManager(project);
                INSTANCES.put(project, manager);
            }
            return manager;
        }
    }

    /** The file's Document, or null. */
    public Document getDocument(PsiFile file) {
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        return virtualFile == null ? null : FileDocumentManager.getInstance().getDocument(virtualFile);
    }
}
