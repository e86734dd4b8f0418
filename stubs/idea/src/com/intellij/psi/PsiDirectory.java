// Stand-in for the IntelliJ IDEA host (not the real platform): the PSI of a folder.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory extends PsiElement {

    VirtualFile getVirtualFile();
}
