package com.pellarex.qaplug.scanner;

import com.intellij.analysis.AnalysisScope;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.ApplicationProfileManager;
import com.intellij.profile.Profile;
import com.intellij.profile.ProfileManager;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.TitledSeparator;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.pellarex.qaplug.CompatibilityFacade;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AnalyzeCodeScope extends DialogWrapper
{
    private JPanel centralPanel;

    private JRadioButton wholeProjectRadioButton;
    private JRadioButton moduleRadioButton;
    private JRadioButton uncommitedFilesRadioButton;
    private JRadioButton virtualFileRadioButton;
    private JRadioButton customScopeRadioButton;

    private JComboBox uncommitedFilesComboBox;
    private ScopeChooserComboBox customScopeComboBox;

    private JCheckBox includeTestSourcesBox;

    private JRadioButton analysisRunWithEditorSettings;
    private JRadioButton analysisRunWithChosenProfile;
    private ComboboxWithBrowseButton analysisChooseProfile;

    private JPanel uncommitedFilesPanel;

    private Project project;
    private String moduleName;
    private AnalysisScope analysisScope;
    // The root profile when the dialog opened, put back on cancel; the combo changes it while
    // the user chooses, but not while its profiles are being (re)loaded.
    private String rootProfileName;
    private boolean loadingProfiles;

    public AnalyzeCodeScope(final Project project, final AnalysisScope analysisScope, String moduleName, String place)
    {
        super(project, true);

        this.project = project;
        this.moduleName = moduleName;
        this.analysisScope = analysisScope;

        $$$setupUI$$$();
        init();

        setTitle("Specify Analysis Scope");

        selectScope(analysisScope);

        if (moduleName != null)
        {
            moduleRadioButton.setText("Module '" + moduleName + "'");
        }
        else if (!moduleRadioButton.isSelected())
        {
            moduleRadioButton.setVisible(false);
        }

        customScopeComboBox.init(project, null);

        if (place.equals("MainMenu"))
        {
            wholeProjectRadioButton.setSelected(true);
        }
        else if (place.equals("ChangesViewToolbar") || place.equals("ChangesViewPopup"))
        {
            customScopeRadioButton.setSelected(true);
            customScopeComboBox.setEnabled(true);
            customScopeComboBox.init(project, "Changed Files");
        }

        checkUncommitedFiles(project, analysisScope);
        checkTestSources(analysisScope);
        
        virtualFileRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                uncommitedFilesComboBox.setEnabled(false);
                customScopeComboBox.setEnabled(false);
                checkTestSources(analysisScope);
            }
        });

        initAnalysisProfilePane(project);
    }

    @Override
    protected void init()
    {
        super.init();
        uncommitedFilesRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                uncommitedFilesComboBox.setEnabled(true);
                customScopeComboBox.setEnabled(false);
                includeTestSourcesBox.setEnabled(true);
            }
        });

        customScopeRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                customScopeComboBox.setEnabled(true);
                uncommitedFilesComboBox.setEnabled(false);
                includeTestSourcesBox.setEnabled(true);
            }
        });

        ActionListener defaultActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                uncommitedFilesComboBox.setEnabled(false);
                customScopeComboBox.setEnabled(false);
                includeTestSourcesBox.setEnabled(true);
            }
        };
        wholeProjectRadioButton.addActionListener(defaultActionListener);
        moduleRadioButton.addActionListener(defaultActionListener);
        customScopeComboBox.setEnabled(false);
    }

    private void checkTestSources(AnalysisScope analysisScope)
    {
        includeTestSourcesBox.setEnabled(true);
        if (virtualFileRadioButton.isSelected() && (!analysisScope.containsSources(true) || !analysisScope.containsSources(false)))
        {
            includeTestSourcesBox.setSelected(analysisScope.containsSources(true));
            includeTestSourcesBox.setEnabled(false);
        }
    }

    private void checkUncommitedFiles(final Project project, final AnalysisScope analysisScope)
    {
        final ChangeListManager changeListManager = ChangeListManager.getInstance(project);
        final boolean uncommitedFilesExist = changeListManager.getAffectedFiles().size()>0;
        if (uncommitedFilesExist)
        {
            // scope type 10: uncommitted files
            uncommitedFilesRadioButton.setSelected(analysisScope.getScopeType()==10);
        }
        uncommitedFilesRadioButton.setVisible(uncommitedFilesExist);

        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        comboBoxModel.addElement("All");
        for (LocalChangeList changeList : changeListManager.getChangeListsCopy())
        {
            comboBoxModel.addElement(changeList.getName());
        }
        uncommitedFilesComboBox.setModel(comboBoxModel);
        uncommitedFilesComboBox.setEnabled(uncommitedFilesRadioButton.isSelected());
        uncommitedFilesComboBox.setVisible(uncommitedFilesExist);
        uncommitedFilesPanel.setVisible(uncommitedFilesExist);
    }

    private void selectScope(final AnalysisScope analysisScope)
    {
        switch (analysisScope.getScopeType())
        {
            case AnalysisScope.PROJECT:
                virtualFileRadioButton.setVisible(false);
                wholeProjectRadioButton.setText(analysisScope.getShortenName());
                wholeProjectRadioButton.setSelected(true);
                break;
            case AnalysisScope.DIRECTORY:
            case AnalysisScope.FILE:
            case 5:
            case AnalysisScope.MODULES:
            case AnalysisScope.VIRTUAL_FILES:
                virtualFileRadioButton.setText(analysisScope.getShortenName());
                virtualFileRadioButton.setMnemonic(virtualFileRadioButton.getText().charAt(0));
                virtualFileRadioButton.setSelected(true);
                break;
            case AnalysisScope.MODULE:
                virtualFileRadioButton.setVisible(false);
                moduleRadioButton.setText(analysisScope.getShortenName());
                moduleRadioButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    protected JComponent createCenterPanel()
    {
        return centralPanel;
    }

    public AnalysisScope getSelectedScope()
    {
        AnalysisScope toReturn = null;
        if (wholeProjectRadioButton.isSelected())
        {
            toReturn = new AnalysisScope(project);
        }
        else if (moduleRadioButton.isSelected())
        {
            if(analysisScope.getScopeType() != AnalysisScope.MODULE )
            {
                Module[] modules = ModuleManager.getInstance(project).getModules();
                for(Module module : modules)
                {
                    if(module.getName().equals(moduleName)){
                        toReturn = new AnalysisScope(module);
                        break;
                    }
                }
            }
            else
                toReturn = analysisScope;
        }
        else if (uncommitedFilesRadioButton.isSelected())
        {
            final String changeListName = (String) uncommitedFilesComboBox.getSelectedItem();
            final ChangeListManager changeListManager = ChangeListManager.getInstance(project);
            List<VirtualFile> modifiedFiles = Collections.emptyList();
            if (uncommitedFilesComboBox.getSelectedIndex() == 0)
            {
                modifiedFiles = changeListManager.getAffectedFiles();
            }
            else
            {
                for (LocalChangeList changeList : changeListManager.getChangeLists())
                {
                    if (changeListName.equals(changeList.getName()))
                    {
                        modifiedFiles = new ArrayList<VirtualFile>();
                        final Collection<Change> changes = changeList.getChanges();
                        for (Change change : changes)
                        {
                            ContentRevision afterRevision = change.getAfterRevision();
                            if (afterRevision != null)
                            {
                                modifiedFiles.add(afterRevision.getFile().getVirtualFile());
                            }
                        }
                    }
                }
            }
            toReturn = new AnalysisScope(project, modifiedFiles);
        }
        else if(virtualFileRadioButton.isSelected())
        {
            toReturn = analysisScope;
        }
        else if (customScopeRadioButton.isSelected())
        {
            toReturn = new AnalysisScope(customScopeComboBox.getSelectedScope(), project);
        }
        
        if (toReturn != null)
        {
            toReturn.setIncludeTestSource(includeTestSourcesBox.isSelected());
        }
        return toReturn;
    }

    public AnalysisProfile getSelectedProfile()
    {
        if (analysisRunWithEditorSettings.isSelected())
        {
            return (AnalysisProfile)AnalysisProjectProfileManager.getInstance(project).getProjectProfileImpl();
        }
        return (AnalysisProfile)analysisChooseProfile.getComboBox().getSelectedItem();
    }

    private void initAnalysisProfilePane(final Project project)
    {
        final JComboBox profiles = analysisChooseProfile.getComboBox();
        profiles.setRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList list,
                                                            Object value,
                                                            int index,
                                                            boolean isSelected,
                                                            boolean cellHasFocus) {
                Component component =
                    super.getListCellRendererComponent(list, value, index,
                                                       isSelected, cellHasFocus);
                final Profile profile = (Profile)value;
                setText(profile.getName());
                setIcon(profile.isLocal() ? AllIcons.Ide.LocalScope : AllIcons.Nodes.Project);
                return component;
            }
        });

        final ApplicationProfileManager profileManager = CompatibilityFacade.getApplicationProfileManager();
        final AnalysisProjectProfileManager projectProfileManager = project.getComponent(AnalysisProjectProfileManager.class);
        rootProfileName = profileManager.getRootProfile().getName();

        initProfilesComboBox(profiles, profileManager, projectProfileManager);

        analysisRunWithEditorSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                analysisChooseProfile.setEnabled(false);
            }
        });

        analysisRunWithChosenProfile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                analysisChooseProfile.setEnabled(true);
            }
        });

        analysisChooseProfile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ShowSettingsUtil.getInstance().editConfigurable(
                        project, AnalysisProjectProfileManager.getInstance(project).getProfilesConfigurable());
                initProfilesComboBox(profiles, profileManager, projectProfileManager);
            }
        });

        profiles.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                if(e.getStateChange()== ItemEvent.SELECTED && !loadingProfiles){
                    profileManager.setRootProfile(((AnalysisProfile) e.getItem()).getName());
                }
            }
        });
    }

    private void initProfilesComboBox(JComboBox profiles, ApplicationProfileManager profileManager, AnalysisProjectProfileManager projectProfileManager){
        DefaultComboBoxModel comboBoxModel = (DefaultComboBoxModel)profiles.getModel();
        loadingProfiles = true;
        comboBoxModel.removeAllElements();

        addProfilesToComboBox(profileManager, comboBoxModel);
        addProfilesToComboBox(projectProfileManager, comboBoxModel);

        if(projectProfileManager.useProjectLevelProfileSettings())
            comboBoxModel.setSelectedItem(projectProfileManager.getProfile(projectProfileManager.getProjectProfile()));
        else
            comboBoxModel.setSelectedItem(profileManager.getRootProfile());
        loadingProfiles = false;
    }

    @Override
    public void doCancelAction()
    {
        CompatibilityFacade.getApplicationProfileManager().setRootProfile(rootProfileName);
        super.doCancelAction();
    }

    private static void addProfilesToComboBox(ProfileManager profileManager, DefaultComboBoxModel defaultComboBoxModel){
        for(Profile profile : profileManager.getProfiles()){
            defaultComboBoxModel.addElement(profile);
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel1 = new JPanel();
        centralPanel = panel1;
        panel1.setLayout(new BorderLayout(0, 0));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout(0, 0));
        panel1.add(panel2, BorderLayout.NORTH);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(6, 1, new Insets(5, 10, 0, 0), -1, -1, false, false));
        panel3.setEnabled(false);
        panel2.add(panel3, BorderLayout.WEST);
        final JRadioButton radioButton1 = new JRadioButton();
        wholeProjectRadioButton = radioButton1;
        radioButton1.setText("Whole project");
        radioButton1.setMnemonic('P');
        radioButton1.setDisplayedMnemonicIndex(6);
        panel3.add(radioButton1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JRadioButton radioButton2 = new JRadioButton();
        moduleRadioButton = radioButton2;
        radioButton2.setText("Module");
        radioButton2.setMnemonic('M');
        radioButton2.setDisplayedMnemonicIndex(0);
        panel3.add(radioButton2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JRadioButton radioButton3 = new JRadioButton();
        virtualFileRadioButton = radioButton3;
        radioButton3.setText("Virtual file");
        radioButton3.setMnemonic('V');
        radioButton3.setDisplayedMnemonicIndex(0);
        panel3.add(radioButton3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JPanel panel4 = new JPanel();
        uncommitedFilesPanel = panel4;
        panel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel3.add(panel4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JRadioButton radioButton4 = new JRadioButton();
        uncommitedFilesRadioButton = radioButton4;
        radioButton4.setText("Uncommited files");
        radioButton4.setMnemonic('U');
        radioButton4.setDisplayedMnemonicIndex(0);
        panel4.add(radioButton4);
        final JLabel label1 = new JLabel();
        label1.setText("     ");
        panel4.add(label1);
        final JComboBox comboBox1 = new JComboBox();
        uncommitedFilesComboBox = comboBox1;
        panel4.add(comboBox1);
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel3.add(panel5, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JRadioButton radioButton5 = new JRadioButton();
        customScopeRadioButton = radioButton5;
        radioButton5.setText("Custom scope");
        radioButton5.setMnemonic('S');
        radioButton5.setDisplayedMnemonicIndex(2);
        panel5.add(radioButton5);
        final JLabel label2 = new JLabel();
        label2.setText("          ");
        panel5.add(label2);
        final ScopeChooserComboBox scopeChooserComboBox1 = new ScopeChooserComboBox();
        customScopeComboBox = scopeChooserComboBox1;
        panel5.add(scopeChooserComboBox1);
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 18));
        panel3.add(panel6, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JCheckBox checkBox1 = new JCheckBox();
        includeTestSourcesBox = checkBox1;
        checkBox1.setText("Include test sources");
        checkBox1.setMnemonic('T');
        checkBox1.setDisplayedMnemonicIndex(8);
        panel6.add(checkBox1);
        final TitledSeparator titledSeparator1 = new TitledSeparator();
        titledSeparator1.setText("Analysis scope");
        panel2.add(titledSeparator1, BorderLayout.NORTH);
        final JPanel panel7 = new JPanel();
        panel7.setLayout(new BorderLayout(0, 0));
        panel1.add(panel7, BorderLayout.CENTER);
        final JPanel panel8 = new JPanel();
        panel8.setLayout(new BorderLayout(0, 0));
        panel7.add(panel8, BorderLayout.NORTH);
        final JPanel panel9 = new JPanel();
        panel9.setLayout(new GridLayoutManager(1, 1, new Insets(5, 8, 0, 0), -1, -1, false, false));
        panel8.add(panel9, BorderLayout.CENTER);
        final JPanel panel10 = new JPanel();
        panel10.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel9.add(panel10, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JRadioButton radioButton6 = new JRadioButton();
        analysisRunWithEditorSettings = radioButton6;
        radioButton6.setText("Run with editor settings");
        radioButton6.setMnemonic('E');
        radioButton6.setDisplayedMnemonicIndex(9);
        panel10.add(radioButton6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel10.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JRadioButton radioButton7 = new JRadioButton();
        analysisRunWithChosenProfile = radioButton7;
        radioButton7.setSelected(true);
        radioButton7.setText("Run with chosen profile");
        radioButton7.setMnemonic('C');
        radioButton7.setDisplayedMnemonicIndex(9);
        panel10.add(radioButton7, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final ComboboxWithBrowseButton comboboxWithBrowseButton1 = new ComboboxWithBrowseButton();
        analysisChooseProfile = comboboxWithBrowseButton1;
        panel10.add(comboboxWithBrowseButton1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 2));
        final TitledSeparator titledSeparator2 = new TitledSeparator();
        titledSeparator2.setText("Analysis profile");
        panel8.add(titledSeparator2, BorderLayout.NORTH);
        final ButtonGroup buttonGroup1;
        buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(radioButton1);
        buttonGroup1.add(radioButton2);
        buttonGroup1.add(radioButton4);
        buttonGroup1.add(radioButton3);
        buttonGroup1.add(radioButton5);
        final ButtonGroup buttonGroup2;
        buttonGroup2 = new ButtonGroup();
        buttonGroup2.add(radioButton6);
        buttonGroup2.add(radioButton7);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return centralPanel;
    }
}
