/*
 * Keeps the page's own copy of every IDE and project analysis profile in a tree and writes them to
 * their ProfileManagers only in apply. reset fills the tree from both managers; each leaf holds an
 * AnalysisConfigurable over a modifiable model, and its stored name is kept in storedNames. New,
 * copied, renamed and deleted profiles exist only in the tree, in storedNames, in projectLevel and
 * in deleted until apply. apply checks the names, deletes the removed profiles, commits each new,
 * renamed or changed one, and then applies the project page. After every change to the set of
 * profiles, reloadProjectProfiles hands the current list to the project page so that its combo
 * boxes match the tree.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.profile.Profile;
import com.intellij.profile.ProfileManager;
import com.pellarex.qaplug.ui.ProfileExportDialog;
import com.pellarex.qaplug.ui.ProfileImportDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The profiles settings page. On the left a tree holds the project's profile settings (the
 * project's default profile and scope assignments, ProjectProfileConfigurable) with the project
 * profiles under it, and the IDE profiles; on the right the selected entry's page, an
 * AnalysisConfigurable for a profile. Profiles are created, copied, renamed and deleted on the page
 * and stored in their managers on apply; import and export go through each CodingRulesProvider.
 */
public class QAPlugProjectProfilesConfigurable implements Configurable {
    private static final String IMPORT_ERROR_TITLE = "Profile import error";
    private static final String EXPORT_ERROR_TITLE = "Profile export error";

    private final Project project;

    private JPanel rootPanel;
    private JTree tree;
    private DefaultTreeModel treeModel;
    private DefaultMutableTreeNode projectNode;
    private DefaultMutableTreeNode ideNode;
    private JPanel detailPanel;
    private ProjectProfileConfigurable projectProfileConfigurable;
    /**
     * The component each page created, kept so that switching between tree entries reuses it and
     * keeps unsaved edits.
     */
    private final Map<Object, JComponent> detailComponents = new HashMap<Object, JComponent>();

    private JButton copyButton;
    private JButton renameButton;
    private JButton deleteButton;
    private JButton defaultButton;
    private JButton importButton;
    private JButton exportButton;
    private JButton resetButton;

    /** Every profile shown, with the name it has in its manager (null while not stored yet). */
    private final Map<AnalysisConfigurable, String> storedNames = new HashMap<AnalysisConfigurable, String>();
    /**
     * The pages whose profiles belong to the project's manager; every other page is stored in the
     * IDE's manager.
     */
    private final Set<AnalysisConfigurable> projectLevel = new HashSet<AnalysisConfigurable>();
    /** Stored profiles removed on the page, deleted from their managers on apply. */
    private final List<AnalysisConfigurable> deleted = new ArrayList<AnalysisConfigurable>();

    /**
     * Shared with every page and with the project page as their update callback, so a rename or a
     * new project default repaints the rows.
     */
    private final Runnable treeUpdater = new Runnable() {
        public void run() {
            if (tree != null) {
                // Names and the bold project default change the size of the rows.
                for (DefaultMutableTreeNode group : new DefaultMutableTreeNode[]{projectNode, ideNode}) {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        treeModel.nodeChanged(group.getChildAt(i));
                    }
                }
            }
        }
    };

    public QAPlugProjectProfilesConfigurable(Project project) {
        this.project = project;
    }

    public String getDisplayName() {
        return "Analysis Profiles";
    }

    // ------------------------------------------------------------------ UI

    public JComponent createComponent() {
        // Built only once; disposeUIResources clears rootPanel so that the next call builds a new
        // page.
        if (rootPanel != null) {
            return rootPanel;
        }
        // Starts with no profiles; reset hands over the real list through reloadProjectProfiles.
        projectProfileConfigurable = new ProjectProfileConfigurable(project, new LinkedHashSet<Profile>());
        projectProfileConfigurable.setUpdateCallback(new Condition<ModifiableModel>() {
            public boolean value(ModifiableModel model) {
                treeUpdater.run();
                return true;
            }
        });

        final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        projectNode = new DefaultMutableTreeNode(projectProfileConfigurable);
        ideNode = new DefaultMutableTreeNode("IDE Profiles");
        root.add(projectNode);
        root.add(ideNode);
        treeModel = new DefaultTreeModel(root);
        tree = new JTree(treeModel);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new ProfilesTreeRenderer());
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                showSelected();
            }
        });

        // Three columns, filled row by row: New first, then the seven buttons that need a selected
        // profile.
        final JPanel buttons = new JPanel(new GridLayout(0, 3, 2, 2));
        final JButton newButton = new JButton("New");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showNewMenu(newButton);
            }
        });
        copyButton = createButton("Copy", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copySelected();
            }
        });
        renameButton = createButton("Rename", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renameSelected();
            }
        });
        deleteButton = createButton("Delete", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteSelected();
            }
        });
        defaultButton = createButton("Set as project default", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                makeSelectedProjectDefault();
            }
        });
        importButton = createButton("Import...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importIntoSelected();
            }
        });
        exportButton = createButton("Export...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportSelected();
            }
        });
        resetButton = createButton("Reset", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showResetMenu();
            }
        });
        buttons.add(newButton);
        for (JButton button : new JButton[]{copyButton, renameButton, deleteButton, defaultButton, importButton, exportButton, resetButton}) {
            buttons.add(button);
        }

        final JScrollPane treeScrollPane = new JScrollPane(tree);
        // The tree's width matches the divider position.
        treeScrollPane.setPreferredSize(new Dimension(220, 400));
        detailPanel = new JPanel(new BorderLayout());
        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, detailPanel);
        splitPane.setDividerLocation(220);
        rootPanel = new JPanel(new BorderLayout(0, 5));
        rootPanel.add(buttons, BorderLayout.NORTH);
        rootPanel.add(splitPane, BorderLayout.CENTER);
        updateButtons();
        return rootPanel;
    }

    private static JButton createButton(String text, ActionListener listener) {
        final JButton button = new JButton(text);
        button.addActionListener(listener);
        return button;
    }

    private void showNewMenu(JButton newButton) {
        final JPopupMenu menu = new JPopupMenu();
        final JMenuItem empty = new JMenuItem("Empty profile");
        empty.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // -1, 1 and 0 are the defaultSelection codes of createNewProfile: every rule off,
                // the default settings, or a copy.
                createNewProfile(-1, null);
            }
        });
        final JMenuItem byDefault = new JMenuItem("Default profile");
        byDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewProfile(1, null);
            }
        });
        final AnalysisConfigurable selected = getSelectedConfigurable();
        final JMenuItem copy = new JMenuItem("Copy of the selected profile");
        // The selected page is captured when the menu opens, and the copy entry is enabled only
        // when a profile is selected.
        copy.setEnabled(selected != null);
        copy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewProfile(0, selected.getEditableObject());
            }
        });
        menu.add(empty);
        menu.add(byDefault);
        menu.add(copy);
        menu.show(newButton, 0, newButton.getHeight());
    }

    /** Reset to base and reset to empty for the selected profile, offered when it differs from its base. */
    private void showResetMenu() {
        final AnalysisConfigurable selected = getSelectedConfigurable();
        if (selected == null) {
            return;
        }
        final JPopupMenu menu = new JPopupMenu();
        final JMenuItem toBase = new JMenuItem("Reset to base");
        toBase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selected.resetToBaseAction();
            }
        });
        final JMenuItem toEmpty = new JMenuItem("Reset to empty");
        toEmpty.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selected.resetToEmptyAction();
            }
        });
        // Both entries are enabled only while the page reports that reset is possible.
        toBase.setEnabled(selected.isResetEnabled());
        toEmpty.setEnabled(selected.isResetEnabled());
        menu.add(toBase);
        menu.add(toEmpty);
        menu.show(resetButton, 0, resetButton.getHeight());
    }

    private void showSelected() {
        detailPanel.removeAll();
        final Object selected = getSelectedObject();
        // The project entry and the profile pages are Configurables; the "IDE Profiles" group node
        // gets an explanatory label instead.
        if (selected instanceof Configurable) {
            JComponent component = detailComponents.get(selected);
            if (component == null) {
                // The component is created the first time its entry is selected and is cached from
                // then on.
                component = ((Configurable)selected).createComponent();
                detailComponents.put(selected, component);
            }
            detailPanel.add(component, BorderLayout.CENTER);
        } else if (selected != null) {
            detailPanel.add(new JLabel("<html>IDE profiles are kept in the IDE settings and can be used in every project.</html>",
                                       SwingConstants.CENTER), BorderLayout.CENTER);
        }
        detailPanel.revalidate();
        detailPanel.repaint();
        // Called on every selection change, so the buttons always follow the current selection.
        updateButtons();
    }

    private void updateButtons() {
        // Every button except New needs a profile page to be selected, so selecting a group entry
        // or nothing disables them.
        final boolean profileSelected = getSelectedConfigurable() != null;
        for (JButton button : new JButton[]{copyButton, renameButton, deleteButton, defaultButton, importButton, exportButton, resetButton}) {
            button.setEnabled(profileSelected);
        }
    }

    private Object getSelectedObject() {
        final TreePath path = tree == null ? null : tree.getSelectionPath();
        // Null when nothing is selected or before createComponent has built the tree.
        return path == null ? null : ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
    }

    private AnalysisConfigurable getSelectedConfigurable() {
        final Object selected = getSelectedObject();
        return selected instanceof AnalysisConfigurable ? (AnalysisConfigurable)selected : null;
    }

    /** Whether new profiles made now go to the project: a project profile or the project entry is selected. */
    private boolean isProjectSelected() {
        final Object selected = getSelectedObject();
        return selected == projectProfileConfigurable || projectLevel.contains(selected);
    }

    private class ProfilesTreeRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            final Object object = ((DefaultMutableTreeNode)value).getUserObject();
            // The renderer component is reused for every row, so the font is set again each time;
            // otherwise the bold font would carry over to other rows.
            setFont(tree.getFont());
            if (object instanceof AnalysisConfigurable) {
                final AnalysisConfigurable configurable = (AnalysisConfigurable)object;
                setIcon(configurable.getIcon());
                if (isProjectDefault(configurable)) {
                    setText(configurable.getDisplayName() + " (project default)");
                    setFont(tree.getFont().deriveFont(Font.BOLD));
                } else {
                    setText(configurable.getDisplayName());
                }
            } else if (object instanceof ProjectProfileConfigurable) {
                setIcon(((ProjectProfileConfigurable)object).getIcon());
                setText(((ProjectProfileConfigurable)object).getDisplayName());
            } else if (object != null) {
                setText(object.toString());
            }
            return this;
        }
    }

    private boolean isProjectDefault(AnalysisConfigurable configurable) {
        final ModifiableModel projectDefault = projectProfileConfigurable == null ? null : projectProfileConfigurable.getProjectDefaultProfile();
        // Compared by name with the stored profile, so a page that is being renamed loses the mark
        // until the project default follows the rename.
        return projectDefault != null && projectDefault.getName().equals(getProfile(configurable).getName());
    }

    // ------------------------------------------------------------------ profiles on the page

    /** The stored profile a page edits (for a new profile, the one its commit will store). */
    private static Profile getProfile(AnalysisConfigurable configurable) {
        final ModifiableModel model = configurable.getEditableObject();
        // A page made for a new profile may have no parent, and then its model is itself the
        // profile.
        return model.getParentProfile() != null ? model.getParentProfile() : model;
    }

    private List<AnalysisConfigurable> getConfigurables() {
        final List<AnalysisConfigurable> result = new ArrayList<AnalysisConfigurable>();
        for (DefaultMutableTreeNode group : new DefaultMutableTreeNode[]{projectNode, ideNode}) {
            for (int i = 0; i < group.getChildCount(); i++) {
                // Every child of the two groups is created by addConfigurable, so the cast holds.
                result.add((AnalysisConfigurable)((DefaultMutableTreeNode)group.getChildAt(i)).getUserObject());
            }
        }
        return result;
    }

    private Set<String> getProfileNames() {
        final Set<String> names = new HashSet<String>();
        for (AnalysisConfigurable configurable : getConfigurables()) {
            // Display names include renames that have not been applied yet, so duplicate checks
            // see the names as they are on the page.
            names.add(configurable.getDisplayName());
        }
        return names;
    }

    private Set<Profile> getProfiles() {
        final Set<Profile> profiles = new LinkedHashSet<Profile>();
        for (AnalysisConfigurable configurable : getConfigurables()) {
            // The LinkedHashSet keeps tree order: project profiles first, then IDE profiles, each
            // group sorted by name.
            profiles.add(getProfile(configurable));
        }
        return profiles;
    }

    private AnalysisConfigurable addConfigurable(ModifiableModel model, boolean isProject, String storedName) {
        // storedName is null for a profile that has not been stored yet; isModified and apply use
        // this to tell new profiles apart.
        final AnalysisConfigurable configurable = new AnalysisConfigurable(model, treeUpdater, this);
        storedNames.put(configurable, storedName);
        if (isProject) {
            projectLevel.add(configurable);
        }
        final DefaultMutableTreeNode group = isProject ? projectNode : ideNode;
        // false makes the node a leaf that cannot hold children.
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(configurable, false);
        int index = 0;
        // Inserts the node in case-insensitive name order, e.g. "beta" goes between "Alpha" and
        // "Gamma".
        while (index < group.getChildCount() && ((AnalysisConfigurable)((DefaultMutableTreeNode)group.getChildAt(index)).getUserObject())
                .getDisplayName().compareToIgnoreCase(configurable.getDisplayName()) < 0) {
            index++;
        }
        treeModel.insertNodeInto(node, group, index);
        return configurable;
    }

    private void select(AnalysisConfigurable configurable) {
        for (DefaultMutableTreeNode group : new DefaultMutableTreeNode[]{projectNode, ideNode}) {
            for (int i = 0; i < group.getChildCount(); i++) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode)group.getChildAt(i);
                if (node.getUserObject() == configurable) {
                    final TreePath path = new TreePath(node.getPath());
                    tree.setSelectionPath(path);
                    tree.scrollPathToVisible(path);
                    return;
                }
            }
        }
    }

    /** Tells the project page which profiles exist now, so its combo boxes offer them. */
    private void reloadProjectProfiles(Profile removedProfile) {
        // removedProfile tells the project page which profile has just gone; other callers pass
        // null.
        projectProfileConfigurable.reloadProfiles(getProjectProfileManager(), getProfiles(), removedProfile);
        treeUpdater.run();
    }

    private AnalysisProjectProfileManager getProjectProfileManager() {
        return AnalysisProjectProfileManager.getInstance(project);
    }

    private ProfileManager getManager(AnalysisConfigurable configurable) {
        // The level decides the manager: project pages use the project's manager, all others the
        // IDE's.
        return projectLevel.contains(configurable) ? getProjectProfileManager() : AnalysisProfileManager.getInstance();
    }

    /**
     * Adds a profile made on the page.
     */
    private void addNewProfile(ModifiableModel model) {
        if (model == null) {
            return;
        }
        if (getProfileNames().contains(model.getName())) {
            Messages.showErrorDialog("A profile named '" + model.getName() + "' already exists.", "Create Profile Error");
            return;
        }
        // A model goes to the project level only when its parent profile belongs to the project's
        // manager.
        final boolean isProject = model.getParentProfile() != null
                && model.getParentProfile().getProfileManager() instanceof AnalysisProjectProfileManager;
        final AnalysisConfigurable configurable = addConfigurable(model, isProject, null);
        // Marked modified so that isModified and apply treat it as a change.
        configurable.setModified(true);
        reloadProjectProfiles(null);
        select(configurable);
    }

    private String uniqueName(String base) {
        final Set<String> names = getProfileNames();
        // Names held by both managers are also taken, so a proposed name avoids profiles that were
        // deleted on the page but are still stored.
        names.addAll(Arrays.asList(AnalysisProfileManager.getInstance().getAvailableProfileNames()));
        names.addAll(Arrays.asList(getProjectProfileManager().getAvailableProfileNames()));
        String name = base;
        // Numbering starts at 2, e.g. "New profile" is taken, so "New profile (2)", then "New
        // profile (3)".
        for (int i = 2; names.contains(name); i++) {
            name = base + " (" + i + ")";
        }
        return name;
    }

    /**
     * @param defaultSelection -1 every rule off, 1 the default settings, 0 a copy of profileToBase
     */
    private void createNewProfile(int defaultSelection, ModifiableModel profileToBase) {
        final String proposedName = profileToBase != null ? uniqueName("Copy of " + profileToBase.getName()) : uniqueName("New profile");
        // The level of the new profile follows the tree selection through isProjectSelected.
        final ModifiableModel model = SingleAnalysisProfilePanel.createNewProfile(defaultSelection, profileToBase, project,
                getProjectProfileManager(), AnalysisProfileManager.getInstance(), proposedName, isProjectSelected());
        addNewProfile(model);
    }

    private void copySelected() {
        final AnalysisConfigurable selected = getSelectedConfigurable();
        if (selected == null) {
            return;
        }
        // The copy stays at the same level as the selected profile.
        final ModifiableModel model = SingleAnalysisProfilePanel.createNewLocalProfileWithSpecifiedName(
                selected.getEditableObject(), getProjectProfileManager(), AnalysisProfileManager.getInstance(),
                getProfileNames(), uniqueName("Copy of " + selected.getDisplayName()), projectLevel.contains(selected));
        addNewProfile(model);
    }

    private void renameSelected() {
        final AnalysisConfigurable selected = getSelectedConfigurable();
        if (selected == null) {
            return;
        }
        final String oldName = selected.getDisplayName();
        final String newName = Messages.showInputDialog("New name of profile '" + oldName + "':", "Rename Profile",
                                                        Messages.getQuestionIcon(), oldName, null);
        // Cancelling, a blank name or the same name (after trimming) changes nothing.
        if (newName == null || newName.trim().length() == 0 || newName.trim().equals(oldName)) {
            return;
        }
        if (getProfileNames().contains(newName.trim())) {
            Messages.showErrorDialog("A profile named '" + newName.trim() + "' already exists.", "Rename Profile");
            return;
        }
        selected.setDisplayName(newName.trim());
        selected.updateName();
        // Repaints the row so that it shows the new name; the node keeps its place in the sort
        // order until the next reset.
        treeModel.nodeChanged((DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent());
    }

    private void deleteSelected() {
        final AnalysisConfigurable selected = getSelectedConfigurable();
        if (selected == null) {
            return;
        }
        // Project profiles can all be removed, but at least one IDE profile always stays in the
        // tree.
        if (!projectLevel.contains(selected) && ideNode.getChildCount() == 1) {
            Messages.showErrorDialog("The last IDE profile cannot be deleted.", "Delete Profile");
            return;
        }
        final int answer = Messages.showDialog("Delete profile '" + selected.getDisplayName() + "'?", "Delete Profile",
                                               new String[]{"Delete", "Cancel"}, 0, Messages.getQuestionIcon());
        if (answer != 0) {
            return;
        }
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
        treeModel.removeNodeFromParent(node);
        // Only stored profiles have to be removed from a manager on apply; a profile that was
        // never stored is simply dropped.
        if (storedNames.get(selected) != null) {
            deleted.add(selected);
        }
        final JComponent component = detailComponents.remove(selected);
        // A page that was never shown has no UI to dispose of.
        if (component != null) {
            selected.disposeUIResources();
        }
        reloadProjectProfiles(getProfile(selected));
        // The project entry is selected afterwards, since the deleted node can no longer be.
        tree.setSelectionPath(new TreePath(projectNode.getPath()));
    }

    private void makeSelectedProjectDefault() {
        final AnalysisConfigurable selected = getSelectedConfigurable();
        if (selected != null) {
            // Refreshes the project page's list first so that it holds the selected profile, even
            // a new one that has not been stored yet.
            reloadProjectProfiles(null);
            projectProfileConfigurable.makeDefaultProjectProfile(getProfile(selected));
            treeUpdater.run();
        }
    }

    // ------------------------------------------------------------------ import / export

    private void importIntoSelected() {
        final AnalysisConfigurable selected = getSelectedConfigurable();
        if (selected == null) {
            return;
        }
        final CodingRulesProvider[] providers = Extensions.getExtensions(CodingRulesProvider.EP_NAME);
        if (providers.length == 0) {
            Messages.showErrorDialog("You do not have any valid QAPlug modules installed with import capability", IMPORT_ERROR_TITLE);
            return;
        }
        final ProfileImportDialog dialog = new ProfileImportDialog(true, "Import into profile: " + selected.getDisplayName());
        dialog.show();
        if (!dialog.isOK()) {
            return;
        }
        // The import writes into the panel's own model, the one the page is editing.
        final ModifiableModel model = selected.getPanel().getModifiableModel();
        final ImportExportInfo info = new ImportExportInfo();
        // As for a new imported profile, the import starts from an empty profile; a failed import
        // leaves the profile as it was.
        final AnalysisProfile before = ((AnalysisProfile)model).getModifiableModel();
        model.resetToEmpty();
        // importProfile has already shown any error, so a failure only needs the snapshot copied
        // back.
        if (!importProfile(providers, model, dialog.getImportPath(), info)) {
            model.copyFrom(before);
            return;
        }
        // The panel is reset after its model changed underneath it, and the page is marked
        // modified so that apply stores the imported rules.
        selected.getPanel().reset();
        selected.setModified(true);
        Messages.showInfoMessage("Profile has been imported successfully\n\n" + prepareImportExportMsg(info),
                                 "Profile import: " + model.getName());
    }

    private void exportSelected() {
        final AnalysisConfigurable selected = getSelectedConfigurable();
        if (selected == null) {
            return;
        }
        final CodingRulesProvider[] providers = Extensions.getExtensions(CodingRulesProvider.EP_NAME);
        if (providers.length == 0) {
            Messages.showErrorDialog("You do not have any valid QAPlug modules installed with export capability", EXPORT_ERROR_TITLE);
            return;
        }
        final ProfileExportDialog dialog = new ProfileExportDialog(providers, true, "Export profile: " + selected.getDisplayName(),
                                                                   "Export the rules of these modules:");
        dialog.show();
        if (!dialog.isOK()) {
            return;
        }
        // An empty choice is reported here rather than writing no file.
        final Set<CodingRulesProvider> chosen = dialog.getSelectedProviders();
        if (chosen.isEmpty()) {
            Messages.showErrorDialog("No module chosen to export from.", EXPORT_ERROR_TITLE);
            return;
        }
        final File exportFile = dialog.getExportFile();
        final AnalysisProfile profile = (AnalysisProfile)selected.getPanel().getModifiableModel();
        final ImportExportInfo info = new ImportExportInfo();
        final StringBuilder files = new StringBuilder();
        try {
            // Each provider fills its own ImportExportInfo, which is added to the total only after
            // its file has been written.
            for (CodingRulesProvider provider : chosen) {
                final ImportExportInfo providerInfo = new ImportExportInfo();
                final Document document = provider.saveToDocument(profile, providerInfo);
                if (document == null) {
                    // A provider that returns no document is skipped and gets no file.
                    continue;
                }
                // With several modules each gets its own file, named after the module.
                final File file = chosen.size() == 1 ? exportFile : fileForProvider(exportFile, provider);
                // An IOException stops the export at this provider; files written for earlier
                // providers stay on disk.
                JDOMUtil.writeDocument(document, file, "\n");
                files.append("\n").append(file.getPath());
                info.add(providerInfo);
            }
        } catch (IOException e) {
            Messages.showErrorDialog("The profile could not be exported: " + e.getMessage(), EXPORT_ERROR_TITLE);
            return;
        }
        Messages.showInfoMessage("Profile has been exported successfully to:" + files + "\n\n" + prepareImportExportMsg(info),
                                 "Profile export: " + profile.getName());
    }

    private static File fileForProvider(File file, CodingRulesProvider provider) {
        final String name = file.getName();
        final int dot = name.lastIndexOf('.');
        // Every character outside letters, digits, "_", "." and "-" becomes "_", e.g. export name
        // "My Rules" gives suffix "-My_Rules".
        final String suffix = "-" + provider.getExportName().replaceAll("[^A-Za-z0-9_.-]", "_");
        // The suffix goes before the extension: "rules.xml" becomes "rules-My_Rules.xml". A name
        // with no dot, or whose only dot is the first character, gets it at the end.
        final String newName = dot > 0 ? name.substring(0, dot) + suffix + name.substring(dot) : name + suffix;
        return new File(file.getParentFile(), newName);
    }

    /**
     * Reads the file at importSourcePath into model through every provider that can import it,
     * adding what they did to importInfo. A missing or unreadable file, a file no provider can
     * import, or a provider's ImportException is reported in an error dialog and gives false.
     */
    public static boolean importProfile(CodingRulesProvider[] codingRulesProviders, ModifiableModel model,
                                        String importSourcePath, ImportExportInfo importInfo) {
        final File file = importSourcePath == null ? null : new File(importSourcePath);
        if (file == null || !file.isFile()) {
            Messages.showErrorDialog("File " + importSourcePath + " does not exist.", IMPORT_ERROR_TITLE);
            return false;
        }
        final Element root;
        try {
            // DTDs named in the file are not fetched.
            root = JDOMUtil.loadDocument(file).getRootElement();
        } catch (JDOMException e) {
            Messages.showErrorDialog("File " + importSourcePath + " could not be read: " + e.getMessage(), IMPORT_ERROR_TITLE);
            return false;
        } catch (IOException e) {
            Messages.showErrorDialog("File " + importSourcePath + " could not be read: " + e.getMessage(), IMPORT_ERROR_TITLE);
            return false;
        }
        boolean imported = false;
        try {
            // Every provider that accepts the root element imports into the same model, in
            // extension order, and their counts are added together.
            for (CodingRulesProvider provider : codingRulesProviders) {
                if (provider.isImportPossible(root)) {
                    importInfo.add(provider.readExternal((AnalysisProfile)model, root));
                    imported = true;
                }
            }
        } catch (ImportException e) {
            Messages.showErrorDialog(e.getMessage(), IMPORT_ERROR_TITLE);
            return false;
        }
        // The error is shown here, so callers only need to check the return value.
        if (!imported) {
            Messages.showErrorDialog("None of the installed QAPlug modules can import " + importSourcePath, IMPORT_ERROR_TITLE);
        }
        return imported;
    }

    /**
     * The summary shown after an import or export: the rules imported and exported, and the
     * rules skipped.
     */
    public static String prepareImportExportMsg(ImportExportInfo info) {
        // For example, 3 imported and skipped ["A", "B"] gives "Rules imported: 3\nRules skipped
        // (2):\n - A\n - B\n".
        final StringBuilder msg = new StringBuilder();
        if (info.getImportedCount() > 0) {
            msg.append("Rules imported: ").append(info.getImportedCount()).append("\n");
        }
        if (info.getExportedCount() > 0) {
            msg.append("Rules exported: ").append(info.getExportedCount()).append("\n");
        }
        final List<String> skipped = info.getSkippedRules();
        if (!skipped.isEmpty()) {
            msg.append("Rules skipped (").append(skipped.size()).append("):");
            for (String rule : skipped) {
                msg.append("\n - ").append(rule);
            }
            msg.append("\n");
        }
        if (msg.length() == 0) {
            msg.append("No rules were imported or exported.");
        }
        return msg.toString();
    }

    // ------------------------------------------------------------------ Configurable

    public boolean isModified() {
        // Before createComponent nothing is on screen, so nothing can have changed.
        if (rootPanel == null) {
            return false;
        }
        if (!deleted.isEmpty() || projectProfileConfigurable.isModified()) {
            return true;
        }
        for (AnalysisConfigurable configurable : getConfigurables()) {
            final String storedName = storedNames.get(configurable);
            // A new page (no stored name), a renamed page or a page with changed settings each
            // count as a change.
            if (storedName == null || !storedName.equals(configurable.getDisplayName()) || configurable.isModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the removed profiles, stores the new, renamed and changed ones in their managers,
     * then applies the project's default profile and scope assignments.
     */
    public void apply() throws ConfigurationException {
        if (rootPanel == null) {
            return;
        }
        // Names typed in a profile's name field are checked here.
        final Set<String> names = new HashSet<String>();
        // All names are checked before anything is deleted or stored, so a failed check leaves
        // both managers untouched.
        for (AnalysisConfigurable configurable : getConfigurables()) {
            final String name = configurable.getDisplayName();
            if (name == null || name.trim().length() == 0) {
                throw new ConfigurationException("A profile has no name.");
            }
            // Names are compared exactly, so "Lint" and "lint" are both allowed.
            if (!names.add(name)) {
                throw new ConfigurationException("There are several profiles named '" + name + "'.");
            }
        }
        for (AnalysisConfigurable configurable : deleted) {
            // Deleted under its stored name, the name the manager knows it by.
            getManager(configurable).deleteProfile(storedNames.get(configurable));
            storedNames.remove(configurable);
            configurable.disposeUIResources();
        }
        deleted.clear();

        final List<String> notStored = new ArrayList<String>();
        for (AnalysisConfigurable configurable : getConfigurables()) {
            final String storedName = storedNames.get(configurable);
            final boolean renamed = storedName != null && !storedName.equals(configurable.getDisplayName());
            // Stored pages that are neither renamed nor changed are left alone.
            if (storedName != null && !renamed && !configurable.isModified()) {
                continue;
            }
            final ProfileManager manager = getManager(configurable);
            if (renamed && !projectLevel.contains(configurable)) {
                // The IDE's schemes hold the profile by name: it is removed under the old name and
                // stored again under the new one by the commit below. The project's manager
                // follows a rename itself.
                manager.deleteProfile(storedName);
                // With the old name gone from the manager, the page counts as unstored until the
                // check below finds it under its new name.
                storedNames.put(configurable, null);
            }
            // The page commits through its panel, so the panel must exist.
            configurable.getPanel();
            configurable.apply();
            final String name = configurable.getDisplayName();
            // The profile counts as stored only when its manager now lists the name and the page
            // no longer reports changes; otherwise it is collected for the error below.
            if (Arrays.asList(manager.getAvailableProfileNames()).contains(name) && !configurable.isModified()) {
                storedNames.put(configurable, name);
            } else {
                notStored.add(name);
            }
        }
        // Runs after the profiles are stored, so the project page's combo boxes list them before
        // that page applies its default profile and scope assignments.
        reloadProjectProfiles(null);
        projectProfileConfigurable.apply();
        treeUpdater.run();
        // Thrown last, so the profiles that were saved and the project settings remain applied.
        if (!notStored.isEmpty()) {
            throw new ConfigurationException("These profiles were not saved: " + notStored);
        }
    }

    /**
     * Shows the profiles as their managers hold them now, dropping every change made on the page.
     */
    public void reset() {
        if (rootPanel == null) {
            return;
        }
        final Object selected = getSelectedObject();
        // Remembered by name, because every page is created anew below.
        final String selectedName = selected instanceof AnalysisConfigurable ? ((AnalysisConfigurable)selected).getDisplayName() : null;
        disposeConfigurables();
        // Each stored profile gets a page over its modifiable model, recorded under its current
        // name as stored; IDE profiles are added first, then project ones.
        for (Profile profile : AnalysisProfileManager.getInstance().getProfiles()) {
            addConfigurable(((AnalysisProfile)profile).getModifiableModel(), false, profile.getName());
        }
        final Collection<Profile> projectProfiles = getProjectProfileManager().getProfiles();
        for (Profile profile : projectProfiles) {
            addConfigurable(((AnalysisProfile)profile).getModifiableModel(), true, profile.getName());
        }
        // removeAllChildren does not notify the tree, so the model is reloaded before the groups
        // are expanded.
        treeModel.reload();
        tree.expandPath(new TreePath(projectNode.getPath()));
        tree.expandPath(new TreePath(ideNode.getPath()));
        // The project page gets the new list of profiles before its own reset, so it can select
        // among them.
        reloadProjectProfiles(null);
        projectProfileConfigurable.reset();

        AnalysisConfigurable toSelect = null;
        // If a project and an IDE profile share the name, the last match in tree order wins, which
        // is the IDE one.
        for (AnalysisConfigurable configurable : getConfigurables()) {
            if (configurable.getDisplayName().equals(selectedName)) {
                toSelect = configurable;
            }
        }
        if (toSelect != null) {
            select(toSelect);
        } else {
            tree.setSelectionPath(new TreePath(projectNode.getPath()));
        }
        // Called directly, because setting the same path that was already selected fires no
        // selection event.
        showSelected();
    }

    private void disposeConfigurables() {
        for (AnalysisConfigurable configurable : getConfigurables()) {
            configurable.disposeUIResources();
        }
        for (AnalysisConfigurable configurable : deleted) {
            configurable.disposeUIResources();
        }
        projectNode.removeAllChildren();
        ideNode.removeAllChildren();
        storedNames.clear();
        projectLevel.clear();
        deleted.clear();
        // The project page itself is kept, so its cached component is put back while those of the
        // disposed profile pages are dropped.
        final JComponent projectComponent = detailComponents.get(projectProfileConfigurable);
        detailComponents.clear();
        if (projectComponent != null) {
            detailComponents.put(projectProfileConfigurable, projectComponent);
        }
    }

    public void disposeUIResources() {
        if (rootPanel == null) {
            return;
        }
        disposeConfigurables();
        projectProfileConfigurable.disposeUIResources();
        detailComponents.clear();
        // With rootPanel null, isModified, apply and reset return early and createComponent builds
        // a new page.
        rootPanel = null;
        tree = null;
        projectProfileConfigurable = null;
    }
}
