// Stand-in for the IntelliJ IDEA host (not the real platform): a reported problem's text and fixes.
package com.intellij.codeInspection;

public interface CommonProblemDescriptor {

    /** The message; "#ref" stands for the problem's element and "#loc" for its location. */
    String getDescriptionTemplate();

    /** The fixes offered, or null. */
    QuickFix[] getFixes();
}
