// Stand-in for the IntelliJ IDEA host (not the real platform): an element of a file's text (a token, or a doc comment holding tokens).
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A range of the text the file was scanned from. toString() answers the element's kind, as
 * IntelliJ's PSI does (e.g. "PsiDocComment").
 */
public class PsiTextElement implements PsiElement {

    private final PsiFileImpl file;
    private final PsiElement parent;
    private final String text;
    private final int startOffset;
    private final int endOffset;
    private final String kind;
    private final List<PsiElement> children = new ArrayList<PsiElement>();

    public PsiTextElement(PsiFileImpl file, PsiElement parent, String text, int startOffset, int endOffset, String kind) {
        this.file = file;
        this.parent = parent;
        this.text = text;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.kind = kind;
    }

    void addChild(PsiElement child) {
        children.add(child);
    }

    public Project getProject() {
        return file.getProject();
    }

    public Language getLanguage() {
        return file.getLanguage();
    }

    public PsiManager getManager() {
        return file.getManager();
    }

    public PsiElement getParent() {
        return parent;
    }

    public PsiElement getLastChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public PsiFile getContainingFile() {
        return file;
    }

    public TextRange getTextRange() {
        return new TextRange(startOffset, endOffset);
    }

    public int getTextOffset() {
        return startOffset;
    }

    public String getText() {
        return text.substring(startOffset, endOffset);
    }

    public char[] textToCharArray() {
        return getText().toCharArray();
    }

    public boolean isValid() {
        return file.isValid();
    }

    @Override
    public String toString() {
        return kind;
    }
}
