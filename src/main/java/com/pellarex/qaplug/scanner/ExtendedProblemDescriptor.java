package com.pellarex.qaplug.scanner;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.QuickFix;
import com.intellij.psi.PsiElement;

/**
 * A problem an engine found, with the rule that found it: the engine's name (the rule's provider
 * name) and the rule's source checker. Every ProblemDescriptor call goes to the wrapped
 * descriptor, so getLineNumber is 1-based like the host's.
 */
public class ExtendedProblemDescriptor implements ProblemDescriptor {
    private final ProblemDescriptor delegate;
    private final String engineName;
    private final String sourceChecker;

    public ExtendedProblemDescriptor(ProblemDescriptor delegate, String engineName, String sourceChecker) {
        this.delegate = delegate;
        this.engineName = engineName;
        this.sourceChecker = sourceChecker;
    }

    public ProblemDescriptor getDelegate() {
        return delegate;
    }

    /** Name of the engine that reported the problem; equals its rule's provider name. */
    public String getEngineName() {
        return engineName;
    }

    /** Source checker of the rule that reported the problem (AnalysisProfileEntry.getSourceChecker). */
    public String getSourceChecker() {
        return sourceChecker;
    }

    public int getLineNumber() {
        return delegate.getLineNumber();
    }

    public PsiElement getPsiElement() {
        return delegate.getPsiElement();
    }

    public String getDescriptionTemplate() {
        return delegate.getDescriptionTemplate();
    }

    public QuickFix[] getFixes() {
        return delegate.getFixes();
    }

    public ProblemHighlightType getHighlightType() {
        return delegate.getHighlightType();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
