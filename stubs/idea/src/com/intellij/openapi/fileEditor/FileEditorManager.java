// Stand-in for the IntelliJ IDEA host (not the real platform): the editor tabs of a project (one text editor per open file).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The tabs are shown in the main window's centre. Closing a tab saves the file's document.
 */
public class FileEditorManager {
    private static final Map<Project, FileEditorManager> INSTANCES = new WeakHashMap<Project, FileEditorManager>();

    private final Project project;
    private final Map<VirtualFile, EditorImpl> editors = new LinkedHashMap<VirtualFile, EditorImpl>();
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

    private FileEditorManager(Project project) {
        this.project = project;
    }

    public static synchronized FileEditorManager getInstance(Project project) {
        FileEditorManager manager = INSTANCES.get(project);
        if (manager == null) {
            manager = new FileEditorManager(project);
            INSTANCES.put(project, manager);
        }
        return manager;
    }

    public JComponent getComponent() {
        return tabs;
    }

    /**
     * Opens the descriptor's file in a tab (or selects its tab), moves the caret to the descriptor's
     * offset or line/column and, if asked, gives the editor the focus. Returns null for a folder or a
     * file without a document.
     */
    public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        VirtualFile file = descriptor.getFile();
        EditorImpl editor = open(file);
        if (editor == null) {
            return null;
        }
        Document document = editor.getDocument();
        int offset = descriptor.getOffset();
        if (offset < 0 && descriptor.getLine() >= 0 && document.getLineCount() > 0) {
            int line = Math.min(descriptor.getLine(), document.getLineCount() - 1);
            int lineEnd = document.getLineEndOffset(line);
            offset = Math.min(document.getLineStartOffset(line) + Math.max(0, descriptor.getColumn()), lineEnd);
        }
        if (offset >= 0) {
            editor.getCaretModel().moveToOffset(offset);
        }
        if (focusEditor) {
            editor.getContentComponent().requestFocusInWindow();
        }
        return editor;
    }

    /** Opens the file (or selects its tab). */
    public Editor openFile(VirtualFile file, boolean focusEditor) {
        EditorImpl editor = open(file);
        if (editor != null && focusEditor) {
            editor.getContentComponent().requestFocusInWindow();
        }
        return editor;
    }

    private EditorImpl open(VirtualFile file) {
        if (file == null || file.isDirectory() || !file.isValid()) {
            return null;
        }
        EditorImpl editor = editors.get(file);
        if (editor == null) {
            Document document = FileDocumentManager.getInstance().getDocument(file);
            if (document == null) {
                return null;
            }
            editor = new EditorImpl(project, document, file);
            editors.put(file, editor);
            tabs.addTab(file.getName(), editor.getComponent());
            int index = tabs.indexOfComponent(editor.getComponent());
            tabs.setToolTipTextAt(index, file.getPath());
            tabs.setTabComponentAt(index, tabHeader(file));
        }
        tabs.setSelectedComponent(editor.getComponent());
        return editor;
    }

    private JComponent tabHeader(final VirtualFile file) {
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        header.setOpaque(false);
        header.add(new JLabel(file.getName()));
        JButton close = new JButton("x");
        close.setMargin(new Insets(0, 2, 0, 2));
        close.setBorderPainted(false);
        close.setContentAreaFilled(false);
        close.setFocusable(false);
        close.setToolTipText("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeFile(file);
            }
        });
        header.add(close);
        return header;
    }

    /** Closes the file's tab after saving its document. */
    public void closeFile(VirtualFile file) {
        EditorImpl editor = editors.remove(file);
        if (editor != null) {
            FileDocumentManager.getInstance().saveDocument(editor.getDocument());
            editor.release();
            tabs.remove(editor.getComponent());
        }
    }
}
