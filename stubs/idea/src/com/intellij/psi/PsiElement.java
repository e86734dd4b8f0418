// Stand-in for the IntelliJ IDEA host (not the real platform): a piece of a file's text (token, comment, file, folder).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {

    Project getProject();

    Language getLanguage();

    PsiManager getManager();

    PsiElement getParent();

    PsiElement getLastChild();

    /** The file the element lies in (a file answers itself; a folder null). */
    PsiFile getContainingFile();

    /** The element's range in its file's text. */
    TextRange getTextRange();

    /** Offset where the element starts in its file's text. */
    int getTextOffset();

    String getText();

    char[] textToCharArray();

    /** True while the element's file or folder exists. */
    boolean isValid();
}
