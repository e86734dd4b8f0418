// Stand-in for the IntelliJ IDEA host (not the real platform): a highlighted text range in an editor.
package com.intellij.openapi.editor.markup;

public interface RangeHighlighter {

    int getStartOffset();

    int getEndOffset();

    TextAttributes getTextAttributes();

    /** False once the highlight is removed. */
    boolean isValid();

    /** Removes the highlight. */
    void dispose();
}
