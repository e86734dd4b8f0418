// Stand-in for the IntelliJ IDEA host (not the real platform): an editor, a JTextArea kept in sync with a Document both ways,
// showing the problems of the enabled inspections.
package com.intellij.openapi.editor.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Alarm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

/**
 * Typing in the text area changes the Document; changes of the Document (from code) are applied to
 * the text area. The editor answers PROJECT, EDITOR, VIRTUAL_FILE and PSI_FILE in the data context.
 * When opened, after each change (debounced) and on DaemonCodeAnalyzer.restart(), the enabled
 * inspections run on the file off the Swing thread; their problems are highlighted line by line,
 * with the description as tooltip, and marked on a stripe at the right (a click goes to the line).
 */
public class EditorImpl implements Editor {
    private final Project project;
    private final Document document;
    private final VirtualFile file;
    private final JTextArea textArea = new JTextArea() {
        @Override
        public String getToolTipText(MouseEvent event) {
            int line = document.getLineNumber(Math.min(viewToModel2D(event.getPoint()), document.getTextLength()));
            return problemsText(line, line);
        }
    };
    private final JScrollPane scrollPane;
    private final JPanel component = new JPanel(new BorderLayout());
    private final ErrorStripe stripe = new ErrorStripe();
    private final DocumentListener documentListener;
    private boolean syncing;

    private final Alarm alarm = new Alarm();
    private final Runnable restartListener = new Runnable() {
        public void run() {
            scheduleInspection();
        }
    };
    private volatile boolean released;
    /** The problems shown, and their highlight tags in the text area. */
    private volatile List<ProblemDescriptor> problems = Collections.emptyList();
    private final List<Object> problemTags = new ArrayList<Object>();

    public EditorImpl(Project project, Document document, VirtualFile file) {
        this.project = project;
        this.document = document;
        this.file = file;
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        textArea.setTabSize(4);
        textArea.setText(document.getText());
        textArea.setCaretPosition(0);
        // Typing goes into the text area's own model and is then copied into the Document without
        // a write action or command; IntelliJ's editor edits the Document itself and requires
        // both.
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
                scheduleInspection();
                if (syncing) {
                    return;
                }
                // A change made off the Swing thread is accepted and copied later by a full
                // resync; IntelliJ allows document changes only inside a write action.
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
        component.add(scrollPane, BorderLayout.CENTER);
        component.add(stripe, BorderLayout.EAST);
        textArea.setToolTipText("");
        DataManager.registerDataProvider(textArea, new DataProvider() {
            public Object getData(String dataId) {
                if (PlatformDataKeys.PROJECT.is(dataId)) {
                    return EditorImpl.this.project;
                }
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
        // The editor runs the inspections itself, debounced by 500 ms; in IntelliJ the daemon runs
        // the highlighting passes and the editor only paints the markup they add.
        DaemonCodeAnalyzer.getInstance(project).addRestartListener(restartListener);
        scheduleInspection();
    }

    /** Runs the inspections half a second after the last request. */
    private void scheduleInspection() {
        alarm.cancelAllRequests();
        alarm.addRequest(new Runnable() {
            public void run() {
                inspect();
            }
        }, 500);
    }

    /** Inspects the file on a pooled thread; shows the result unless the text changed meanwhile. */
    private void inspect() {
        if (released || project.isDisposed()) {
            return;
        }
        final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        if (psiFile == null) {
            return;
        }
        final long stamp = document.getModificationStamp();
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            public void run() {
                final List<ProblemDescriptor> found = InspectionManager.getInstance(project).inspect(psiFile);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (!released && document.getModificationStamp() == stamp) {
                            showProblems(found);
                        }
                    }
                });
            }
        });
    }

    private void showProblems(List<ProblemDescriptor> found) {
        for (Object tag : problemTags) {
            textArea.getHighlighter().removeHighlight(tag);
        }
        problemTags.clear();
        problems = found;
        for (ProblemDescriptor problem : found) {
            int line = problemLine(problem);
            Color color = problem.getHighlightType() == ProblemHighlightType.GENERIC_ERROR ? new Color(255, 190, 190)
                    : problem.getHighlightType() == ProblemHighlightType.INFO ? new Color(225, 235, 245) : new Color(255, 235, 150);
            try {
                // Each problem colours its whole line through the Swing highlighter; IntelliJ
                // highlights the problem's own text range through the editor's markup model.
                problemTags.add(textArea.getHighlighter().addHighlight(document.getLineStartOffset(line),
                        document.getLineEndOffset(line), new DefaultHighlighter.DefaultHighlightPainter(color)));
            } catch (BadLocationException e) {
                // the text is the one inspected, so the line is in it
            }
        }
        stripe.setToolTipText(found.isEmpty() ? "No problems found" : found.size() + " problem(s)");
        stripe.repaint();
    }

    /** The 0-based editor line of a problem (its descriptor counts from 1). */
    private int problemLine(ProblemDescriptor problem) {
        return Math.max(0, Math.min(problem.getLineNumber() - 1, document.getLineCount() - 1));
    }

    /** The descriptions of the problems on lines first..last, one per line, or null. */
    private String problemsText(int first, int last) {
        StringBuilder text = new StringBuilder();
        for (ProblemDescriptor problem : problems) {
            int line = problemLine(problem);
            if (line >= first && line <= last) {
                text.append(text.length() == 0 ? "<html>" : "<br>").append(line + 1).append(": ")
                        .append(problem.getDescriptionTemplate().replace("#loc", "").trim().replace("&", "&amp;").replace("<", "&lt;"));
            }
        }
        return text.length() == 0 ? null : text.toString();
    }

    /** The problems the editor shows now. */
    public List<ProblemDescriptor> getProblems() {
        return problems;
    }

    /** A mark per problem at its place in the whole file; hover shows them, a click goes there. */
    private class ErrorStripe extends JComponent {
        ErrorStripe() {
            setPreferredSize(new Dimension(12, 0));
            setToolTipText("");
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    int line = lineAt(event.getY());
                    getCaretModel().moveToOffset(document.getLineStartOffset(line));
                    textArea.requestFocusInWindow();
                }
            });
        }

        private int y(int line) {
            return 12 + line * (getHeight() - 16) / Math.max(1, document.getLineCount());
        }

        private int lineAt(int y) {
            int line = (y - 12) * Math.max(1, document.getLineCount()) / Math.max(1, getHeight() - 16);
            return Math.max(0, Math.min(line, document.getLineCount() - 1));
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            if (event.getY() < 12) {
                return problems.isEmpty() ? "No problems found" : problems.size() + " problem(s)";
            }
            int line = lineAt(event.getY());
            int span = Math.max(1, document.getLineCount() / Math.max(1, getHeight() / 4));
            return problemsText(line - span, line + span);
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(problems.isEmpty() ? new Color(80, 170, 80) : new Color(230, 160, 0));
            g.fillRect(2, 2, getWidth() - 4, 8);
            for (ProblemDescriptor problem : problems) {
                g.setColor(problem.getHighlightType() == ProblemHighlightType.GENERIC_ERROR ? Color.RED : new Color(230, 160, 0));
                g.fillRect(2, y(problemLine(problem)), getWidth() - 4, 3);
            }
        }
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

    public JComponent getComponent() {
        return component;
    }

    public JComponent getContentComponent() {
        return textArea;
    }

    /**
     * Each call returns a new caret object, whereas IntelliJ's editor returns the same CaretModel
     * every time.
     */
    public CaretModel getCaretModel() {
        return new CaretModel() {
            // Moving also scrolls the caret to the middle of the view; IntelliJ's moveToOffset
            // only moves the caret, and scrolling is a separate ScrollingModel call.
            public void moveToOffset(int offset) {
                int position = Math.max(0, Math.min(offset, textArea.getDocument().getLength()));
                textArea.setCaretPosition(position);
                scrollToCaret();
            }
        };
    }

    /**
     * Scrolls so that the caret's line is in the middle of the view. A text not laid out yet (a tab
     * just opened) has no view to scroll; its caret scrolls itself into view when shown.
     */
    public void scrollToCaret() {
        try {
            Rectangle2D view = textArea.modelToView2D(textArea.getCaretPosition());
            if (view == null) {
                return;
            }
            Rectangle caret = view.getBounds();
            Rectangle visible = textArea.getVisibleRect();
            int y = Math.max(0, caret.y - Math.max(0, visible.height - caret.height) / 2);
            textArea.scrollRectToVisible(new Rectangle(Math.max(0, caret.x - 20), y, 40, Math.max(caret.height, visible.height)));
        } catch (BadLocationException ignored) {
            // the caret is always inside the text
        }
    }

    /** Stops following the Document and inspecting the file. */
    public void release() {
        // In IntelliJ an editor is released through EditorFactory.releaseEditor rather than by
        // calling the editor directly.
        released = true;
        alarm.cancelAllRequests();
        DaemonCodeAnalyzer.getInstance(project).removeRestartListener(restartListener);
        document.removeDocumentListener(documentListener);
    }
}
