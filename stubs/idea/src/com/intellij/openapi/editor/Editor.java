// Stand-in for the IntelliJ IDEA host (not the real platform): a text editor showing a Document (see impl.EditorImpl).
package com.intellij.openapi.editor;

import javax.swing.JComponent;

public interface Editor {

    Document getDocument();

    /** The whole editor component (a scroll pane). */
    JComponent getComponent();

    /** The component holding the text (a JTextArea). */
    JComponent getContentComponent();

    CaretModel getCaretModel();
}
