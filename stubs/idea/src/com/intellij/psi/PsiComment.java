// Stand-in for the IntelliJ IDEA host (not the real platform): a // or /* */ comment.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
