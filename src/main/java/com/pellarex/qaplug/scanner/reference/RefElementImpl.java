/*
 * Presents one analysed PsiFile as a file entity of the inspection reference graph. Name, validity
 * and URL are read from the wrapped file on each call, the owner is the project's root entity, and
 * visitors see it through visitFile. It has no references in or out.
 */
package com.pellarex.qaplug.scanner.reference;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefFile;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;

/**
 * The result element of one analysed file; its owner is the project. Analyses report problems per
 * file, so no element refers to another one.
 */
public class RefElementImpl implements RefFile {

    private final Project project;
    private final PsiFile file;

    public RefElementImpl(Project project, PsiFile file) {
        this.project = project;
        this.file = file;
    }

    public PsiFile getElement() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    /**
     * The owner is looked up again on each call rather than stored, so it always belongs to this
     * element's project.
     */
    public RefEntity getOwner() {
        return getRefManager().getRefProject();
    }

    public boolean isValid() {
        return file.isValid();
    }

    public RefManager getRefManager() {
        return RefManager.getInstance(project);
    }

    public void accept(RefVisitor visitor) {
        visitor.visitFile(this);
    }

    public Collection<RefElement> getInReferences() {
        return Collections.emptyList();
    }

    public Collection<RefElement> getOutReferences() {
        return Collections.emptyList();
    }

    /**
     * The URL of the file, or null when it has none.
     */
    public URL getURL() {
        // A PsiFile may have no VirtualFile, and then there is no URL to give.
        VirtualFile virtualFile = file.getVirtualFile();
        if (virtualFile == null) {
            return null;
        }
        try {
            // java.net.URL throws for a scheme it has no handler for, so such a file also yields
            // null.
            return new URL(virtualFile.getUrl());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Trees and lists that show this element display the plain file name.
     */
    public String toString() {
        return getName();
    }
}
