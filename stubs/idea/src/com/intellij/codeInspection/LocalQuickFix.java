// Stand-in for the IntelliJ IDEA host (not the real platform): a fix for a problem in one file.
package com.intellij.codeInspection;

public interface LocalQuickFix extends QuickFix<ProblemDescriptor> {
}
