// Stand-in for the IntelliJ IDEA host (not the real platform): told after each change of a Document.
package com.intellij.openapi.editor.event;

public interface DocumentListener {

    void documentChanged(DocumentEvent event);
}
