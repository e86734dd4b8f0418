// Stand-in for the IntelliJ IDEA host (not the real platform): a RefElement for a whole file.
package com.intellij.codeInspection.reference;

import com.intellij.psi.PsiFile;

public interface RefFile extends RefElement {

    PsiFile getElement();
}
