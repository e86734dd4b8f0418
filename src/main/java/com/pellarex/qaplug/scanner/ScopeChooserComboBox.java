/*
 * Keeps a combo box filled with the project's named scopes and selects entries by scope name,
 * because every reload fetches the scope objects afresh. init must run first: until the project is
 * set, getScopes gives an empty array and the box stays empty. Each reload builds a new model from
 * the current scopes. The browse button reloads, shows a dialog listing each scope with its
 * pattern text, and after OK reloads again with the chosen name selected.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.packageDependencies.DependencyValidationManager;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.psi.search.scope.packageSet.PackageSet;
import com.intellij.ui.ComboboxWithBrowseButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A combo box of the project's named scopes (DependencyValidationManager). Its browse button opens
 * a list of the scopes with their patterns to choose from.
 */
public class ScopeChooserComboBox extends ComboboxWithBrowseButton {
    /**
     * Null until init. ScopesDialog also passes it as the dialog's project.
     */
    private Project project;

    public ScopeChooserComboBox() {
        super();
        // Shows only scope names in the box; patterns appear only in the browse dialog.
        getComboBox().setRenderer(new ScopeRenderer());
        getButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browse();
            }
        });
    }

    /**
     * Loads the project's scopes and selects the one named preselect, or the first one when it is
     * null or unknown.
     */
    public void init(Project project, String preselect) {
        this.project = project;
        reloadScopes(preselect);
    }

    /**
     * The chosen scope, or null when the project has none.
     */
    public NamedScope getSelectedScope() {
        final Object selected = getComboBox().getSelectedItem();
        return selected instanceof NamedScope ? (NamedScope)selected : null;
    }

    /**
     * Passes the state on to both the combo box and the button so the whole control follows it.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getComboBox().setEnabled(enabled);
        getButton().setEnabled(enabled);
    }

    private NamedScope[] getScopes() {
        // With no project this is empty, so getSelectedScope then returns null.
        return project == null ? new NamedScope[0] : DependencyValidationManager.getInstance(project).getScopes();
    }

    private void reloadScopes(String preselect) {
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        // If names repeat, the first scope with the preselected name is chosen.
        NamedScope toSelect = null;
        for (NamedScope scope : getScopes()) {
            model.addElement(scope);
            if (toSelect == null && preselect != null && preselect.equals(scope.getName())) {
                toSelect = scope;
            }
        }
        // When no name matches, the model keeps its default: DefaultComboBoxModel selects the
        // first element added. For example, preselect "Tests" with scopes [All, Production]
        // selects All.
        if (toSelect != null) {
            model.setSelectedItem(toSelect);
        }
        // The model is replaced as a whole, so scopes removed since the last load drop out.
        getComboBox().setModel(model);
    }

    /**
     * Shows every scope with its pattern; the one chosen becomes the selection.
     */
    private void browse() {
        final NamedScope current = getSelectedScope();
        // Refreshes before the dialog opens, keeping the current name; if that scope is gone, the
        // first scope becomes selected.
        reloadScopes(current != null ? current.getName() : null);
        // Read after the reload so the selected scope and the dialog's list reflect the same
        // current scopes.
        final ScopesDialog dialog = new ScopesDialog(getScopes(), getSelectedScope());
        dialog.show();
        // Cancel, or OK with nothing selected, leaves the selection from the first reload.
        if (dialog.isOK() && dialog.getChosenScope() != null) {
            // Selection goes by name through another reload, not by object, since each reload
            // fetches new scope objects.
            reloadScopes(dialog.getChosenScope().getName());
        }
    }

    private static String describe(NamedScope scope) {
        final PackageSet value = scope.getValue();
        // A scope named N whose pattern text is P shows as "N   [P]"; a scope without a package
        // set shows its name alone.
        return value != null ? scope.getName() + "   [" + value.getText() + "]" : scope.getName();
    }

    private static class ScopeRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof NamedScope) {
                setText(((NamedScope)value).getName());
            }
            return this;
        }
    }

    private class ScopesDialog extends DialogWrapper {
        private final JList list;

        ScopesDialog(NamedScope[] scopes, NamedScope selected) {
            // The false is DialogWrapper's canBeParent flag.
            super(project, false);
            list = new JList(scopes);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setCellRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
                    // The cast holds because the list is built only from a NamedScope array.
                    setText(describe((NamedScope)value));
                    return this;
                }
            });
            if (selected != null) {
                // true also scrolls the list to the selected scope.
                list.setSelectedValue(selected, true);
            }
            list.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double click with an entry selected acts like OK.
                    if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                        doOKAction();
                    }
                }
            });
            setTitle("Choose Scope");
            // Must come last: DialogWrapper.init calls createCenterPanel, which needs list already
            // built.
            init();
        }

        NamedScope getChosenScope() {
            return (NamedScope)list.getSelectedValue();
        }

        protected JComponent createCenterPanel() {
            final JPanel panel = new JPanel(new BorderLayout());
            final JScrollPane scrollPane = new JScrollPane(list);
            // Preferred size of 400 by 200 pixels.
            scrollPane.setPreferredSize(new Dimension(400, 200));
            panel.add(scrollPane, BorderLayout.CENTER);
            return panel;
        }
    }
}
