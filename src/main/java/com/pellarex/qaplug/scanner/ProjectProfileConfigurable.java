/*
 * A settings page that chooses a project-wide default analysis profile and edits a table that maps
 * named scopes to profiles. The top profiles combo box decides whether project-level settings are
 * active: any choice other than ProfilesComboBox.USE_GLOBAL_PROFILE enables the table and
 * separator. reset() fills the table and combo from AnalysisProjectProfileManager, isModified()
 * compares the UI with the manager's current state, and apply() writes the choices back. Table
 * rows are Mapping objects held by MyTableModel; LeftColumn edits the scope through a
 * PackageChooser and RightColumn edits the profile through a ProfilesComboBox.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.NamedConfigurable;
import com.intellij.openapi.util.Condition;
import com.intellij.packageDependencies.DependencyValidationManager;
import com.intellij.profile.Profile;
import com.intellij.profile.ProfileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.psi.search.scope.packageSet.NamedScopesHolder;
import com.intellij.psi.search.scope.packageSet.PackageSet;
import com.intellij.ui.EditableRowTable;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.RowEditableTableModel;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.table.TableView;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.pellarex.qaplug.QAPlugBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ProjectProfileConfigurable extends NamedConfigurable {
    /**
     * Used by reset() to log when project-level settings are on but no project profile name is
     * stored.
     */
    private static final Logger logger = Logger.getInstance(ProjectProfileConfigurable.class.getName());

    private Project project;
    /**
     * Profiles offered in the top combo and in every profile cell editor; reloadProfiles replaces
     * this set.
     */
    private Set<Profile> profiles;

    private MyTableModel myTableModel;
    private TableView<Mapping> tableView;

    private final AnalysisProjectProfileManager projectProfileManager;

    /**
     * Scope that matches every file, used as the starting scope of each row added through the
     * table buttons; createCopy returns the same instance because the set keeps no state.
     */
    NamedScope allScope = new NamedScope("All",new PackageSet() {
        public boolean contains(PsiFile file, NamedScopesHolder holder) {
            return true;
        }

        public PackageSet createCopy() {
            return this;
        }

        public String getText() {
            return "file:*//*";
        }

        public int getNodePriority() {
            return 0;
        }
    });


    /**
     * One table row pairing a scope with a profile; equals compares profiles by name and scopes by
     * equals, so the List.equals in isModified sees freshly loaded rows as equal to the edited
     * ones.
     */
    public static class Mapping {
        private NamedScope namedScope;
        private Profile profile;

        public Mapping(NamedScope namedScope, Profile profile) {
            this.namedScope = namedScope;
            this.profile = profile;
        }

        public NamedScope getScope() {
            return namedScope;
        }

        public void setScope(NamedScope namedScope) {
            this.namedScope = namedScope;
        }

        public Profile getProfile() {
            return profile;
        }

        public void setProfile(Profile profile) {
            this.profile = profile;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Mapping mapping = (Mapping) o;
            if (!profile.getName().equals(mapping.profile.getName())) return false;
            return namedScope.equals(mapping.namedScope);
        }

        @Override
        public int hashCode() {
            int result = namedScope.hashCode();
            result = 29 * result + profile.hashCode();
            return result;
        }
    }

    /**
     * Every edit copies the current items into a new list and installs it with setItems instead of
     * changing the model's list in place.
     */
    private class MyTableModel extends ListTableModel<Mapping> implements RowEditableTableModel {

        @Override
        public void addRow() {
            List<Mapping> newMapping = new ArrayList<Mapping>(getItems());
            // A new row gets allScope and whatever profile the top combo box currently shows.
            newMapping.add(new Mapping(allScope, (Profile) profilesComboBox.getSelectedItem()));
            this.setItems(newMapping);
        }

        @Override
        public void exchangeRows(int oldIndex, int newIndex) {
            List<Mapping> newMapping = new ArrayList<Mapping>(getItems());
            Mapping o1 = newMapping.get(oldIndex);
            Mapping o2 = newMapping.get(newIndex);
            newMapping.set(oldIndex, o2);
            newMapping.set(newIndex, o1);
            this.setItems(newMapping);
        }

        public MyTableModel(ColumnInfo[] columnInfos) { super(columnInfos); }
    }

    /**
     * Profile column: displays a row's profile name and edits it with a profiles combo box.
     */
    private class RightColumn extends ColumnInfo<Mapping, Profile> {

        @Override
        public boolean isCellEditable(Mapping o) {  return true; }

        public TableCellRenderer getRenderer(Mapping profileMapping) {
            return new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // The cell may hold a Profile or a String; any other value keeps the text set
                    // by the default renderer.
                    if (value instanceof Profile) {
                        setText(((Profile) value).getName());
                    } else if (value instanceof String) {
                        setText((String) value);
                    }

                    return this;
                }
            };
        }

        public TableCellEditor getEditor(Mapping mapping) {
            return new AbstractTableCellEditor() {
                private ProfilesComboBox profilesComboBox;

                public Object getCellEditorValue() { return profilesComboBox.getSelectedItem();  }

                // A new combo box is built for each edit, and picking any item stops editing at
                // once so the choice is committed without a further click.
                public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
                    profilesComboBox = new ProfilesComboBox();
                    profilesComboBox.addItemListener(new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            if (table.isEditing()){
                                stopEditing();
                            }
                        }
                    });
                    profilesComboBox.createProfilesCombo(((Profile) value), profiles, projectProfileManager);
                    // Reads the updateCallback field when the edit begins, so a callback set
                    // through setUpdateCallback reaches every editor opened afterwards.
                    profilesComboBox.setUpdateCallback(updateCallback);
                    profilesComboBox.reloadProfiles(projectProfileManager, false, profiles, null);
                    return profilesComboBox;
                }
            };
        }

        public Profile valueOf(final Mapping mapping) { return mapping.getProfile(); }

        public void setValue(Mapping o, Profile value) { o.setProfile(value); }

        public RightColumn(String name) { super(name); }
    }

    /**
     * Scope column: displays the scope name and edits it with a PackageChooser.
     */
    private class LeftColumn extends ColumnInfo<Mapping, NamedScope> {

        @Override
        public boolean isCellEditable(Mapping o) { return true;  }

        public TableCellRenderer getRenderer(Mapping mapping) {
            return new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // A row with no scope shows empty text instead of failing on the cast.
                    setText(value != null ? ((NamedScope) value).getName() : "");
                    return this;
                }
            };
        }

        public TableCellEditor getEditor(Mapping mapping) {
            return new AbstractTableCellEditor() {

                private PackageChooser packageChooser;

                public Object getCellEditorValue() { return packageChooser.getSelectedScope(); }

                public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
                    // The chooser preselects the current scope by its name, or nothing when the
                    // cell is empty.
                    packageChooser = new PackageChooser(project, value != null ? ((NamedScope) value).getName() : null);
                    // As in the profile column, changing the chooser's selection ends editing so
                    // the value is written into the row immediately.
                    packageChooser.getComboBox().addItemListener(new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            if (table.isEditing()){
                                stopEditing();
                            }
                        }
                    });

                    return new CellEditor(packageChooser, this);
                }
            };
        }

        public NamedScope valueOf(final Mapping mapping) { return mapping.getScope(); }

        public void setValue(Mapping o, NamedScope value) {  o.setScope(value); }

        public LeftColumn(String name) {  super(name); }
    }

    private JLabel profileLabel;
    private JPanel rootComponent;
    private JPanel tablePanel;
    private JPanel profilePanel;
    private TitledSeparator separator;
    private ProfilesComboBox profilesComboBox;
    /**
     * Passed to the top combo and to profile cell editors; null until setUpdateCallback is called
     * and again after disposeUIResources.
     */
    private Condition<ModifiableModel> updateCallback;

   public ProjectProfileConfigurable(Project project, Set<Profile> profiles) {
       // Must run first: the lines below add to profilePanel, tablePanel, separator and
       // profileLabel, which it creates.
       createComponents();
       this.project = project;
       this.profiles = profiles;
       projectProfileManager = AnalysisProjectProfileManager.getInstance(this.project);
       profilesComboBox = new ProfilesComboBox();
       profilesComboBox.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               // Switching between a real profile and the global placeholder enables or disables
               // the mapping table to match.
               setEnabled(isActive());
               rootComponent.repaint();
           }
       });
       profilePanel.add(profilesComboBox, BorderLayout.NORTH);
       String projectProfile = projectProfileManager.getProjectProfile();
       // Without a stored project profile name, the name of the manager's own project profile
       // object is used for the initial selection.
       if (projectProfile == null) projectProfile = projectProfileManager.getProjectProfileImpl().getName();
       profilesComboBox.createProfilesCombo(projectProfileManager.getProfile(projectProfile), profiles, projectProfileManager);

       separator.setText(QAPlugBundle.message("profile.project.assignment.separator.text"));
       myTableModel = new MyTableModel(new ColumnInfo[] {
               new LeftColumn(QAPlugBundle.message("profile.project.assignment.left.text")),
               new RightColumn(QAPlugBundle.message("profile.project.assignment.right.text"))
       });
       myTableModel.setSortable(false);
       tableView = new TableView<Mapping>(myTableModel);
       tableView.setSurrendersFocusOnKeystroke(true);
       JPanel buttonsPanel = EditableRowTable.createButtonsTable(tableView, myTableModel, true);

       tableView.setShowGrid(true);

       // Row height comes from a throwaway PackageChooser so the scope editor fits inside a row.
       tableView.setRowHeight(new PackageChooser(project, null).getPreferredSize().height);
       final JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(tableView);
       tablePanel.setLayout(new GridBagLayout());
       // The scroll pane takes all horizontal weight at column 0, while the buttons panel at
       // column 1 has weight 0 and only stretches vertically.
       tablePanel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1,  GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
       tablePanel.add(buttonsPanel, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 2, 0, 0), 0, 0));

       tableView.setPreferredScrollableViewportSize(new Dimension(300, 150));

       profileLabel.setLabelFor(profilesComboBox);
   }

     /**
      * Stores the callback for profile editors opened later and forwards it to the top combo box
      * right away.
      */
     public void setUpdateCallback(final Condition<ModifiableModel> updateCallback) {
      this.updateCallback = updateCallback;
      profilesComboBox.setUpdateCallback(this.updateCallback);
   }

    private void setEnabled(boolean enabled) {
        // Enables or disables every child of the table panel, including the table and its buttons.
        GuiUtils.enableChildren(tablePanel, enabled);
        separator.setEnabled(enabled);
    }

    public JComponent createOptionsPanel() {
        return rootComponent;
    }

    public JComponent getPreferredFocusedComponent() {
        return tableView;
    }

    public void apply() throws ConfigurationException {
        // Ends any open cell edit first so the editor's value is in the model before the rows are
        // read.
        stopEditing();

        final boolean active = isActive();
        projectProfileManager.useProjectLevelProfileSettings(active);
        // All existing scope assignments are cleared before the table is written, so the rows
        // become the complete set of assignments.
        projectProfileManager.clearProfileScopeAssignments();

        if (active) {
            // The project profile name is stored only when a real profile is chosen; with the
            // global placeholder only the flag above is saved.
            projectProfileManager.setProjectProfile(((Profile)profilesComboBox.getSelectedItem()).getName());
        }

        final List<Mapping> mappings = myTableModel.getItems();
        Set<NamedScope> scopes = new HashSet<NamedScope>();
        // Rows missing a scope or a profile are skipped. For rows [A->p1, B->p2, A->p3], A and B
        // are assigned, then the third row makes the lead selection index 2 and the exception is
        // thrown; the first two assignments stay written.
        for (Mapping mapping : mappings) {
            if (mapping.getScope() == null) continue;
            if (mapping.getProfile() == null) continue;
            if (scopes.contains(mapping.getScope())) {
                final ListSelectionModel selectionModel = tableView.getSelectionModel();
                selectionModel.clearSelection();
                selectionModel.setLeadSelectionIndex(myTableModel.indexOf(mapping));
                throw new ConfigurationException("Assignment repeated");
            }
            scopes.add(mapping.getScope());
            final String profileName = projectProfileManager.assignProfileToScope(mapping.getProfile().getName(), mapping.getScope());
            // The row's profile is replaced by the profile the manager finds under the name
            // assignProfileToScope returns.
            mapping.setProfile(projectProfileManager.getProfile(profileName));
        }
    }

    private void stopEditing(){
        tableView.stopEditing();
    }

    /**
     * Loads the table from the manager and selects either the stored project profile or the global
     * placeholder, then enables the table to match.
     */
    public void reset() {
        final boolean projectLevelProfileSettings = projectProfileManager.useProjectLevelProfileSettings();
        myTableModel.setItems(getScopesMapping());

        if (projectLevelProfileSettings){
            final String projectProfile = projectProfileManager.getProjectProfile();
            // The assertion only logs; the null check below still keeps a null name from being
            // looked up.
            logger.assertTrue(projectProfile!=null);
            if (projectProfile!=null){
                profilesComboBox.setSelectedItem(projectProfileManager.getProfile(projectProfile));
            }
        } else {
            profilesComboBox.setSelectedItem(ProfilesComboBox.USE_GLOBAL_PROFILE);
        }
        setEnabled(projectLevelProfileSettings);
    }

    /**
     * Builds rows from the manager's scope-to-profile-name map in its iteration order; a name the
     * manager can't resolve to a profile produces no row.
     */
    private List<Mapping> getScopesMapping() {
        List<Mapping> mappings = new ArrayList<Mapping>();
        final Map<NamedScope, String> namedScopeStringMap = projectProfileManager.getProfilesUsedInProject();
        for (final Map.Entry<NamedScope, String> entry : namedScopeStringMap.entrySet()) {
            final NamedScope namedScope = entry.getKey();
            final String profileName = entry.getValue();
            final Profile profile = projectProfileManager.getProfile(profileName);
            if (profile != null){
               mappings.add(new Mapping(namedScope, profile));
            }
        }
        return mappings;
    }

    /**
     * Reports a change when the active state, the rows or the chosen profile name differ from the
     * manager's stored values.
     */
    public boolean isModified() {
        final boolean active = isActive();
        boolean isModified = projectProfileManager.useProjectLevelProfileSettings() != active;
        // Rows are compared in order, so only moving rows around also counts as a change.
        isModified |= !myTableModel.getItems().equals(getScopesMapping());
        // Only a real Profile selection is compared by name; with no stored name it counts as a
        // change. Selecting the global placeholder is caught by the active check above.
        isModified |= profilesComboBox.getSelectedItem() instanceof Profile && !((Profile)profilesComboBox.getSelectedItem()).getName().equals(projectProfileManager.getProjectProfile());
        return isModified;
    }

    public boolean isActive() {
        // Active means the top combo shows anything other than the global placeholder.
        return !ProfilesComboBox.USE_GLOBAL_PROFILE.equals(profilesComboBox.getSelectedItem());
    }

    public void makeDefaultProjectProfile(Profile profile) {
        profilesComboBox.setSelectedItem(profile);
    }

    public void disposeUIResources() {
        profilesComboBox = null;
        profileLabel = null;
        updateCallback = null;
        // Restarts background code analysis for the project once the page closes, so open editors
        // are re-highlighted with the current profile settings.
        DaemonCodeAnalyzer.getInstance(project).restart();
    }

    /**
     * Does nothing unless project-level settings are in use; rows are scanned top-down and the
     * first one whose scope contains the file becomes the sole selected row.
     */
    public void selectScopeFor(PsiFile file) {
        if (!projectProfileManager.useProjectLevelProfileSettings()) return;
        final List<Mapping> mappings = myTableModel.getItems();
        final DependencyValidationManager holder = DependencyValidationManager.getInstance(project);
        for (Mapping mapping : mappings) {
            // A scope without a package set never matches and is passed over.
            final PackageSet packageSet = mapping.getScope().getValue();
            if (packageSet != null && packageSet.contains(file, holder)) {
                int rowForScope = myTableModel.indexOf(mapping);
                final ListSelectionModel selectionModel = tableView.getSelectionModel();
                selectionModel.clearSelection();
                selectionModel.setSelectionInterval(rowForScope, rowForScope);
                return;
            }
        }

    }

    public void setDisplayName(String name) {
    }

    public ProfileManager getEditableObject() {
        return projectProfileManager;
    }

    public String getBannerSlogan() {
        return QAPlugBundle.message("profile.project.profile.title");
    }

    public String getDisplayName() {
        return "Project Profiles";
    }

    public Icon getIcon() {
        return AllIcons.Nodes.Project;
    }

    public String getHelpTopic() {
        return null;
    }

    public ProfilesComboBox getProjectProfiles() {
        return profilesComboBox;
    }

    public ModifiableModel getProjectDefaultProfile() {
        final Object selectedItem = profilesComboBox.getSelectedItem();
        // Returns the selection only when it is a ModifiableModel, and null otherwise.
        return selectedItem instanceof ModifiableModel ? (ModifiableModel)selectedItem : null;
    }

    /**
     * Refreshes the top combo with the new profile set, then, when a profile is given, removes the
     * first row mapped to an equal profile; at most one row is removed.
     */
    public void reloadProfiles(final AnalysisProjectProfileManager profileManager,
                               final Set<Profile> profiles,
                               final Profile selectedProfile) {
        profilesComboBox.reloadProfiles(profileManager, profiles, null);
        if (selectedProfile != null) {
           int index = -1;
            final List<Mapping> mappings = myTableModel.getItems();

            for (Mapping mapping : mappings) {
                if (mapping.getProfile().equals(selectedProfile)){
                    index = myTableModel.indexOf(mapping);
                    break;
                }
            }
            if (index != -1){
                myTableModel.removeRow(index);
            }
        }
        // Later profile cell editors offer the new set.
        this.profiles = profiles;
    }

    /** @noinspection ALL */
    private void createComponents() {
        rootComponent = new JPanel();
        // Four-row grid: row 0 holds the label and profile combo panel, row 1 the separator, row 2
        // the table panel; nothing is placed in row 3.
        rootComponent.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), 2, -1, false, false));
        tablePanel = new JPanel();
        tablePanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootComponent.add(tablePanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        separator = new TitledSeparator();
        rootComponent.add(separator, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 5, 15, 0), -1, -1, false, false));
        rootComponent.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        profilePanel = new JPanel();
        profilePanel.setLayout(new BorderLayout(0, 0));
        panel1.add(profilePanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        profileLabel = new JLabel();
        setTextWithMnemonic(profileLabel, QAPlugBundle.message("profile.project.default.profile.label"));
        // The label keeps a fixed preferred size of 113 by 14 and stays at the left of the combo
        // panel.
        panel1.add(profileLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(113, 14), null));
    }

    // '&' marks the following character as the mnemonic; "&&" stands for a literal ampersand
    private void setTextWithMnemonic(JLabel comp, String text){
        // For "&Default" the label text becomes "Default" with mnemonic 'D' at index 0; "A&&B"
        // becomes "A&B" with no mnemonic.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic='\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A '&' at the very end of the text is dropped and ends the scan.
                if (i == text.length()) break;
                // Only the first marked character becomes the mnemonic; a later "&x" just loses
                // its '&'.
                if (!haveMnemonic && text.charAt(i)!='&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        comp.setText(result.toString());
        // Without a mnemonic the label's mnemonic settings are left unchanged.
        if (haveMnemonic){
          comp.setDisplayedMnemonic(mnemonic);
          comp.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
