package com.pellarex.qaplug.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.ui.FieldPanel;
import com.intellij.util.ArrayUtil;
import com.pellarex.qaplug.QAPlugBundle;
import com.pellarex.qaplug.scanner.AnalysisProfileManager;
import com.pellarex.qaplug.scanner.AnalysisProjectProfileManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the name of a new profile; optionally whether to save it as the other kind of profile
 * (IDE or project) and a file of an engine to import its rules from. OK is accepted only for a
 * name that is not empty and not taken by an IDE or project profile, and, when importing, an
 * existing file.
 */
public class NewProfileInputDialog extends DialogWrapper {
    private final boolean showOtherType;
    private final Project project;
    private final JTextField nameField = new JTextField(30);
    private final JCheckBox otherTypeCheckBox;
    private final JCheckBox importCheckBox = new JCheckBox(QAPlugBundle.message("profile.new.input.import.label"));
    private FieldPanel importPathPanel;

    /**
     * @param showOtherType  whether to offer the other kind of profile (otherTypeText)
     * @param proposedName   the name filled in at first
     * @param otherTypeText  the text of the other-kind check box
     * @param project        the current project
     */
    public NewProfileInputDialog(boolean showOtherType, String proposedName, String otherTypeText, Project project) {
        super(project, true);
        this.showOtherType = showOtherType;
        this.project = project;
        otherTypeCheckBox = new JCheckBox(otherTypeText);
        nameField.setText(proposedName == null ? "" : proposedName);
        importPathPanel = new FieldPanel(QAPlugBundle.message("editbox.profile.import.settings.from"), null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String path = ProfileImportDialog.chooseSettingsFile(importPathPanel.getText(), getWindow(),
                        QAPlugBundle.message("profile.import.file.location.title"),
                        QAPlugBundle.message("prompt.choose.profile.import.file.path"));
                if (path != null) {
                    importPathPanel.setText(FileUtil.toSystemDependentName(path));
                }
            }
        }, null);
        importPathPanel.setText(ProfileImportDialog.LAST_PATH);
        importPathPanel.getTextField().setEnabled(false);
        importCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importPathPanel.getTextField().setEnabled(importCheckBox.isSelected());
            }
        });
        setTitle(QAPlugBundle.message("profile.new.input.title"));
        init();
    }

    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(2, 2, 2, 2);
        panel.add(new JLabel(QAPlugBundle.message("profile.new.input.name.label")),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(nameField,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        int row = 1;
        if (showOtherType) {
            panel.add(otherTypeCheckBox,
                    new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        }
        panel.add(importCheckBox,
                new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(importPathPanel,
                new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        return panel;
    }

    public JComponent getPreferredFocusedComponent() {
        return nameField;
    }

    protected void doOKAction() {
        String name = getName();
        String title = QAPlugBundle.message("profile.new.create.error.title");
        if (name.length() == 0) {
            Messages.showErrorDialog(QAPlugBundle.message("profile.new.input.empty.name.error"), title);
            return;
        }
        if (isTaken(name)) {
            Messages.showErrorDialog(QAPlugBundle.message("profile.already.exist.error.message", name), title);
            return;
        }
        if (isCheckedImport() && !new File(getImportPath()).isFile()) {
            Messages.showErrorDialog(QAPlugBundle.message("profile.new.input.import.path.error"), title);
            return;
        }
        super.doOKAction();
    }

    private boolean isTaken(String name) {
        if (ArrayUtil.find(AnalysisProfileManager.getInstance().getAvailableProfileNames(), name) != -1) {
            return true;
        }
        if (project != null && !project.isDefault()) {
            AnalysisProjectProfileManager projectManager = AnalysisProjectProfileManager.getInstance(project);
            return projectManager != null && ArrayUtil.find(projectManager.getAvailableProfileNames(), name) != -1;
        }
        return false;
    }

    public String getName() {
        return nameField.getText().trim();
    }

    /** Whether the profile is to be saved as the other kind (IDE or project) than proposed. */
    public boolean isCheckedOtherType() {
        return showOtherType && otherTypeCheckBox.isSelected();
    }

    public boolean isCheckedImport() {
        return importCheckBox.isSelected();
    }

    /** The file to import from; reading it also makes it the import dialogs' last path. */
    public String getImportPath() {
        ProfileImportDialog.LAST_PATH = importPathPanel.getText();
        return importPathPanel.getText();
    }
}
