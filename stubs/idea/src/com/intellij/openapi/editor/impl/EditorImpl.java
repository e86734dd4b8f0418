// Stand-in for the IntelliJ IDEA host (not the real platform): an editor, a JTextArea kept in sync with a Document both ways.
package com.intellij.openapi.editor.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Typing in the text area changes the Document; changes of the Document (from code) are applied to
 * the text area. The editor answers EDITOR, VIRTUAL_FILE and PSI_FILE in the data context.
 */
public class EditorImpl implements Editor {
    private final Project project;
    private final Document document;
    private final VirtualFile file;
    private final JTextArea textArea = new JTextArea();
    private final JScrollPane scrollPane;
    private final DocumentListener documentListener;
    private boolean syncing;

    public EditorImpl(Project project, Document document, VirtualFile file) {
        this.project = project;
        this.document = document;
        this.file = file;
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        textArea.setTabSize(4);
        textArea.setText(document.getText());
        textArea.setCaretPosition(0);
        textArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                if (!syncing) {
                    syncing = true;
                    try {
                        document.insertString(e.getOffset(), textArea.getDocument().getText(e.getOffset(), e.getLength()));
                    } catch (BadLocationException ex) {
                        document.setText(textArea.getText());
                    } finally {
                        syncing = false;
                    }
                }
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                if (!syncing) {
                    syncing = true;
                    try {
                        document.deleteString(e.getOffset(), e.getOffset() + e.getLength());
                    } finally {
                        syncing = false;
                    }
                }
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
        documentListener = new DocumentListener() {
            public void documentChanged(final DocumentEvent event) {
                if (syncing) {
                    return;
                }
                if (SwingUtilities.isEventDispatchThread()) {
                    apply(event);
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            resync();
                        }
                    });
                }
            }
        };
        document.addDocumentListener(documentListener);
        scrollPane = new JScrollPane(textArea);
        DataManager.registerDataProvider(textArea, new DataProvider() {
            public Object getData(String dataId) {
                if (PlatformDataKeys.EDITOR.is(dataId)) {
                    return EditorImpl.this;
                }
                if (PlatformDataKeys.VIRTUAL_FILE.is(dataId)) {
                    return EditorImpl.this.file;
                }
                if (PlatformDataKeys.VIRTUAL_FILE_ARRAY.is(dataId)) {
                    return EditorImpl.this.file == null ? null : new VirtualFile[]{EditorImpl.this.file};
                }
                if (LangDataKeys.PSI_FILE.is(dataId) && EditorImpl.this.file != null && EditorImpl.this.project != null) {
                    return PsiManager.getInstance(EditorImpl.this.project).findFile(EditorImpl.this.file);
                }
                return null;
            }
        });
    }

    private void apply(DocumentEvent event) {
        syncing = true;
        try {
            int offset = event.getOffset();
            int oldLength = event.getOldFragment() == null ? 0 : event.getOldFragment().length();
            String newText = event.getNewFragment() == null ? "" : event.getNewFragment().toString();
            textArea.replaceRange(newText, offset, offset + oldLength);
        } catch (IllegalArgumentException ex) {
            textArea.setText(document.getText());
        } finally {
            syncing = false;
        }
        if (!textArea.getText().equals(document.getText())) {
            resync();
        }
    }

    private void resync() {
        if (textArea.getText().equals(document.getText())) {
            return;
        }
        syncing = true;
        try {
            int caret = textArea.getCaretPosition();
            textArea.setText(document.getText());
            textArea.setCaretPosition(Math.min(caret, textArea.getDocument().getLength()));
        } finally {
            syncing = false;
        }
    }

    public Document getDocument() {
        return document;
    }

    public Project getProject() {
        return project;
    }

    public VirtualFile getFile() {
        return file;
    }

    public JComponent getComponent() {
        return scrollPane;
    }

    public JComponent getContentComponent() {
        return textArea;
    }

    public CaretModel getCaretModel() {
        return new CaretModel() {
            public void moveToOffset(int offset) {
                int position = Math.max(0, Math.min(offset, textArea.getDocument().getLength()));
                textArea.setCaretPosition(position);
                scrollToCaret();
            }

            public int getOffset() {
                return textArea.getCaretPosition();
            }
        };
    }

    /** Scrolls so that the caret's line is in the middle of the view. */
    public void scrollToCaret() {
        try {
            Rectangle caret = textArea.modelToView2D(textArea.getCaretPosition()).getBounds();
            Rectangle visible = textArea.getVisibleRect();
            int y = Math.max(0, caret.y - Math.max(0, visible.height - caret.height) / 2);
            textArea.scrollRectToVisible(new Rectangle(Math.max(0, caret.x - 20), y, 40, Math.max(caret.height, visible.height)));
        } catch (BadLocationException ignored) {
            // the caret is always inside the text
        }
    }

    /** Stops following the Document. */
    public void release() {
        document.removeDocumentListener(documentListener);
    }
}
