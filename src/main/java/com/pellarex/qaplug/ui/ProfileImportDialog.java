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
     * The default file lives in the user's home folder. Its file name is also appended whenever a
     * folder is chosen in the file chooser.
     */
    public static final String DEFAULT_PATH = FileUtil.toSystemDependentName( System.getProperty("user.home") + "/" + "profileCodingRules.xml");
    /**
     * Static and mutable, this is shared by the import and export dialogs and updated whenever
     * either one hands out its path.
     */
    public static String LAST_PATH = DEFAULT_PATH;
    private final boolean useFieldPanel;

    public ProfileImportDialog(boolean useFieldPanel, String dialogTitle) {
        super(false);
        this.useFieldPanel = useFieldPanel;

        // This runs only on a click, after fieldPanel has been assigned below.
        final ActionListener browseListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                String s2 = fieldPanel.getText();
                String s3 = chooseSettingsFile(s2, getWindow(), QAPlugBundle.message("profile.import.file.location.title"),
                        QAPlugBundle.message("prompt.choose.profile.import.file.path"));
                if (s3 != null) {
                    fieldPanel.setText(FileUtil.toSystemDependentName(s3));
                }
            }
        };
        fieldPanel = new FieldPanel(QAPlugBundle.message("editbox.profile.import.settings.from"), null, browseListener, null);
        fieldPanel.setText(ProfileImportDialog.LAST_PATH);
        setTitle(dialogTitle);
        init();
    }

    /**
     * Works as in ProfileExportDialog: null on cancel, a fallback to the parent folder of a
     * missing file, and the default file name appended to a chosen folder.
     */
    public static String chooseSettingsFile(String defaultPath, Component component, String title, String description) {
        FileChooserDescriptor filechooserdescriptor = new FileChooserDescriptor(true, true, true, true, false, false);
        filechooserdescriptor.setDescription(description);
        filechooserdescriptor.setHideIgnored(false);
        filechooserdescriptor.setTitle(title);
        VirtualFile virtualfile;
        if (defaultPath != null) {
            File file = new File(defaultPath);
            virtualfile = LocalFileSystem.getInstance().findFileByIoFile(file);
            if (virtualfile == null && file.getParentFile() != null) {
                virtualfile = LocalFileSystem.getInstance().findFileByIoFile(file.getParentFile());
            }
        } else {
            virtualfile = null;
        }
        VirtualFile avirtualfile[] = FileChooser.chooseFiles(filechooserdescriptor, component, null, virtualfile);
        if (avirtualfile.length == 0) {
            return null;
        }
        VirtualFile virtualfile1 = avirtualfile[0];
        String s3;
        if (virtualfile1.isDirectory()) {
            String s4 = (new File(DEFAULT_PATH)).getName();
            s3 = virtualfile1.getPath() + "/" + s4;
        } else {
            s3 = virtualfile1.getPath();
        }
        return s3;
    }

    public JComponent getPreferredFocusedComponent() {
        return fieldPanel.getTextField();
    }

    /**
     * There is no center content. The dialog shows the path field and buttons, or only the buttons
     * when useFieldPanel is false.
     */
    protected JComponent createCenterPanel() {
        return null;
    }

    protected JComponent createSouthPanel() {
        JComponent jcomponent = super.createSouthPanel();
        if (!useFieldPanel) {
            return jcomponent;
        } else {
            JPanel jpanel = new JPanel(new VerticalFlowLayout());
            jpanel.add(fieldPanel);
            jpanel.add(jcomponent);
            return jpanel;
        }
    }

    /**
     * Reading the path also stores it in LAST_PATH for the next dialog.
     */
    public String getImportPath() {
        ProfileImportDialog.LAST_PATH = fieldPanel.getText();
        return fieldPanel.getText();
    }

    protected String getDimensionServiceKey() {
        return getClass().getName();
    }
}
