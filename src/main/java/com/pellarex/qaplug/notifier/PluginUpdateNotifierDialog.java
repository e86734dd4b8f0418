package com.pellarex.qaplug.notifier;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.pellarex.qaplug.QAPlugBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Our modal "bubble" message allowing user to update the plugin.
 */
public class PluginUpdateNotifierDialog extends DialogWrapper {
    private Project project;
    private JTextArea messageTextArea;
    private Action updateAction;

    /**
     * Create the dialog for the specified project.
     *
     * @param inProject project the dialog belongs to
     */
    public PluginUpdateNotifierDialog(Project inProject) {
        super(inProject, true);

        project = inProject;
        setTitle(QAPlugBundle.message("plugin.notifier.title"));

        messageTextArea = new JTextArea();
        messageTextArea.setOpaque(false);
        messageTextArea.setEditable(false);

        updateAction = new AbstractAction(QAPlugBundle.message("plugin.update.action.text")) {
            public void actionPerformed(ActionEvent inEvent) {
                downloadPluginUpdates();
            }
        };

        // fire up the dialog
        init();
    }

    /**
     * Create the center panel with custom layout.
     * <p/>
     *
     * @return custom layout component
     */
    @Nullable
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.add(messageTextArea, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Create the standard buttons, plugin updates and cancel.
     * <p/>
     *
     * @return standard dialog buttons
     */
    protected Action[] createActions() {
        return new Action[]{updateAction, getCancelAction()};
    }

    public void show() {
        // refresh message and button state from the latest update state each time the dialog is shown
        updateMessageTextArea();
        updateUpdateButton();

        super.show();
    }

    /**
     * Updates notification text area with most fresh data upon dialog show.
     */
    private void updateMessageTextArea() {
        StringBuffer finalMessage = new StringBuffer();

        PluginUpdateNotifierBackgroundComponent.UpdateState updateState = getBackgroundComponent().getUpdateState();
        List<PluginRepositoryManager.PluginRepositoryQueryResult> outOfDatePlugins = updateState.getOutOfDatePlugins();
        List<Element> newQAPlugPlugins = updateState.getNotInstalledPlugins();
        Exception exception = updateState.getException();

        if (outOfDatePlugins != null) {
            // ok, create nice notification message
            StringBuffer notification = PluginUpdateNotifierUtil.createNotificationMessage(outOfDatePlugins, true);
            finalMessage.append(notification);
        }

        if (newQAPlugPlugins != null) {
            StringBuffer notification = PluginUpdateNotifierUtil.createNotInstalledNotificationMessage(newQAPlugPlugins, true);
            finalMessage.append(notification);
        }

        if (exception != null) {
            // separate exception text from plugin list
            if (finalMessage.length() > 0) {
                finalMessage.append("\n\n");
            }
            String errorMessage = QAPlugBundle.message("unable.to.retrieve.plugin.repos.info.verbose") + "\n" + exception.getMessage();

            finalMessage.append(errorMessage);
        }

        messageTextArea.setText(finalMessage.toString());
    }


    /**
     * Update state of the "update" button; if no updates are available,
     * simply disable the button. The component state is checked each time
     * the dialog is shown.
     */
    private void updateUpdateButton() {
        PluginUpdateNotifierBackgroundComponent.UpdateState updateState = getBackgroundComponent().getUpdateState();
        List<PluginRepositoryManager.PluginRepositoryQueryResult> outOfDatePlugins = updateState.getOutOfDatePlugins();

        // enable/disable update action based on out of date plugins list
        updateAction.setEnabled(outOfDatePlugins != null && outOfDatePlugins.size() > 0);
    }

    /**
     * Download plugin updates when user pressed a corresponding action.
     */
    private void downloadPluginUpdates() {
        PluginUpdateNotifierBackgroundComponent.UpdateState updateState = getBackgroundComponent().getUpdateState();
        List<PluginRepositoryManager.PluginRepositoryQueryResult> outOfDatePlugins = updateState.getOutOfDatePlugins();

        if (outOfDatePlugins == null || outOfDatePlugins.size() == 0) {
            // no updates
            return;
        }

        PluginUpdateNotifierDownloadUtil pluginDownloader = new PluginUpdateNotifierDownloadUtil(project);
        List<IOException> exceptions = pluginDownloader.downloadUpdates(outOfDatePlugins);

        // only enable this option if we have no pending updates
        updateAction.setEnabled(exceptions.size() != 0);

        // show errors if there are some
        if (exceptions.size() > 0) {
            StringBuffer message = concatenateMessages(exceptions);

            Messages.showErrorDialog(project,
                    QAPlugBundle.message("progress.update.dialog.failure.text.0", message),
                    QAPlugBundle.message("progress.update.dialog.failure.title"));
        }

    }

    /**
     * @param inExceptions exceptions whose messages are concatenated
     * @return {@NotNull} string buffer with all concatenated messages, separated by newlines
     */
    @NotNull
    private StringBuffer concatenateMessages(@NotNull List<IOException> inExceptions) {
        StringBuffer result = new StringBuffer();

        for (IOException exception : inExceptions) {
            if (result.length() > 0) {
                result.append("\n");
            }

            result.append(exception.getMessage());
        }

        return result;
    }

    /**
     * Helper method that allows us to dig the background component instance from IDEA.
     *
     * @return {@link PluginUpdateNotifierBackgroundComponent} instance being used by IDEA
     */
    private static PluginUpdateNotifierBackgroundComponent getBackgroundComponent() {
        return ApplicationManager.getApplication().getComponent(PluginUpdateNotifierBackgroundComponent.class);
    }
}
