package com.pellarex.qaplug.scanner;

import com.intellij.util.ui.AbstractTableCellEditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The component a table cell shows while it is edited: the editing component, with Enter ending
 * the edit and Escape cancelling it through the cell's editor.
 */
public class CellEditor extends JPanel {
    private final JComponent component;

    public CellEditor(JComponent component, final AbstractTableCellEditor editor) {
        super(new BorderLayout());
        this.component = component;
        add(component, BorderLayout.CENTER);
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "stopCellEditing");
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelCellEditing");
        getActionMap().put("stopCellEditing", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                editor.stopCellEditing();
            }
        });
        getActionMap().put("cancelCellEditing", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                editor.cancelCellEditing();
            }
        });
    }

    /**
     * Focus goes straight to the editing component.
     */
    public void requestFocus() {
        component.requestFocus();
    }
}
