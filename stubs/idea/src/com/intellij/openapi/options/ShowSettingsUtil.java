// Stand-in for the IntelliJ IDEA host (not the real platform): opens one settings page in a dialog with OK, Apply and Cancel.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ShowSettingsUtil {
    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the page (reset() first). OK and Apply apply it when it is modified; a
     * ConfigurationException is shown as an error and keeps the dialog open. The page's UI resources
     * are disposed at the end. Returns whether the dialog was closed with OK.
     */
    public boolean editConfigurable(Project project, Configurable configurable) {
        ConfigurableEditor editor = new ConfigurableEditor(project, configurable);
        try {
            editor.show();
        } finally {
            editor.stopPolling();
            configurable.disposeUIResources();
        }
        return editor.isOK();
    }

    /** Applies the page when it is modified; shows the error and returns false when it cannot. */
    public static boolean applyIfModified(Project project, Configurable configurable) {
        if (!configurable.isModified()) {
            return true;
        }
        try {
            configurable.apply();
            return true;
        } catch (ConfigurationException e) {
            Messages.showErrorDialog(project, e.getMessage(), e.getTitle());
            return false;
        }
    }

    private static class ConfigurableEditor extends DialogWrapper {
        private final Project project;
        private final Configurable configurable;
        private final Action applyAction;
        private final Timer poll;

        ConfigurableEditor(Project project, Configurable configurable) {
            super(project, true);
            this.project = project;
            this.configurable = configurable;
            applyAction = new AbstractAction("Apply") {
                public void actionPerformed(ActionEvent e) {
                    applyIfModified(ConfigurableEditor.this.project, ConfigurableEditor.this.configurable);
                }
            };
            poll = new Timer(300, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    applyAction.setEnabled(ConfigurableEditor.this.configurable.isModified());
                }
            });
            setTitle(configurable.getDisplayName());
            init();
            poll.start();
        }

        protected JComponent createCenterPanel() {
            JComponent component = configurable.createComponent();
            configurable.reset();
            if (component == null) {
                return new JPanel();
            }
            // the page gets at least the settings dialog's page size (a page may report no height)
            Dimension size = component.getPreferredSize();
            JPanel page = new JPanel(new BorderLayout());
            page.add(component, BorderLayout.CENTER);
            page.setPreferredSize(new Dimension(Math.max(size.width, 700), Math.max(size.height, 500)));
            return page;
        }

        protected Action[] createActions() {
            return new Action[]{getOKAction(), getCancelAction(), applyAction};
        }

        protected void doOKAction() {
            if (applyIfModified(project, configurable)) {
                super.doOKAction();
            }
        }

        void stopPolling() {
            poll.stop();
        }
    }
}
