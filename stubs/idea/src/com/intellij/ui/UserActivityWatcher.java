// Stand-in for the IntelliJ IDEA host (not the real platform): reports user edits (text, check boxes, combo boxes, tables...) in a component tree.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.text.JTextComponent;

/**
 * register() watches a component and everything in it, also what is added to it later: typing,
 * toggling buttons, choosing in combo boxes, spinner changes and table/tree model changes fire
 * stateChanged().
 */
public class UserActivityWatcher {
    private final List<UserActivityListener> listeners = new ArrayList<UserActivityListener>();
    private final Map<Component, Boolean> registered = new WeakHashMap<Component, Boolean>();

    private final DocumentAdapter documentListener = new DocumentAdapter() {
        protected void textChanged(DocumentEvent e) {
            fireUIChanged();
        }
    };
    private final ItemListener itemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            fireUIChanged();
        }
    };
    private final ChangeListener changeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            fireUIChanged();
        }
    };
    private final TableModelListener tableListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            fireUIChanged();
        }
    };
    private final TreeModelListener treeListener = new TreeModelListener() {
        public void treeNodesChanged(TreeModelEvent e) {
            fireUIChanged();
        }

        public void treeNodesInserted(TreeModelEvent e) {
            fireUIChanged();
        }

        public void treeNodesRemoved(TreeModelEvent e) {
            fireUIChanged();
        }

        public void treeStructureChanged(TreeModelEvent e) {
            fireUIChanged();
        }
    };
    private final ContainerListener containerListener = new ContainerListener() {
        public void componentAdded(ContainerEvent e) {
            register(e.getChild());
        }

        public void componentRemoved(ContainerEvent e) {
        }
    };

    public void addUserActivityListener(UserActivityListener listener) {
        listeners.add(listener);
    }

    public void register(Component component) {
        if (component == null || registered.containsKey(component)) {
            return;
        }
        registered.put(component, Boolean.TRUE);
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).getDocument().addDocumentListener(documentListener);
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).addItemListener(itemListener);
        } else if (component instanceof JComboBox) {
            ((JComboBox<?>) component).addItemListener(itemListener);
        } else if (component instanceof JSpinner) {
            ((JSpinner) component).addChangeListener(changeListener);
        } else if (component instanceof JTable) {
            ((JTable) component).getModel().addTableModelListener(tableListener);
        } else if (component instanceof JTree) {
            ((JTree) component).getModel().addTreeModelListener(treeListener);
        }
        if (component instanceof Container) {
            Container container = (Container) component;
            container.addContainerListener(containerListener);
            for (Component child : container.getComponents()) {
                register(child);
            }
        }
    }

    protected void fireUIChanged() {
        for (UserActivityListener listener : new ArrayList<UserActivityListener>(listeners)) {
            listener.stateChanged();
        }
    }
}
