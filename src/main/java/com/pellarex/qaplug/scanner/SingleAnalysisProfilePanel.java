/*
 * Builds the Swing editor for one analysis profile: a checkbox tree of coding rules grouped by
 * category, a description pane and an options panel for the selected rule, a severity popup and
 * chooser, and a filter box. The constructor calls createMainPanel, which fills descriptors from
 * the profile and builds the tree nodes, then the tree, the filter and the toolbar in that order,
 * because each later piece needs the earlier ones. Tree edits write straight into analysisProfile,
 * and the descriptors serve as the baseline for the modification checks. Node isProperSetting
 * flags are kept in step so changed rules show in blue and reset can be enabled. apply validates
 * rule parameters from the option widgets before committing.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.ide.CommonActionsManager;
import com.intellij.ide.DefaultTreeExpander;
import com.intellij.ide.TreeExpander;
import com.intellij.ide.ui.search.SearchableOptionsRegistrar;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profile.ProfileManager;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.FilterComponent;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.UserActivityListener;
import com.intellij.ui.UserActivityWatcher;
import com.intellij.util.Alarm;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.Convertor;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.tree.TreeUtil;
import com.pellarex.qaplug.QAPlugBundle;
import com.pellarex.qaplug.codingrules.CodingRuleBooleanParam;
import com.pellarex.qaplug.codingrules.CodingRuleParam;
import com.pellarex.qaplug.ui.CheckboxTreeBase;
import com.pellarex.qaplug.ui.NewProfileInputDialog;
import com.pellarex.qaplug.ui.Tree;
import com.pellarex.qaplug.ui.TreeSearch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * Editor panel for one profile; it also answers PANEL_KEY data requests with itself, so toolbar
 * actions targeted at it can find it.
 */
public class SingleAnalysisProfilePanel extends JPanel implements DataProvider {
   private static final Logger logger = Logger.getInstance(SingleAnalysisProfilePanel.class.getName());

   private static final String LOADING_TEXT = "Loading...";

   private static final Icon SONAR_WAY_ICON = IconLoader.getIcon("/com/pellarex/qaplug/resources/icons/sonar_icon.png");

   /**
    * One Descriptor per coding rule of the profile, in the profile's order. Rebuilt by
    * recreateDescriptors; level and enabled values held here are compared with the live profile to
    * detect changes.
    */
   private final List<Descriptor> descriptors = new ArrayList<Descriptor>();
   private ModifiableModel analysisProfile;
   private JEditorPane editorPane;
   private JPanel optionsPanel;
   private final JPanel mainPanel;
   private FilterComponent filterComponent;
   /**
    * Shared root reused for every rebuild: rebuildTree strips its children and re-adds category
    * and rule nodes, so the tree model never gets a new root.
    */
   private final MyTreeNode rootNode = new MyTreeNode("Coding Rules", false, false);
   /**
    * Used to coalesce delayed repaints: each request cancels the pending ones first, so a burst of
    * edits within 300 ms repaints once.
    */
   private final Alarm alarm = new Alarm();
   /**
    * Set by checkForModifications when a level or option differs from its descriptor; cleared by
    * reset and after a successful apply.
    */
   private boolean isProfileModified = false;
   /**
    * True while the tree model is reloaded or the expansion is restored, so the selection listener
    * does not copy those programmatic selection changes into the profile's saved state.
    */
   private boolean rebuilding = false;
   /**
    * Passed to Descriptor.getGroup to choose which category a rule is filed under; flipped by the
    * toolbar toggle, which then rebuilds the panel.
    */
   private boolean showSonarWay = true;
   private Tree tree;
   private TreeExpander treeExpander;

   private String profileName;

   /**
    * createMainPanel must run before the watcher is registered, because it is what creates
    * optionsPanel; initView runs last because it needs the finished tree.
    */
   public SingleAnalysisProfilePanel(String profileName, final ModifiableModel profile) {
      super(new BorderLayout());
      final UserActivityWatcher watcher = new UserActivityWatcher();
      mainPanel = new JPanel(new BorderLayout());
      analysisProfile = profile;
      this.profileName = profileName;
      add(createMainPanel(), BorderLayout.CENTER);
      watcher.addUserActivityListener(new UserActivityListener() {
         @Override
         public void stateChanged() {
            // Deferred so the edit that fired the event is fully applied before the state is read;
            // the null check covers a panel already disposed by disposeUI.
            SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                  if (analysisProfile != null) {
                     syncSelectedRuleState();
                     checkForModifications();
                  }
               }
            });
         }
      });
      // Only the options panel is watched, so this path reacts to edits made in the severity
      // chooser and rule configuration widgets, not to tree clicks.
      watcher.register(optionsPanel);
      initView();
   }

   /**
    * Restores the saved expansion, reloads the model, and scrolls so any restored selection sits
    * in the middle of the view; does nothing without a profile.
    */
   private void initView() {
      if (analysisProfile == null) return;
      restoreExpandedState();
      refreshTree();
      final TreePath selection = tree.getSelectionPath();
      if (selection != null) {
         final int rowForPath = tree.getRowForPath(selection);
         TreeUtil.showRowCentered(tree, rowForPath, false);
      }
   }

   /**
    * Walks descriptors and stops at the first difference: either the profile's error level no
    * longer equals the descriptor's level, or an enabled rule that has a default config now writes
    * different settings. A config difference also schedules a repaint; if nothing differs the flag
    * is cleared.
    */
   private void checkForModifications() {
      for (Descriptor descriptor : descriptors) {
         if (!analysisProfile.getErrorLevel(descriptor.getKey()).equals(descriptor.getLevel())) {
            isProfileModified = true;
            return;
         }
         AnalysisProfileEntry codingRule = descriptor.getCodingRule();
         if (codingRule != null && descriptor.isEnabled()) {
            final Element defaultConfig = descriptor.getConfig();
            if (defaultConfig != null) {
               final Element rootElement = new Element("options");
               try {
                  // The current settings are serialized into a fresh "options" element so they can
                  // be compared structurally with the stored default element.
                  codingRule.writeSettings(rootElement);
               }
               catch (WriteExternalException e) {
                  // A write failure is only logged; the comparison then runs on whatever part of
                  // the element was written.
                  logger.error(e);
               }
               if (!JDOMUtil.areElementsEqual(defaultConfig, rootElement)) {
                  alarm.cancelAllRequests();
                  alarm.addRequest(new Runnable() {
                     @Override
                     public void run() {
                        tree.repaint();
                     }
                  }, 300);
                  isProfileModified = true;
                  return;
               }
            }
         }
      }
      isProfileModified = false;
   }

   /**
    * Recomputes isProperSetting for the selected rule leaf only, since the watched options panel
    * always shows that rule. A change schedules a repaint and is pushed up to the category and
    * root flags.
    */
   private void syncSelectedRuleState() {
      final TreePath selection = tree.getSelectionPath();
      if (selection != null) {
         // Safe cast in practice because the root, category and rule nodes are all created as
         // MyTreeNode.
         final MyTreeNode node = (MyTreeNode)selection.getLastPathComponent();
         if (node.getUserObject() instanceof Descriptor) {
            final boolean isProperSetting = analysisProfile.isProperSetting(((Descriptor)node.getUserObject()).getKey());
            if (node.isProperSetting != isProperSetting) {
               alarm.cancelAllRequests();
               alarm.addRequest(new Runnable() {
                  @Override
                  public void run() {
                     tree.repaint();
                  }
               }, 300);
               node.isProperSetting = isProperSetting;
               updateParentProperSetting(node, (MyTreeNode)node.getParent());
            }
         }
      }
   }

   /**
    * Requires the model to be an AnalysisProfile, since it is cast to read its coding rules; an
    * empty rule array leaves descriptors empty.
    */
   private void recreateDescriptors() {
      if (analysisProfile == null) {
         return;
      }
      descriptors.clear();
      final AnalysisProfile profile = (AnalysisProfile)analysisProfile;
      final AnalysisProfileEntry[] codingRules = profile.getCodingRules();
      for (AnalysisProfileEntry codingRule : codingRules) {
         descriptors.add(new Descriptor(codingRule, profile));
      }
   }

   /**
    * Combo box with its browse button hidden, listing the available severities; used in the
    * options panel to pick a rule's level.
    */
   public static class LevelChooser extends ComboboxWithBrowseButton {
      private static class MyRenderer extends DefaultListCellRenderer {
         @Override
         public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Shows each severity as "As <name>" with the icon of the display level that matches
            // it.
            if (value instanceof HighlightSeverity) {
               HighlightSeverity level = (HighlightSeverity)value;
               setText(describeHighlightSeverity(level));
               setIcon(HighlightDisplayLevel.find(level).getIcon());
            }
            return this;
         }
      }

      /**
       * The TreeSet is ordered by the registrar's comparator, which also drops entries that
       * compare equal, so the five fixed severities appear once even if they are also registered.
       * The model is emptied first so the call can repopulate.
       */
      private static void populateSeverities(DefaultComboBoxModel model, SeverityRegistrar severityRegistrar) {
         model.removeAllElements();
         final Collection<HighlightSeverity> severities = new TreeSet<HighlightSeverity>(severityRegistrar);
         final Collection<SeverityRegistrar.SeverityBasedTextAttributes> infoTypes = severityRegistrar.getRegisteredHighlightingInfoTypes();
         for (SeverityRegistrar.SeverityBasedTextAttributes type : infoTypes) {
            severities.add(type.getSeverity());
         }
         severities.add(HighlightInfoType.BLOCKER_HS);
         severities.add(HighlightInfoType.CRITICAL_HS);
         severities.add(HighlightInfoType.MAJOR_HS);
         severities.add(HighlightInfoType.MINOR_HS);
         severities.add(HighlightInfoType.INFO_HS);
         for (HighlightSeverity severity : severities) {
            model.addElement(severity);
         }
      }

      /**
       * An empty selection maps to the major level rather than to null.
       */
      public HighlightDisplayLevel getLevel() {
         HighlightSeverity level = (HighlightSeverity)getComboBox().getSelectedItem();
         if (level == null) {
            return HighlightInfoType.MAJOR_HDL;
         }
         return HighlightDisplayLevel.find(level);
      }

      public void setLevel(HighlightDisplayLevel level) {
         getComboBox().setSelectedItem(level.getSeverity());
      }

      private final MyRenderer renderer = new MyRenderer();

      public LevelChooser(SeverityRegistrar severityRegistrar) {
         super();

         final JComboBox comboBox = getComboBox();
         final DefaultComboBoxModel model = new DefaultComboBoxModel();
         comboBox.setModel(model);
         populateSeverities(model, severityRegistrar);
         comboBox.setRenderer(renderer);

         // Only the combo box part is used, so the browse button is hidden.
         getButton().setVisible(false);
      }

   }

   /**
    * Tree node with a flag saying the rule differs from its base setting; for category and root
    * nodes the flag is true when any node below is, and the renderer paints flagged nodes blue.
    */
   public static class MyTreeNode extends CheckedTreeNode {
      public boolean isProperSetting;

      /**
       * Equal when both check state and user object match. hashCode below uses only the user
       * object, which stays consistent because equal nodes always share an equal user object.
       */
      @Override
      public boolean equals(Object obj) {
         if (!(obj instanceof MyTreeNode)) {
            return false;
         }
         MyTreeNode node = (MyTreeNode)obj;
         return isChecked() == node.isChecked() && (getUserObject() == null ? node.getUserObject() == null : node.getUserObject().equals(getUserObject()));
      }

      @Override
      public int hashCode() {
         return getUserObject() == null ? 0 : getUserObject().hashCode();
      }

      public MyTreeNode(final Object userObject, final boolean isChecked, final boolean thisNodeMarked) {
         super(userObject);
         isProperSetting = thisNodeMarked;
         setChecked(isChecked);
      }
   }

   /**
    * Key under which getData hands out this panel.
    */
   public static final DataKey<SingleAnalysisProfilePanel> PANEL_KEY = DataKey.create(SingleAnalysisProfilePanel.class.getName());

   /**
    * Popup action that sets one level on everything selected: a rule row gets it directly, a
    * category row passes it to its rules, and a row one level higher reaches rules two levels
    * down. Group flags are rebuilt as the OR of their children.
    */
   private class LevelSelection implements ActionListener {
      private final HighlightDisplayLevel level;

      @Override
      public void actionPerformed(ActionEvent e) {
         final int[] rows = tree.getSelectionRows();
         // Only with exactly one selected row does applyLevel redraw the description after each
         // rule update.
         final boolean singleRow = rows != null && rows.length == 1;
         for (int row = 0; rows != null && row < rows.length; row++) {
            final MyTreeNode node = (MyTreeNode)tree.getPathForRow(rows[row]).getLastPathComponent();
            final MyTreeNode parentNode = (MyTreeNode)node.getParent();
            if (node.getUserObject() instanceof Descriptor) {
               applyLevel(node, singleRow);
               updateParentProperSetting(node, parentNode);
            }
            else {
               // The group flag is cleared first and then ORed with each child. For example, after
               // the change a category with three rules, one of them still differing from base,
               // ends up flagged.
               node.isProperSetting = false;
               for (int i = 0; i < node.getChildCount(); i++) {
                  final MyTreeNode childNode = (MyTreeNode)node.getChildAt(i);
                  if (childNode.getUserObject() instanceof Descriptor) {
                     applyLevel(childNode, singleRow);
                  }
                  else {
                     childNode.isProperSetting = false;
                     for (int j = 0; j < childNode.getChildCount(); j++) {
                        final MyTreeNode grandChildNode = (MyTreeNode)childNode.getChildAt(j);
                        if (grandChildNode.getUserObject() instanceof Descriptor) {
                           applyLevel(grandChildNode, singleRow);
                        }
                        childNode.isProperSetting |= grandChildNode.isProperSetting;
                     }
                  }
                  node.isProperSetting |= childNode.isProperSetting;
               }
               updateParentProperSetting(node, parentNode);
            }
         }
         // After all updates, a single selection shows its own description, replacing any rule
         // description drawn inside applyLevel when a category row was chosen; several rows clear
         // the panels.
         if (rows != null && rows.length == 1) {
            showDescription(tree.getPathForRow(rows[0]));
         }
         else {
            clearDescription();
         }
         // Reloads the model so colors update, while keeping the expanded rows.
         refreshTree();
      }

      private void applyLevel(final MyTreeNode node, final boolean singleRow) {
         final HighlightDisplayKey key = ((Descriptor)node.getUserObject()).getKey();
         analysisProfile.setErrorLevel(key, level);
         node.isProperSetting = analysisProfile.isProperSetting(key);
         if (singleRow) {
            showDescription(new TreePath(node.getPath()));
         }
      }

      public LevelSelection(HighlightDisplayLevel level) {
         this.level = level;
      }
   }

   /**
    * Resets the profile to its base settings, then rebuilds the panel so the tree and options
    * reflect it.
    */
   public void resetToBaseAction() {
      analysisProfile.resetToBase();
      rebuildPanel();
   }

   /**
    * Refreshes the modified flag, drops each descriptor's cached config panel, rebuilds the nodes
    * under the current filter, and redisplays the selected rule's description.
    */
   private void rebuildPanel() {
      checkForModifications();
      for (final Descriptor descriptor : descriptors) {
         descriptor.resetConfigPanel();
      }
      // rebuild tree
      rebuildTree(filterComponent.getFilter(), true);
      refreshTree();
      showDescription(tree.getSelectionPath());
   }

   /**
    * Clears the profile settings, then rebuilds the panel in the same way as resetToBaseAction.
    */
   public void resetToEmptyAction() {
      analysisProfile.resetToEmpty();
      rebuildPanel();
   }

   /**
    * Asks for a name in a dialog and builds a new modifiable profile. It returns null on cancel,
    * on an import request with no providers, on a failed import, or when the name already exists.
    * A defaultSelection of -1 disables every copied rule, 1 resets to base, and any other value
    * keeps the copy as is.
    */
   public static ModifiableModel createNewProfile(final int defaultSelection, final ModifiableModel profileToBase,
                                                  final Project currentProject, final ProfileManager projectProfileManager,
                                                  final ProfileManager iDEProfileManager,
                                                  final String proposedProfileName,
                                                  final boolean isProjectLevelProfile) {
      // The option to store the profile with the other owner is offered only when a project
      // manager exists and the project is not the default one; its label depends on the current
      // level.
      final NewProfileInputDialog inputDialog = new NewProfileInputDialog(
         (projectProfileManager != null && !currentProject.isDefault()),
         proposedProfileName,
         isProjectLevelProfile ? "Save as IDE profile" : "Save as project profile", currentProject);
      inputDialog.show();
      if (!inputDialog.isOK()) {
         return null;
      }
      final CodingRulesProvider[] codingRulesProviders = Extensions.getExtensions(CodingRulesProvider.EP_NAME);
      // Import needs at least one CodingRulesProvider extension; without one, the user is told and
      // no profile is made.
      if (inputDialog.isCheckedImport() && codingRulesProviders.length == 0) {
         Messages.showErrorDialog(
            "You do not have any valid QAPlug modules installed with import capability",
            "Profile import error");
         return null;
      }

      final String newProfileName = inputDialog.getName();
      // Exclusive or of the current level and the dialog's check box. Example: a project-level
      // profile with the box unchecked gives true, so the project manager is used when present,
      // and setLocal gets false.
      boolean useOtherType = (isProjectLevelProfile && !inputDialog.isCheckedOtherType()) ||
         (!isProjectLevelProfile && inputDialog.isCheckedOtherType());
      final ProfileManager manager = useOtherType && projectProfileManager != null ? projectProfileManager : iDEProfileManager;
      // The name must be absent from the IDE manager's names and, when a project manager exists,
      // from its names too.
      if (ArrayUtil.find(iDEProfileManager.getAvailableProfileNames(), newProfileName) == -1 &&
         (projectProfileManager == null || ArrayUtil.find(projectProfileManager.getAvailableProfileNames(), newProfileName) == -1)) {
         final AnalysisProfile inspectionProfile =
            new AnalysisProfile(newProfileName, CodingRuleRegistrar.getInstance(), manager);
         final AnalysisProfile model = inspectionProfile.getModifiableModel();
         if (profileToBase != null) {
            model.copyFrom(profileToBase);
         }
         if (defaultSelection == -1) {
            final AnalysisProfileEntry[] entries = model.getCodingRules();
            for (AnalysisProfileEntry entry : entries) {
               model.disableCodingRule(entry.getShortName());
            }
         }
         else if (defaultSelection == 1) {
            model.resetToBase();
         }

         if (inputDialog.isCheckedImport()) {
            // An import starts from an empty model, so the copied base and the defaultSelection
            // choice are discarded.
            model.resetToEmpty();

            final String importSourcePath = inputDialog.getImportPath();
            ImportExportInfo importInfo = new ImportExportInfo();
            if (!QAPlugProjectProfilesConfigurable.importProfile(codingRulesProviders, model, importSourcePath, importInfo)) {
               return null;
            }
            else {
               Messages.showInfoMessage("Profile has been imported successfully\n\n" +
                                           QAPlugProjectProfilesConfigurable.prepareImportExportMsg(importInfo),
                                        "Profile import: " + model.getName()
                                       );
            }
         }
         // Set after any import, so the name typed in the dialog replaces whatever name the import
         // left on the model.
         model.setName(newProfileName);
         // Local means the profile was not moved to the other owner.
         model.setLocal(!useOtherType);
         return model;
      }
      else {
         Messages.showErrorDialog(QAPlugBundle.message("profile.new.unable.to.create.msg") + newProfileName + "\n" +
                                     QAPlugBundle.message("profile.already.exist.error.message", newProfileName),
                                  QAPlugBundle.message("profile.new.create.error.title")
         );
      }
      return null;
   }

   /**
    * Builds a copy under a given name without showing a dialog. It only rejects names already in
    * existingProfileNames. Project-level profiles use the project manager when one exists and are
    * marked non-local.
    */
   public static ModifiableModel createNewLocalProfileWithSpecifiedName(final ModifiableModel profileToBase,
                                                                        final ProfileManager projectProfileManager,
                                                                        final ProfileManager iDEProfileManager,
                                                                        final Collection<String> existingProfileNames,
                                                                        final String proposedProfileName,
                                                                        final boolean isProjectLevelProfile) {
      final ProfileManager manager = isProjectLevelProfile && projectProfileManager != null ? projectProfileManager : iDEProfileManager;
      if (existingProfileNames.contains(proposedProfileName)) {
         Messages.showErrorDialog(QAPlugBundle.message("profile.new.unable.to.create.msg") + proposedProfileName,
                                  QAPlugBundle.message("profile.new.create.error.title"));
         return null;
      }

      final AnalysisProfile analysisProfile =
         new AnalysisProfile(proposedProfileName, CodingRuleRegistrar.getInstance(), manager);
      final ModifiableModel modelProfile = analysisProfile.getModifiableModel();
      if (profileToBase != null) {
         modelProfile.copyFrom(profileToBase);
      }
      modelProfile.setName(proposedProfileName);
      modelProfile.setLocal(!isProjectLevelProfile);

      return modelProfile;
   }

   /**
    * Saves the visible state before the nodes are replaced, then rebuilds, reloads and restores
    * it. The first node is selected when the old selection did not survive the filter.
    */
   public void filterTree(String filter) {
      if (tree != null) {
         ((AnalysisProfile)analysisProfile).getExpandedNodes().saveVisibleState(tree);
         rebuildTree(filter, true);
         reloadTreeModel();
         restoreExpandedState();
         if (tree.getSelectionPath() == null) {
            TreeUtil.selectFirstNode(tree);
         }
      }
   }

   /**
    * reload fires selection events; the flag keeps the selection listener from saving them into
    * the profile.
    */
   private void reloadTreeModel() {
      rebuilding = true;
      ((DefaultTreeModel)tree.getModel()).reload();
      rebuilding = false;
   }

   /**
    * Restoring reselects saved paths, which would otherwise be written back through the selection
    * listener.
    */
   private void restoreExpandedState() {
      rebuilding = true;
      ((AnalysisProfile)analysisProfile).getExpandedNodes().restoreVisibleState(tree);
      rebuilding = false;
   }

   /**
    * Filter box driving the tree. When a non-empty filter begins, it freezes the expansion monitor
    * and expands everything so matches show; when the filter is cleared, it collapses the tree and
    * restores the frozen expansion. filter() goes through filterTree, which also saves the
    * profile's expansion state, while onlineFilter only rebuilds and reloads.
    */
   private class MyFilterComponent extends FilterComponent {
      private final TreeExpansionMonitor treeExpansionMonitor;

      @Override
      public void filter() {
         final String filter = getFilter();
         if (filter != null && filter.length() > 0 && !treeExpansionMonitor.isFreeze()) {
            treeExpansionMonitor.freeze();
         }
         filterTree(getFilter());
         TreeUtil.expandAll(tree);
         if (filter == null || filter.length() == 0) {
            TreeUtil.collapseAll(tree, 0);
            treeExpansionMonitor.restore();
         }
      }

      @Override
      protected void onlineFilter() {
         if (analysisProfile == null) return;
         final String filter = getFilter();
         if (filter != null && filter.length() > 0 && !treeExpansionMonitor.isFreeze()) {
            treeExpansionMonitor.freeze();
         }
         rebuildTree(filter, true);
         reloadTreeModel();
         TreeUtil.expandAll(tree);
         if (filter == null || filter.length() == 0) {
            TreeUtil.collapseAll(tree, 0);
            treeExpansionMonitor.restore();
         }
      }

      public MyFilterComponent() {
         // Keeps up to ten entries of history under the given key.
         super("ANALYSIS_FILTER_HISTORY", 10);
         // Register monitor to directly manage tree states:
         treeExpansionMonitor = TreeExpansionMonitor.install(tree);
      }
   }

   /**
    * Expand-all, collapse-all and the category grouping toggle. It must run after createTree,
    * since treeExpander and tree are created there.
    */
   private ActionToolbar createToolbar() {
      final CommonActionsManager actionManager = CommonActionsManager.getInstance();
      final DefaultActionGroup group = new DefaultActionGroup();
      group.add(actionManager.createExpandAllAction(treeExpander, tree));
      group.add(actionManager.createCollapseAllAction(treeExpander, tree));
      group.add(new ToggleAction("Sonar rules categories", "Enable grouping rules to Sonar categories", SONAR_WAY_ICON) {
         @Override
         public boolean isSelected(AnActionEvent e) {
            return showSonarWay;
         }

         @Override
         public void setSelected(AnActionEvent e, boolean state) {
            showSonarWay = state;
            rebuildPanel();
         }
      });

      // Targeting this panel lets the actions reach it through getData.
      ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("unknown", group, true);
      toolbar.setTargetComponent(this);
      return toolbar;
   }

   /**
    * Reloads the existing nodes without rebuilding them, keeping the expansion the profile stored.
    */
   private void refreshTree() {
      if (tree != null) {
         ((AnalysisProfile)analysisProfile).getExpandedNodes().saveVisibleState(tree);
         reloadTreeModel();
         restoreExpandedState();
      }
   }

   /**
    * Searches only rule nodes directly under a category for a key whose string equals fullName.
    * The break leaves only the inner loop, so if the key occurs under several categories the last
    * match is selected.
    */
   public void selectCodingRule(String fullName) {
      final int childCount = rootNode.getChildCount();
      MyTreeNode treeNode = null;
      for (int i = 0; i < childCount; i++) {
         final MyTreeNode child = (MyTreeNode)rootNode.getChildAt(i);
         final int grandChildCount = child.getChildCount();

         for (int j = 0; j < grandChildCount; j++) {
            // Assumes every node two levels down holds a Descriptor.
            if (((Descriptor)((DefaultMutableTreeNode)child.getChildAt(j)).getUserObject()).getKey().
               toString().equals(fullName)) {
               treeNode = (MyTreeNode)child.getChildAt(j);
               break;
            }
         }
      }
      if (treeNode != null) {
         // Centers on the row above the rule before selecting it.
         TreeUtil.showRowCentered(tree, tree.getRowForPath(new TreePath(treeNode.getPath())) - 1, true);
         TreeUtil.selectNode(tree, treeNode);
      }
   }

   /**
    * Builds the nodes first, then the tree around rootNode. A click-count of -1 keeps clicks from
    * toggling expansion, and checkbox changes are routed to applyCheckState. Listeners keep the
    * description, the selection and the expansion in step with the profile. The filter component
    * is created last because its monitor attaches to this tree.
    */
   private JScrollPane createTree() {
      rebuildTree(null, true);

      final MyTreeCellRenderer renderer = new MyTreeCellRenderer();
      tree = new CheckboxTreeBase(renderer, rootNode) {
         @Override
         public Dimension getPreferredScrollableViewportSize() {
            Dimension size = super.getPreferredScrollableViewportSize();
            return new Dimension(size.width + 10, size.height);
         }

         @Override
         public int getToggleClickCount() {
            return -1;
         }

         @Override
         protected void onNodeStateChanged(final CheckedTreeNode node) {
            applyCheckState((MyTreeNode)node);
         }
      };
      tree.setCellRenderer(renderer);
      tree.setRootVisible(true);
      tree.setShowsRootHandles(true);
      UIUtil.setLineStyleAngled(tree);
      TreeUtil.installActions(tree);
      // A single selected path shows its rule, any other count clears the panels. Unless a rebuild
      // is in progress, the selection is stored in this profile and in its parent, so it survives
      // rebuilds.
      tree.addTreeSelectionListener(new TreeSelectionListener() {
         @Override
         public void valueChanged(TreeSelectionEvent e) {
            if (tree.getSelectionPaths() != null && tree.getSelectionPaths().length == 1) {
               showDescription(tree.getSelectionPaths()[0]);
            }
            else {
               clearDescription();
            }
            if (!rebuilding) {
               AnalysisProfile inspectionProfile = (AnalysisProfile)analysisProfile;
               if (inspectionProfile != null) {
                  AnalysisProfile parent = inspectionProfile.getParentProfile();
                  if (parent != null) {
                     parent.getExpandedNodes().setSelectionPaths(tree.getSelectionPaths());
                  }
                  inspectionProfile.getExpandedNodes().setSelectionPaths(tree.getSelectionPaths());
               }
            }
         }
      });
      tree.addMouseListener(new PopupHandler() {
         @Override
         public void invokePopup(final Component comp, final int x, final int y) {
            // The popup opens only for a click on a row that is already selected; binarySearch
            // returning a negative value means the clicked row is not among them.
            final int[] rows = tree.getSelectionRows();
            if (rows == null || tree.getPathForLocation(x, y) == null ||
               Arrays.binarySearch(rows, tree.getRowForLocation(x, y)) <= -1) {
               return;
            }

            createLevelPopupMenu().show(comp, x, y);
         }
      });
      // Type-ahead search matches node text with leading non-alphanumeric characters stripped, the
      // same text used for sorting.
      new TreeSearch(tree, new Convertor<TreePath, String>() {
         @Override
         public String convert(final TreePath treePath) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
            final Object pathObject = node.getUserObject();
            if (pathObject instanceof Descriptor) {
               return getDisplayTextToSort(((Descriptor)pathObject).getText());
            }
            return getDisplayTextToSort(pathObject.toString());
         }
      });
      // A plain selection model, whose default mode allows several separate paths to be selected
      // for the level popup.
      tree.setSelectionModel(new DefaultTreeSelectionModel());
      final JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(tree);
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      // Collapsed before measuring, so the scroll pane's width is based on the collapsed tree plus
      // 20 pixels.
      TreeUtil.collapseAll(tree, 1);
      final Dimension dim = new Dimension(tree.getPreferredSize().width + 20, scrollPane.getPreferredSize().height);
      scrollPane.setPreferredSize(dim);
      scrollPane.setMinimumSize(dim);
      // Expansion changes are stored by node text in this profile and in its parent, which is what
      // restoreExpandedState later reads.
      tree.addTreeExpansionListener(new TreeExpansionListener() {
         private String getNodeText(final TreePath path) {
            final Object userObject = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();

            if (userObject instanceof Descriptor) {
               return ((Descriptor)userObject).getText();
            }

            // Non-rule nodes hold their category name as a String, so this cast covers them.
            return (String)userObject;
         }

         @Override
         public void treeCollapsed(TreeExpansionEvent event) {
            final AnalysisProfile inspectionProfile = (AnalysisProfile)analysisProfile;

            final String text = getNodeText(event.getPath());

            final AnalysisProfile parent = inspectionProfile.getParentProfile();
            if (parent != null) {
               parent.getExpandedNodes().collapseNode(text);
            }
            inspectionProfile.getExpandedNodes().collapseNode(text);
         }

         @Override
         public void treeExpanded(final TreeExpansionEvent event) {
            final AnalysisProfile inspectionProfile = (AnalysisProfile)analysisProfile;

            final String text = getNodeText(event.getPath());

            final AnalysisProfile parent = inspectionProfile.getParentProfile();
            if (parent != null) {
               parent.getExpandedNodes().expandNode(text);
            }
            inspectionProfile.getExpandedNodes().expandNode(text);
         }
      });

      // Both need the finished tree, and createToolbar later needs treeExpander.
      treeExpander = new DefaultTreeExpander(tree);
      filterComponent = new MyFilterComponent();

      return scrollPane;
   }

   /**
    * One menu item per severity, ordered by the registrar's comparator, each wired to a
    * LevelSelection for that level. It uses the same severity set as LevelChooser.
    */
   private JPopupMenu createLevelPopupMenu() {
      final JPopupMenu popupMenu = new JPopupMenu("Error level");
      final SeverityRegistrar severityRegistrar = ((SeverityProvider)(analysisProfile.getProfileManager())).getOwnSeverityRegistrar();
      final Set<HighlightSeverity> severities = new TreeSet<HighlightSeverity>(severityRegistrar);
      severities.add(HighlightInfoType.BLOCKER_HS);
      severities.add(HighlightInfoType.CRITICAL_HS);
      severities.add(HighlightInfoType.MAJOR_HS);
      severities.add(HighlightInfoType.MINOR_HS);
      severities.add(HighlightInfoType.INFO_HS);
      final Collection<SeverityRegistrar.SeverityBasedTextAttributes> infoTypes = severityRegistrar.getRegisteredHighlightingInfoTypes();
      for (SeverityRegistrar.SeverityBasedTextAttributes type : infoTypes){
         severities.add(type.getSeverity());
      }
      for (HighlightSeverity severity : severities) {
         final HighlightDisplayLevel level = HighlightDisplayLevel.find(severity);
         final String text = describeHighlightSeverity(level.getSeverity());
         final JMenuItem item = new JMenuItem(text);
         item.setIcon(level.getIcon());
         item.addActionListener(new LevelSelection(level));
         popupMenu.add(item);
      }
      return popupMenu;
   }

   /**
    * Example: a severity whose text is "MAJOR" becomes "As major".
    */
   private static String describeHighlightSeverity(final HighlightSeverity severity) {
      final StringBuilder sb = new StringBuilder();
      sb.append("As ");
      sb.append(severity.toString().toLowerCase());
      return sb.toString();
   }

   /**
    * Enables or disables the rule by its key name, and marks its group and the root as the other
    * edits do. If the toggled node is selected, its description is redrawn so the options panel
    * follows the new check state.
    */
   private void applyCheckState(final MyTreeNode checkedNode) {
      final Object object = checkedNode.getUserObject();
      if (object instanceof Descriptor) {
         final Descriptor descriptor = (Descriptor)object;
         final HighlightDisplayKey key = descriptor.getKey();
         final String name = key.toString();
         if (checkedNode.isChecked()) {
            analysisProfile.enableCodingRule(name);
         }
         else {
            analysisProfile.disableCodingRule(name);
         }
         checkedNode.isProperSetting = analysisProfile.isProperSetting(key);
         updateParentProperSetting(checkedNode, (MyTreeNode)checkedNode.getParent());
      }
      // Reached for category nodes too; they change nothing in the profile, and showDescription on
      // them clears the panels.
      final TreePath path = new TreePath(checkedNode.getPath());
      if (Comparing.equal(tree.getSelectionPath(), path)) {
         showDescription(path);
      }
   }

   /**
    * A flagged node flags its parent and the root at once. An unflagged node makes the parent
    * recheck its children, and the root is flagged if the parent still is or any category is. Only
    * two levels are handled.
    */
   private void updateParentProperSetting(final MyTreeNode node, final MyTreeNode parentNode) {
      if (parentNode != null) {
         if (node.isProperSetting) {
            parentNode.isProperSetting = true;
            rootNode.isProperSetting = true;
         }
         else {
            parentNode.isProperSetting = hasProperSettingChild(parentNode);
            rootNode.isProperSetting = parentNode.isProperSetting || hasProperSettingChild(rootNode);
         }
      }
   }

   /**
    * Looks at direct children only.
    */
   private static boolean hasProperSettingChild(final MyTreeNode node) {
      for (int i = 0; i < node.getChildCount(); i++) {
         final MyTreeNode child = (MyTreeNode)node.getChildAt(i);
         if (child.isProperSetting) return true;
      }
      return false;
   }

   /**
    * Accepts a rule when its text or category contains the whole filter, or when a keyword is in
    * its text or category. Otherwise the keywords are checked against the rule description: in
    * any-mode one description hit is enough; in all-mode every keyword needs a hit. Example in
    * all-mode: keywords {a, b}, with only a in the description, gives false at b. Then each rule
    * set must contain the key in all-mode, or any one in any-mode. Falling through returns
    * matchAll.
    */
   private static boolean matchesFilter(Descriptor descriptor,
                                        String filter,
                                        boolean matchAll,
                                        List ruleSets,
                                        Set keywords,
                                        boolean showSonarWay) {
      filter = filter.toLowerCase();
      if (StringUtil.containsIgnoreCase(descriptor.getText(), filter)) {
         return true;
      }
      if (StringUtil.containsIgnoreCase(descriptor.getGroup(showSonarWay), filter)) {
         return true;
      }
      for (Object o : keywords) {
         String keyword = (String)o;
         if (StringUtil.containsIgnoreCase(descriptor.getText(), keyword)) {
            return true;
         }
         if (StringUtil.containsIgnoreCase(descriptor.getGroup(showSonarWay), keyword)) {
            return true;
         }

         String description;
         try {
            // The description is reloaded for each keyword; a read error counts as no description.
            description = descriptor.getCodingRule().loadDescription();
         }
         catch (IOException e) {
            description = null;
         }
         if (description != null && StringUtil.containsIgnoreCase(description.toLowerCase(), keyword)) {
            if (!matchAll) {
               return true;
            }
            else {
               continue;
            }
         }

         if (matchAll) {
            return false;
         }
      }

      for (Object o : ruleSets) {
         Set ruleSet = (Set)o;
         if (!ruleSet.contains(descriptor.getKey().toString())) {
            if (matchAll) {
               return false;
            }
            continue;
         }
         if (!matchAll) {
            return true;
         }
      }

      return matchAll;
   }

   /**
    * Clears the root and refills it with one leaf per descriptor that passes the filter, filed
    * under its category node. Leaf check state and flag come from the profile, and the category
    * and root flags are ORed from the leaves. SearchUtil.findKeys fills keywords and returns the
    * rule sets used by matchesFilter. Nodes are sorted at the end.
    */
   private void rebuildTree(String filter, boolean matchAll) {
      if (analysisProfile == null) return;
      rootNode.removeAllChildren();
      rootNode.setChecked(false);
      rootNode.isProperSetting = false;

      final List<Set> ruleSets = new ArrayList<Set>();
      final Set<String> keywords = new HashSet<String>();
      if (filter != null && filter.length() > 0) {
         ruleSets.addAll(SearchUtil.findKeys(filter, keywords));
      }

      for (Descriptor descriptor : descriptors) {
         if (filter != null && filter.length() > 0) {
            if (!matchesFilter(descriptor, filter, matchAll, ruleSets, keywords, showSonarWay)) {
               continue;
            }
         }
         final HighlightDisplayKey key = descriptor.getKey();
         final boolean enabled = analysisProfile.isCodingRuleEnabled(key);
         final boolean properSetting = analysisProfile.isProperSetting(key);
         final MyTreeNode leaf = new MyTreeNode(descriptor, enabled, properSetting);
         final MyTreeNode groupNode = findOrCreateCategory(rootNode, descriptor.getGroup(showSonarWay));
         groupNode.add(leaf);
         groupNode.isProperSetting |= properSetting;
         // The root ends up enabled when at least one shown rule is enabled.
         rootNode.setEnabled(rootNode.isEnabled() || enabled);
         rootNode.isProperSetting |= properSetting;
      }

      // nothing matched every keyword: retry accepting any single match
      if (filter != null && matchAll && rootNode.getChildCount() == 0) {
         // The retry runs with matchAll false, so it cannot recurse again; single-word filters are
         // not retried.
         Set words = SearchableOptionsRegistrar.getInstance().getProcessedWords(filter);
         if (words.size() > 1) {
            rebuildTree(filter, false);
         }
      }

      sortTree();
   }

   /**
    * Categories compare by name and rules by text, case-insensitively and after prefix stripping;
    * any mixed pair returns -1.
    */
   private void sortTree() {
      final Comparator<MyTreeNode> comparator = new Comparator<MyTreeNode>() {
         @Override
         public int compare(MyTreeNode n1, MyTreeNode n2) {
            String d1 = null;
            String d2 = null;
            final Object userObject1 = n1.getUserObject();
            final Object userObject2 = n2.getUserObject();
            if (userObject1 instanceof String && userObject2 instanceof String) {
               d1 = (String)userObject1;
               d2 = (String)userObject2;
            }
            if (userObject1 instanceof Descriptor && userObject2 instanceof Descriptor) {
               d1 = ((Descriptor)userObject1).getText();
               d2 = ((Descriptor)userObject2).getText();
            }
            if (d1 != null && d2 != null) {
               return getDisplayTextToSort(d1).compareToIgnoreCase(getDisplayTextToSort(d2));
            }
            return -1;
         }
      };
      TreeUtil.sort(rootNode, comparator);
   }

   /**
    * Drops leading characters that are not letters or digits. For example "--[x] Foo" becomes "x]
    * Foo"; an empty or all-symbol string comes back empty.
    */
   public static String getDisplayTextToSort(String description) {
      if (description.length() == 0) {
         return description;
      }
      //skip prefix
      while (true) {
         final char firstChar = description.charAt(0);
         if (Character.isLetterOrDigit(firstChar)) {
            break;
         }
         description = description.substring(1);
         if (description.length() == 0) {
            break;
         }
      }

      return description;
   }

   /**
    * For a rule node, fills the editor pane with its description, with filter matches marked up,
    * and rebuilds the options panel from a new severity chooser plus the rule's own config panel.
    * Options are enabled only if the rule is checked; other nodes clear both panels. A null path
    * does nothing.
    */
   private void showDescription(final TreePath path) {
      if (path == null) return;
      final MyTreeNode node = (MyTreeNode)path.getLastPathComponent();
      final Object userObject = node.getUserObject();
      if (userObject instanceof Descriptor) {
         final Descriptor descriptor = (Descriptor)userObject;
         final String description = descriptor.loadDescription();
         if (description != null) {
            try {
               editorPane.read(new StringReader(SearchUtil.markup(description, filterComponent.getFilter())),
                               null);
            }
            catch (IOException e1) {
               // If the marked-up text cannot be read, a bold loading message is shown instead.
               try {
                  editorPane.read(new StringReader("<html><body><b>" + LOADING_TEXT + "</b></body></html>"), null);
               }
               catch (IOException e) {
                  logger.debug(e);
               }
            }
         }
         else {
            try {
               editorPane.read(new StringReader("<html><body></body></html>"), null);
            }
            catch (IOException e) {
               logger.debug(e);
            }
         }
         final LevelChooser chooser = new LevelChooser(((SeverityProvider)(analysisProfile.getProfileManager())).getOwnSeverityRegistrar());
         // The listener is added before setLevel, so the initial selection also fires it; the
         // level then equals the stored one, modified stays false, and only the same level is
         // written back.
         chooser.getComboBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               final boolean modified = !analysisProfile.getErrorLevel(descriptor.getKey()).equals(chooser.getLevel());
               analysisProfile.setErrorLevel(descriptor.getKey(), chooser.getLevel());
               if (modified) node.isProperSetting = analysisProfile.isProperSetting(descriptor.getKey());
            }
         });
         chooser.setLevel(analysisProfile.getErrorLevel(descriptor.getKey()));
         final JPanel wholePanel = new JPanel(new GridBagLayout());
         final JLabel label = new JLabel("Severity");
         wholePanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE, new Insets(0, 5, 5, 10), 0, 0));
         final Dimension preferredSize = new Dimension(150, chooser.getPreferredSize().height);
         chooser.setPreferredSize(preferredSize);
         chooser.setMinimumSize(preferredSize);
         wholePanel.add(chooser, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
         final JComponent additionalConfigPanel = descriptor.getAdditionalConfigPanel();
         if (additionalConfigPanel != null) {
            wholePanel.add(additionalConfigPanel,
                           new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.BOTH, new Insets(0, 5, 5, 10), 0, 0));
         }
         else {
            final JPanel panel = new JPanel();
            wholePanel.add(panel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                         GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
         }
         // Old content is removed so only the current rule's options are shown.
         optionsPanel.removeAll();
         optionsPanel.add(wholePanel);
         optionsPanel.validate();
         GuiUtils.enableChildren(optionsPanel, node.isChecked());
      }
      else {
         clearDescription();
      }
   }

   /**
    * Resets both panels to empty content; needs editorPane and optionsPanel to exist already.
    */
   private void clearDescription() {
      optionsPanel.removeAll();
      optionsPanel.add(new JPanel());
      try {
         editorPane.read(new StringReader("<html><body></body></html>"), null);
      }
      catch (IOException e) {
         logger.debug(e);
      }
      optionsPanel.validate();
   }

   /**
    * Finds a category child by exact name, or appends a new unchecked one; its order is fixed
    * later by sortTree.
    */
   private static MyTreeNode findOrCreateCategory(final MyTreeNode root, final String category) {
      final int childCount = root.getChildCount();
      for (int i = 0; i < childCount; i++) {
         final MyTreeNode child = (MyTreeNode)root.getChildAt(i);
         if (category.equals(child.getUserObject())) {
            return child;
         }
      }

      final MyTreeNode child = new MyTreeNode(category, false, false);
      root.add(child);
      return child;
   }

   /**
    * Returns its argument so isModified can return the result directly.
    */
   public boolean setSelectedProfileModified(final boolean isSelectedProfileModified) {
      analysisProfile.setModified(isSelectedProfileModified);
      return isSelectedProfileModified;
   }

   public ModifiableModel getModifiableModel() {
      return analysisProfile;
   }

   public void setFilter(final String filter) {
      filterComponent.setFilter(filter);
   }

   public void setAndSelectFilter(final String filter) {
      setFilter(filter);
      filterComponent.selectText();
      filterComponent.requestFocusInWindow();
   }

   /**
    * Reset is offered when any rule in the current tree differs from its base.
    */
   public boolean isResetEnabled() {
      return rootNode.isProperSetting;
   }

   /**
    * Categories are bold, rules plain with a gray "Not available" suffix when no rule entry
    * exists, and unselected flagged nodes are blue. SearchUtil highlights filter matches in the
    * text; filterComponent is still null during the first rendering.
    */
   private class MyTreeCellRenderer extends CheckboxTreeBase.CheckboxTreeCellRendererBase {
      @Override
      public void customizeCellRenderer(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row,
                                        final boolean hasFocus) {
         final MyTreeNode node = (MyTreeNode)value;
         final Object userObject = node.getUserObject();
         final Color textBackground =
            selected ? UIUtil.getTreeSelectionBackground() : UIUtil.getTreeTextBackground();
         setBackground(textBackground);
         String text = null;
         int fontStyle = Font.PLAIN;
         String description = null;
         if (userObject instanceof String) {
            text = (String)userObject;
            fontStyle = Font.BOLD;
         }
         else if (userObject instanceof Descriptor) {
            final Descriptor descriptor = (Descriptor)userObject;
            text = descriptor.getText();
            description = getDescription(descriptor);
         }
         final Color foreground = selected ? UIUtil.getTreeSelectionForeground() : node.isProperSetting ? Color.BLUE :
                                     UIUtil.getTreeTextForeground();
         if (text != null) {
            SearchUtil.appendFragments(filterComponent == null ? null : filterComponent.getFilter(), text, fontStyle, foreground,
                                       textBackground, getTextRenderer());
         }
         if (description != null) {
            getTextRenderer().append(" " + description, selected ? new SimpleTextAttributes(Font.PLAIN, foreground) : SimpleTextAttributes.GRAYED_ATTRIBUTES);
         }

         setForeground(foreground);
      }
   }

   private String getDescription(final Descriptor descriptor) {
      final AnalysisProfileEntry rule = descriptor.getCodingRule();
      return rule == null ? "Not available" : null;
   }

   /**
    * Fixes the width at 700; createMainPanel divides by it to set the splitter position.
    */
   @Override
   public Dimension getPreferredSize() {
      return new Dimension(700, -1);
   }

   /**
    * After this the profile is null, so any pending watcher callback skips its work.
    */
   public void disposeUI() {
      alarm.cancelAllRequests();
      filterComponent.dispose();
      analysisProfile = null;
   }

   /**
    * Order matters: the editor pane and descriptors come first, then clearDescription once
    * optionsPanel exists, then createTree, which also creates the filter, then the toolbar, which
    * needs treeExpander.
    */
   private JPanel createMainPanel() {
      editorPane = new JEditorPane("text/html", "<html><body></body></html>");
      editorPane.setEditable(false);
      editorPane
         .addHyperlinkListener(new BrowserHyperlinkListener());

      recreateDescriptors();
      // On this first call filterComponent is still null, so all rules are added.
      rebuildTree(filterComponent == null ? null : filterComponent.getFilter(), true);

      final JPanel descriptionPanel = new JPanel();
      descriptionPanel.setBorder(IdeBorderFactory.createTitledBorder("Description"));
      descriptionPanel.setLayout(new BorderLayout());
      descriptionPanel.add(ScrollPaneFactory.createScrollPane(editorPane), BorderLayout.CENTER);
      final JPanel rightPanel = new JPanel(new GridLayout(2, 1, 0, 5));
      rightPanel.add(descriptionPanel);

      optionsPanel = new JPanel(new BorderLayout());

      optionsPanel.setBorder(IdeBorderFactory.createTitledBorder("Options"));
      clearDescription();
      rightPanel.add(optionsPanel);

      final JPanel treePanel = new JPanel(new BorderLayout());
      treePanel.add(createTree(), BorderLayout.CENTER);

      JPanel upperPanel = new JPanel(new GridBagLayout());
      upperPanel.setBorder(IdeBorderFactory.createEmptyBorder(2, 0, 2, 0));

      upperPanel.add(createToolbar().getComponent(),
                     new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));
      upperPanel.add(filterComponent,
                     new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));
      treePanel.add(upperPanel, BorderLayout.NORTH);
      final Splitter splitter = new Splitter(false);
      splitter.setShowDividerControls(false);
      splitter.setFirstComponent(treePanel);
      splitter.setSecondComponent(rightPanel);

      // Gives the tree its preferred share; for example, a 280-pixel tree panel gives 280 / 700 =
      // 0.4.
      splitter.setProportion((float)treePanel.getPreferredSize().width / getPreferredSize().width);
      splitter.setHonorComponentsMinimumSize(true);

      mainPanel.add(splitter, BorderLayout.CENTER);
      mainPanel.setBorder(IdeBorderFactory.createEmptyBorder(2, 2, 0, 2));
      return mainPanel;
   }

   /**
    * Reports a change if the flag is set, the model says it changed, the name differs from
    * profileName, or any rule's enabled state or level differs from its descriptor. It also pushes
    * the result into the model's modified flag.
    */
   public boolean isModified() {
      if (isProfileModified) {
         return true;
      }
      if (analysisProfile.isChanged()) {
         return true;
      }

      if (!Comparing.strEqual(profileName, analysisProfile.getName())) {
         return true;
      }

      for (Descriptor descriptor : descriptors) {
         if (analysisProfile.isCodingRuleEnabled(descriptor.getKey()) != descriptor.isEnabled()) {
            return setSelectedProfileModified(true);
         }
         if (!analysisProfile.getErrorLevel(descriptor.getKey()).equals(descriptor.getLevel())) {
            return setSelectedProfileModified(true);
         }
      }
      setSelectedProfileModified(false);
      return false;
   }

   /**
    * Reloads the panel from the current model and puts the filter text back after resetting the
    * filter box.
    */
   public void reset() {
      isProfileModified = false;
      setProfile(analysisProfile);
      final String selectedName = filterComponent.getFilter();
      filterComponent.reset();
      filterComponent.setSelectedItem(selectedName);
   }

   /**
    * Clears the filter and expands every row, so that row positions follow from the model's
    * category and rule counts. Then each checked rule's parameters are read from its config
    * widgets and validated. On any invalid value it shows an error and selects the last bad rule;
    * otherwise it commits the model and switches to a fresh model of the parent profile.
    */
   public void apply() throws ConfigurationException {
      final ModifiableModel modelProfile = getModifiableModel();
      final AnalysisProfile parentProfile = modelProfile.getParentProfile();

      filterTree("");
      // getRowCount grows as rows are expanded, so the loop also reaches rows that appear during
      // the loop.
      for (int treeRowN = 0; treeRowN < tree.getRowCount(); treeRowN++) {
         tree.expandRow(treeRowN);
      }

      TreePath lastInvalidPath = null;
      StringBuilder errorMessage = new StringBuilder(
         "Following rules contain invalid parameters' values:\n\n");
      // Assumes two levels below the root, category then rule, so every grandchild holds a
      // Descriptor.
      for (int iCategory = 0;
           iCategory < tree.getModel().getChildCount(tree.getModel().getRoot());
           iCategory++) {
         for (int iRule = 0;
              iRule <
                 tree.getModel().getChildCount(tree.getModel().getChild(
                    tree.getModel().getRoot(),
                    iCategory));
              iRule++) {
            final MyTreeNode treeNode = (MyTreeNode)tree.getModel().getChild(
               tree.getModel().getChild(
                  tree.getModel().getRoot(),
                  iCategory),
               iRule);

            final Descriptor descriptor = (Descriptor)treeNode.getUserObject();
            final AnalysisProfileEntry rule = descriptor.getCodingRule();

            if (treeNode.isChecked()) {
               final JComponent configPanel = descriptor.getAdditionalConfigPanel();

               int iParam = 0;
               boolean isCurrentRuleTitleDisplayed = false;
               // Parameter widgets are located by position: the config panel's viewport, its
               // params panel, one panel per parameter in order, and the editor at index 1 of
               // each.
               for (Object o : rule.getParams()) {
                  //check validity of new value
                  final JViewport viewport = (JViewport)configPanel.getComponent(0);
                  final JPanel paramsPanel = (JPanel)viewport.getComponent(0);
                  final JPanel oneParamPanel = (JPanel)paramsPanel.getComponent(iParam);
                  String stringValue = null;
                  final JComponent comp = (JComponent)oneParamPanel.getComponent(1);

                  if (o instanceof CodingRuleBooleanParam) {
                     final JComboBox combo = (JComboBox)comp;
                     Object value = combo.getSelectedItem();
                     stringValue = value != null ? value.toString() : null;
                  }
                  else {
                     final JTextField field = (JTextField)comp;
                     stringValue = field.getText();
                  }

                  // Both the stored value and the edited value must pass isValid; otherwise the
                  // else branch marks the widget red.
                  if (((CodingRuleParam)o).isValid(((CodingRuleParam)o).getStringValue()) &&
                     ((CodingRuleParam)o).isValid(stringValue)) {
                     final CodingRuleParam param = (CodingRuleParam)o;
                     final String ruleName = rule.getDisplayName();
                     // For this rule, the "classes" and "packages" parameters are checked as a
                     // pair: an empty one is marked invalid when the stored value of the other, at
                     // index 1 or 0, is empty or null.
                     if ("Loose Package Coupling".equals(ruleName)) {
                        if ("classes".equals(param.getName()) &&
                            ("".equals(param.getValue()) || stringValue.isEmpty())) {
                           if ("".equals(rule.getParams().get(1).getStringValue()) ||
                               rule.getParams().get(1).getStringValue() == null) {
                              comp.setBorder(new LineBorder(Color.RED));
                              // row of this rule in the fully expanded tree
                              int rowN = 2;
                              for (int i_category = 0; i_category < iCategory; i_category++) {
                                 rowN += tree.getModel().getChildCount(
                                    tree.getModel().getChild(
                                       tree.getModel().getRoot(), i_category)) +
                                    1;
                              }
                              lastInvalidPath = tree.getPathForRow(rowN + iRule);
                              if (!isCurrentRuleTitleDisplayed) {
                                 errorMessage.append("- ").append(ruleName).append("\n");
                                 isCurrentRuleTitleDisplayed = true;
                              }
                           }
                        }
                        else if ("packages".equals(param.getName()) &&
                                 ("".equals(param.getValue()) || stringValue.isEmpty()) &&
                                 ("".equals(rule.getParams().get(0).getStringValue()) ||
                                    rule.getParams().get(0).getStringValue() == null)) {
                           comp.setBorder(new LineBorder(Color.RED));
                           // row of this rule in the fully expanded tree
                           int rowN = 2;
                           for (int i_category = 0; i_category < iCategory; i_category++) {
                              rowN += tree.getModel().getChildCount(
                                 tree.getModel().getChild(
                                    tree.getModel().getRoot(), i_category)) + 1;
                           }
                           lastInvalidPath = tree.getPathForRow(rowN + iRule);
                           if (!isCurrentRuleTitleDisplayed) {
                              errorMessage.append("- ").append(ruleName).append("\n");
                              isCurrentRuleTitleDisplayed = true;
                           }
                        }
                     }
                  }
                  else {
                     comp.setBorder(new LineBorder(Color.RED));
                     // row of this rule in the fully expanded tree
                     int rowN = 2;
                     for (int i_category = 0; i_category < iCategory; i_category++) {
                        rowN += tree.getModel().getChildCount(
                           tree.getModel().getChild(tree.getModel().getRoot(),
                                                    i_category)) + 1;
                     }
                     lastInvalidPath = tree.getPathForRow(rowN + iRule);
                     if (!isCurrentRuleTitleDisplayed) {
                        errorMessage.append("- ").append(rule.getDisplayName()).append("\n");
                        isCurrentRuleTitleDisplayed = true;
                     }
                  }

                  iParam++;
               }
            }
         }
      }

      // A non-null path means at least one invalid value was found; only the last one found is
      // selected.
      if (lastInvalidPath != null) {
         Messages.showErrorDialog(
            "There are some invalid rules in profile: " + modelProfile.getName() +
            "\n" + errorMessage.toString(),
            "Invalid values of profile: " + modelProfile.getName());

         tree.setExpandsSelectedPaths(true);
         tree.setSelectionPath(lastInvalidPath);
         tree.scrollPathToVisible(lastInvalidPath);
      }
      else {
         try {
            // A storage failure is reported as a ConfigurationException carrying its message.
            modelProfile.commit();
         }
         catch (IOException e) {
            throw new ConfigurationException(e.getMessage());
         }
         // The parent was read before commit; the panel continues on a new modifiable model from
         // it.
         setProfile(parentProfile.getModifiableModel());
         setSelectedProfileModified(false);
         isProfileModified = false;
      }
   }

   /**
    * Compares enabled state and level against each descriptor, as the loop in isModified does, but
    * leaves the model's modified flag untouched.
    */
   private boolean isProfileModified() {
      for (Descriptor myDescriptor : descriptors) {
         if (analysisProfile.isCodingRuleEnabled(myDescriptor.getKey()) != myDescriptor.isEnabled()) {
            return true;
         }
         if (!analysisProfile.getErrorLevel(myDescriptor.getKey()).equals(myDescriptor.getLevel())) {
            return true;
         }
      }
      return false;
   }

   /**
    * Returns this panel only for PANEL_KEY, and null for every other id.
    */
   public Object getData(String dataId) {
      if (dataId.equals(PANEL_KEY.getName())) {
         return this;
      }
      return null;
   }

   /**
    * Takes the name as the new baseline for isModified, rebuilds the descriptors, and refilters
    * the tree with the current filter text.
    */
   private void setProfile (ModifiableModel profile) {
      analysisProfile = profile;
      if (analysisProfile != null)
         profileName = analysisProfile.getName();
      recreateDescriptors();
      filterTree(filterComponent == null ? null : filterComponent.getFilter());
   }
}
