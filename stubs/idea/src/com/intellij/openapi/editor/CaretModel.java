// Stand-in for the IntelliJ IDEA host (not the real platform): the caret of an editor.
package com.intellij.openapi.editor;

public interface CaretModel {

    /** Moves the caret to the offset (kept inside the text) and scrolls it into view. */
    void moveToOffset(int offset);
}
