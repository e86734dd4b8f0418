// Stand-in for the IntelliJ IDEA host (not the real platform): a RefEntity backed by a PSI element.
package com.intellij.codeInspection.reference;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface RefElement extends RefEntity {

    /** The PSI element, or null when it is gone. */
    PsiElement getElement();

    /** The elements that refer to this one. */
    Collection<RefElement> getInReferences();

    /** The elements this one refers to. */
    Collection<RefElement> getOutReferences();
}
