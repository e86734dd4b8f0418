// Stand-in for the IntelliJ IDEA host (not the real platform): a problem found at an element of a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface ProblemDescriptor extends CommonProblemDescriptor {

    /** The element the problem is reported at (its start element). */
    PsiElement getPsiElement();

    /** 1-based line of the start element in its file, or -1 without an element. */
    int getLineNumber();

    ProblemHighlightType getHighlightType();
}
