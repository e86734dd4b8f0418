// Stand-in for the IntelliJ IDEA host (not the real platform): the PSI of a folder on disk.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

/**
 * A folder has no text; its children are its files and subfolders, by name. Equal when the folders are.
 */
public class PsiDirectoryImpl implements PsiDirectory {

    private final PsiManager manager;
    private final VirtualFile file;

    public PsiDirectoryImpl(PsiManager manager, VirtualFile file) {
        this.manager = manager;
        this.file = file;
    }

    public VirtualFile getVirtualFile() {
        return file;
    }

    public Project getProject() {
        return manager.getProject();
    }

    public Language getLanguage() {
        return Language.ANY;
    }

    public PsiManager getManager() {
        return manager;
    }

    public PsiElement getParent() {
        return manager.findDirectory(file.getParent());
    }

    public PsiElement getLastChild() {
        VirtualFile[] children = file.getChildren();
        if (children.length == 0) {
            return null;
        }
        VirtualFile last = children[children.length - 1];
        return last.isDirectory() ? manager.findDirectory(last) : manager.findFile(last);
    }

    public PsiFile getContainingFile() {
        return null;
    }

    public TextRange getTextRange() {
        return null;
    }

    public int getTextOffset() {
        return -1;
    }

    public String getText() {
        return null;
    }

    public char[] textToCharArray() {
        return new char[0];
    }

    public boolean isValid() {
        // This only checks that the path is still a folder, whereas IntelliJ's directory PSI also
        // requires the virtual file and the project to be valid.
        return file.isDirectory();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PsiDirectoryImpl && file.equals(((PsiDirectoryImpl) obj).file)
                && manager == ((PsiDirectoryImpl) obj).manager;
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "PsiDirectory:" + file.getPath();
    }
}
