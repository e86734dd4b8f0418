// Stand-in for the IntelliJ IDEA host (not the real platform): the rule deciding which files a named scope holds.
package com.intellij.psi.search.scope.packageSet;

import com.intellij.psi.PsiFile;

public interface PackageSet {

    boolean contains(PsiFile file, NamedScopesHolder holder);

    /** The rule as text, e.g. a pattern. */
    String getText();
}
