// Stand-in for the IntelliJ IDEA host (not the real platform): a highlighted text range in an editor.
package com.intellij.openapi.editor.markup;

public interface RangeHighlighter {

    /** Removes the highlight. */
    void dispose();
}
