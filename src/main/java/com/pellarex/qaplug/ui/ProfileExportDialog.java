/*
 * Lets the user tick which coding rule providers to export and, if useFieldPanel is true, choose
 * the target file. The constructor wraps each provider in a ComponentElementProperties and adds
 * the wrappers to an ItemsChooserPanel. getSelectedProviders then unwraps the marked ones back
 * into providers. The path field starts from ProfileImportDialog.LAST_PATH, a static shared with
 * the import dialog. getExportFile writes the current path back to it, so each dialog opens with
 * the last path either dialog used.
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
import com.pellarex.qaplug.scanner.CodingRulesProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProfileExportDialog extends DialogWrapper {
    /**
     * Groups providers under one chooser element. Here every instance gets exactly one provider,
     * so toString gives that provider's export name. With two providers it would give "A, B" in
     * HashSet order.
     */
    private static class ComponentElementProperties implements ItemsChooserPanel.ElementProperties {
        private final Set<CodingRulesProvider> rulesProviders = new HashSet<CodingRulesProvider>();

        private boolean addProvider(CodingRulesProvider provider) {
            return rulesProviders.add(provider);
        }

        public Icon getIcon() {
            return null;
        }

        public Color getColor() {
            return null;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (CodingRulesProvider provider : rulesProviders) {
                sb.append(sb.length() != 0 ? ", " : "").append(provider.getExportName());
            }

            return sb.toString();
        }
    }

    private ItemsChooserPanel providersChooser;
    private FieldPanel fieldPanel;
    private final boolean useFieldPanel;
    private final String guidelines;

    public ProfileExportDialog(CodingRulesProvider[] codingRulesProviders, boolean useFieldPanel, String dialogTitle, String guidelines) {
        super(false);
        this.guidelines = guidelines;
        this.useFieldPanel = useFieldPanel;
        // The LinkedHashMap keeps the array order and holds each provider once. If a provider
        // appears twice, the second put replaces the wrapper but keeps the first position.
        Map<CodingRulesProvider, ComponentElementProperties> elementsByProvider =
                new LinkedHashMap<CodingRulesProvider, ComponentElementProperties>();
        for (CodingRulesProvider codingRulesProvider : codingRulesProviders) {
            ComponentElementProperties properties = new ComponentElementProperties();
            properties.addProvider(codingRulesProvider);
            elementsByProvider.put(codingRulesProvider, properties);
        }
        // ComponentElementProperties keeps Object identity for equality, so this set holds one
        // entry per map value, in map order.
        Set<ComponentElementProperties> uniqueProperties = new LinkedHashSet<ComponentElementProperties>(
                elementsByProvider.values());

        providersChooser = new ItemsChooserPanel(true);
        for (ComponentElementProperties properties : uniqueProperties) {
            providersChooser.addElement(properties, true, properties);
        }

        // Starts the chooser from the path now in the field. A cancelled chooser returns null and
        // leaves the field unchanged. A chosen path is converted to the platform's separators.
        final ActionListener browseListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String currentPath = fieldPanel.getText();
                String chosenPath = chooseSettingsFile(currentPath, getWindow(), QAPlugBundle.message("profile.export.file.location.title"),
                        QAPlugBundle.message("prompt.choose.profile.export.file.path"));
                if (chosenPath != null) {
                    fieldPanel.setText(FileUtil.toSystemDependentName(chosenPath));
                }
            }
        };
        fieldPanel = new FieldPanel(QAPlugBundle.message("editbox.profile.export.settings.to"), null, browseListener, null);
        fieldPanel.setText(ProfileImportDialog.LAST_PATH);
        setTitle(dialogTitle);
        init();
    }

    public static String chooseSettingsFile(String defaultPath, Component component, String title, String description) {
        // Files and folders can be chosen, and only one of them at a time.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(true, true, true, true, false, false);
        descriptor.setDescription(description);
        descriptor.setHideIgnored(false);
        descriptor.setTitle(title);
        VirtualFile virtualFile;
        // The chooser opens at the path itself if it exists. Otherwise it opens at the parent
        // folder, and with no match it has no starting location.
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
        // A chosen folder gets the default file name appended. Choosing /tmp, for example, yields
        // /tmp/profileCodingRules.xml.
        if (chosen.isDirectory()) {
            path = chosen.getPath() + "/" + new File(ProfileImportDialog.DEFAULT_PATH).getName();
        } else {
            path = chosen.getPath();
        }
        return path;
    }

    public JComponent getPreferredFocusedComponent() {
        return fieldPanel.getTextField();
    }

    protected JComponent createNorthPanel() {
        return new JLabel(guidelines);
    }

    protected JComponent createCenterPanel() {
        return providersChooser;
    }

    /**
     * Without the field panel, only the buttons are shown. fieldPanel still exists, so
     * getExportFile returns its prefilled LAST_PATH.
     */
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
     * Takes the union of the providers held by the marked elements. The HashSet drops their order.
     */
    public Set<CodingRulesProvider> getSelectedProviders() {
        List<ComponentElementProperties> list = providersChooser.getMarkedElements();
        Set<CodingRulesProvider> selected = new HashSet<CodingRulesProvider>();
        for (ComponentElementProperties properties : list) {
            selected.addAll(properties.rulesProviders);
        }

        return selected;
    }

    /**
     * Besides building the File, this updates the LAST_PATH shared with the import dialog.
     */
    public File getExportFile() {
        ProfileImportDialog.LAST_PATH = fieldPanel.getText();
        return new File(fieldPanel.getText());
    }

    /**
     * Using the class name as the key stores this dialog's size and position apart from other
     * dialogs.
     */
    protected String getDimensionServiceKey() {
        return getClass().getName();
    }
}
