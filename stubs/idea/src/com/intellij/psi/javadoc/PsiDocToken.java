// Stand-in for the IntelliJ IDEA host (not the real platform): a token of a /** */ doc comment; its parent prints "PsiDocComment".
package com.intellij.psi.javadoc;

import com.intellij.psi.PsiElement;

public interface PsiDocToken extends PsiElement {
}
