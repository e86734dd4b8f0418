package com.pellarex.qaplug.scanner;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.psi.PsiElement;

/**
 * A leaf for one reported problem, below the node of the file it was found in. Its include and
 * exclude state is kept by the content provider, so it survives a rebuild of the tree.
 */
public class ProblemDescriptionNode extends AnalysisTreeNode {

    private final RefEntity element;
    private final AnalysisRVContentProvider provider;

    public ProblemDescriptionNode(RefEntity element, CommonProblemDescriptor descriptor, AnalysisRVContentProvider provider) {
        super(descriptor);
        this.element = element;
        this.provider = provider;
    }

    public RefEntity getElement() {
        return element;
    }

    public CommonProblemDescriptor getDescriptor() {
        return (CommonProblemDescriptor) getUserObject();
    }

    /**
     * Valid while the element the problem points at is still valid.
     */
    public boolean isValid() {
        CommonProblemDescriptor descriptor = getDescriptor();
        if (descriptor instanceof ProblemDescriptor) {
            PsiElement psiElement = ((ProblemDescriptor) descriptor).getPsiElement();
            return psiElement != null && psiElement.isValid();
        }
        return element != null && element.isValid();
    }

    @Override
    public int getProblemCount() {
        return 1;
    }

    @Override
    public boolean isResolved() {
        return provider.isIgnored(getDescriptor());
    }

    @Override
    public void ignoreElement() {
        provider.ignore(getDescriptor());
    }

    @Override
    public void amnesty() {
        provider.amnesty(getDescriptor());
    }

    /**
     * The problem's text with "#ref" replaced by the element's text and "#loc" dropped, after its
     * line number (1-based), e.g. "(12) Line is longer than 80 characters."
     */
    @Override
    public String toString() {
        CommonProblemDescriptor descriptor = getDescriptor();
        String text = descriptor.getDescriptionTemplate();
        if (text == null) {
            text = "";
        }
        String prefix = "";
        if (descriptor instanceof ProblemDescriptor) {
            ProblemDescriptor problem = (ProblemDescriptor) descriptor;
            PsiElement psiElement = problem.getPsiElement();
            if (text.contains("#ref")) {
                text = text.replace("#ref", psiElement != null && psiElement.isValid() ? psiElement.getText() : "");
            }
            if (problem.getLineNumber() > 0) {
                prefix = "(" + problem.getLineNumber() + ") ";
            }
        }
        text = text.replace("#loc", "").trim();
        return prefix + text;
    }
}
