// Stand-in for the IntelliJ IDEA host (not the real platform): the ProblemDescriptor that InspectionManager creates.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.QuickFix;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * The line number (1-based, as the plugin counts lines) is taken from the start element's offset in its file's text when the
 * descriptor is made. Its end element and whether it was made on the fly make no difference here.
 */
public class ProblemDescriptorImpl implements ProblemDescriptor {

    private final PsiElement startElement;
    private final String descriptionTemplate;
    private final QuickFix[] fixes;
    private final ProblemHighlightType highlightType;
    private final int lineNumber;

    public ProblemDescriptorImpl(PsiElement startElement, PsiElement endElement, String descriptionTemplate,
                                 QuickFix[] fixes, ProblemHighlightType highlightType, boolean onTheFly) {
        this.startElement = startElement;
        this.descriptionTemplate = descriptionTemplate;
        this.fixes = fixes;
        this.highlightType = highlightType;
        this.lineNumber = computeLineNumber(startElement);
    }

    private static int computeLineNumber(PsiElement element) {
        if (element == null) {
            return -1;
        }
        PsiFile file = element.getContainingFile();
        if (file == null) {
            return -1;
        }
        String text = file.getText();
        int offset = Math.min(element.getTextOffset(), text.length());
        int line = 1;
        for (int i = 0; i < offset; i++) {
            if (text.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }

    public PsiElement getPsiElement() {
        return startElement;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public ProblemHighlightType getHighlightType() {
        return highlightType;
    }

    public String getDescriptionTemplate() {
        return descriptionTemplate;
    }

    public QuickFix[] getFixes() {
        return fixes;
    }

    @Override
    public String toString() {
        return descriptionTemplate;
    }
}
