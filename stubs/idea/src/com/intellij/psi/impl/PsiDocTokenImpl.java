// Stand-in for the IntelliJ IDEA host (not the real platform): a token inside a /** */ doc comment.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.javadoc.PsiDocToken;

public class PsiDocTokenImpl extends PsiTextElement implements PsiDocToken {

    public PsiDocTokenImpl(PsiFileImpl file, PsiElement parent, String text, int startOffset, int endOffset, String kind) {
        super(file, parent, text, startOffset, endOffset, kind);
    }
}
