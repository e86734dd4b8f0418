// Stand-in for the IntelliJ IDEA host (not the real platform): how the editor marks a problem.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
    /** Marked at the inspection's own level (warning by default). */
    GENERIC_ERROR_OR_WARNING,
    /** Marked as an error. */
    GENERIC_ERROR,
    /** Marked as information only. */
    INFO
}
