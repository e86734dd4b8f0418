// Stand-in for the IntelliJ IDEA host (not the real platform): the PSI of one file, over its Document's text (unsaved text included).
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {

    VirtualFile getVirtualFile();

    String getName();

    /**
     * The leaf at the offset: a PsiComment inside a // or block comment, a PsiDocToken inside a
     * doc comment, another token elsewhere; null outside the text.
     */
    PsiElement findElementAt(int offset);
}
