/*
 * Asks the user for a profile file path to import from, through a single path field with a browse
 * button. The dialog has no center content, and the field is shown above the buttons only when
 * useFieldPanel is true. It also owns DEFAULT_PATH and the static LAST_PATH, which
 * ProfileExportDialog reads and writes as well. getImportPath stores the field text back into
 * LAST_PATH.
 */
package com.pellarex.qaplug.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.FieldPanel;
import com.pellarex.qaplug.QAPlugBundle;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProfileImportDialog extends DialogWrapper {

    private FieldPanel fieldPanel;
    /**
     * The default is profileCodingRules.xml in the user's home folder, written with the platform's
     * separators.
     */
    public static final String DEFAULT_PATH = FileUtil.toSystemDependentName( System.getProperty("user.home") + "/" + "profileCodingRules.xml");
    /**
     * This is mutable, static and shared by both profile dialogs. It starts at the default and is
     * replaced whenever getImportPath or ProfileExportDialog.getExportFile is called.
     */
    public static String LAST_PATH = DEFAULT_PATH;
    private final boolean useFieldPanel;

    public ProfileImportDialog(boolean useFieldPanel, String dialogTitle) {
        super(false);
        this.useFieldPanel = useFieldPanel;

        final ActionListener browseListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String currentPath = fieldPanel.getText();
                String chosenPath = chooseSettingsFile(currentPath, getWindow(), QAPlugBundle.message("profile.import.file.location.title"),
                        QAPlugBundle.message("prompt.choose.profile.import.file.path"));
                if (chosenPath != null) {
                    fieldPanel.setText(FileUtil.toSystemDependentName(chosenPath));
                }
            }
        };
        fieldPanel = new FieldPanel(QAPlugBundle.message("editbox.profile.import.settings.from"), null, browseListener, null);
        fieldPanel.setText(ProfileImportDialog.LAST_PATH);
        setTitle(dialogTitle);
        init();
    }

    /**
     * Returns null when the user cancels. Otherwise it returns the chosen file's path, or the
     * chosen folder with profileCodingRules.xml appended. The starting location is the given path
     * if it exists, or else its parent folder.
     */
    public static String chooseSettingsFile(String defaultPath, Component component, String title, String description) {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(true, true, true, true, false, false);
        descriptor.setDescription(description);
        descriptor.setHideIgnored(false);
        descriptor.setTitle(title);
        VirtualFile virtualFile;
        if (defaultPath != null) {
            File file = new File(defaultPath);
            virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
            if (virtualFile == null && file.getParentFile() != null) {
                virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file.getParentFile());
            }
        } else {
            virtualFile = null;
        }
        VirtualFile[] chosenFiles = FileChooser.chooseFiles(descriptor, component, null, virtualFile);
        if (chosenFiles.length == 0) {
            return null;
        }
        VirtualFile chosen = chosenFiles[0];
        String path;
        if (chosen.isDirectory()) {
            path = chosen.getPath() + "/" + new File(DEFAULT_PATH).getName();
        } else {
            path = chosen.getPath();
        }
        return path;
    }

    public JComponent getPreferredFocusedComponent() {
        return fieldPanel.getTextField();
    }

    /**
     * No center content, so with useFieldPanel false the dialog shows only its buttons.
     */
    protected JComponent createCenterPanel() {
        return null;
    }

    protected JComponent createSouthPanel() {
        JComponent buttons = super.createSouthPanel();
        if (!useFieldPanel) {
            return buttons;
        } else {
            JPanel panel = new JPanel(new VerticalFlowLayout());
            panel.add(fieldPanel);
            panel.add(buttons);
            return panel;
        }
    }

    /**
     * Remembers the text in LAST_PATH as a side effect, so the next import or export dialog starts
     * from it.
     */
    public String getImportPath() {
        ProfileImportDialog.LAST_PATH = fieldPanel.getText();
        return fieldPanel.getText();
    }

    protected String getDimensionServiceKey() {
        return getClass().getName();
    }
}
