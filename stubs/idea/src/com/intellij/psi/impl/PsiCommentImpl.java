// Stand-in for the IntelliJ IDEA host (not the real platform): a // or /* */ comment in a file's text.
package com.intellij.psi.impl;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

public class PsiCommentImpl extends PsiTextElement implements PsiComment {

    public PsiCommentImpl(PsiFileImpl file, PsiElement parent, String text, int startOffset, int endOffset, String kind) {
        super(file, parent, text, startOffset, endOffset, kind);
    }
}
