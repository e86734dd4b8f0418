package com.pellarex.qaplug.notifier;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.ui.LightColors;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Our notification indication component with appropriate icon that is
 * responsible for showing the right indication status bar icon.
 *
 * It also fires a notification popup to inform users about new updates.
 */
public class PluginUpdateNotifierIndicationComponent implements ProjectComponent {
    private static final Logger LOG = Logger.getInstance(PluginUpdateNotifierIndicationComponent.class.getName());

    private static final Icon UPTODATE_ICON = IconLoader.getIcon("/nodes/plugin.png");
    private static final Icon OUTOFDATE_ICON = IconLoader.getIcon("/nodes/pluginobsolete.png");

    private Project project;
    private JLabel notificationLabel;
    private PluginUpdateNotifierBackgroundComponent.IPluginUpdateListener listener;
    private boolean customComponentAdded;

    public PluginUpdateNotifierIndicationComponent(Project inProject) {
        project = inProject;
    }

    @NotNull
    public String getComponentName() {
        return "PluginUpdateNotifier.PluginUpdateNotifierIndicationComponent";
    }

    public void initComponent() {
    }

    public void disposeComponent() {
    }

    public void projectOpened() {
        notificationLabel = new JLabel();
        notificationLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent inEvent) {
                PluginUpdateNotifierDialog dialog = new PluginUpdateNotifierDialog(project);
                dialog.show();
            }
        });

        listener = new PluginUpdateNotifierBackgroundComponent.IPluginUpdateListener() {
            public void pluginsUpdated(PluginUpdateNotifierBackgroundComponent.UpdateState inUpdateState) {
                refreshIndicationComponent(inUpdateState);
            }
        };

        customComponentAdded = false;

        getBackgroundComponent().addUpdateListener(listener);

        PluginUpdateNotifierBackgroundComponent.UpdateState updateState = getBackgroundComponent().getUpdateState();
        listener.pluginsUpdated(updateState);
    }

    public void projectClosed() {
        // make sure to remove ourselves from the list to be notified
        getBackgroundComponent().removeUpdateListener(listener);
    }

    /**
     * Install the custom indication component.
     */
    private void installCustomIndicationComponentIfNeeded() {
        if (!customComponentAdded) {
            StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);

            if (statusBar != null) {
                statusBar.addCustomIndicationComponent(notificationLabel);
                customComponentAdded = true;
            }
        }
    }

    /**
     * Refresh the indication icon and fire a notification popup for the given
     * update state; the UI work is done in the event dispatch thread.
     *
     * @param inUpdateState update state/data
     */
    private void refreshIndicationComponent(PluginUpdateNotifierBackgroundComponent.UpdateState inUpdateState) {
        LOG.debug("About to iterate over installed plugins...");

        // data is coming in from different thread; store it into locals
        final List<PluginRepositoryManager.PluginRepositoryQueryResult> outOfDatePlugins = inUpdateState.getOutOfDatePlugins();
        final List<Element> notInstalledPlugins = inUpdateState.getNotInstalledPlugins();
        final Exception exception = inUpdateState.getException();

        runInDispatchThread(new Runnable() {
            public void run() {
                // the only safest place to decide whether we want to show the icons is here
                // in the dispatch thread; we cannot add icons until we have something to show
                if (outOfDatePlugins == null) {
                    // at the start, it's fine to not show anything
                    notificationLabel.setIcon(null);
                } else if (outOfDatePlugins.size() == 0) {
                    // set uptodate icon
                    notificationLabel.setIcon(UPTODATE_ICON);
                } else {
                    // have updates; set the other icon
                    notificationLabel.setIcon(OUTOFDATE_ICON);
                }

                // if exception occurred, create a "disabled" version of the icon
                if (exception != null) {
                    Icon disabledIcon = IconLoader.getDisabledIcon(notificationLabel.getIcon());
                    notificationLabel.setIcon(disabledIcon);
                }

                // in case custom icon hasn't been added to statusbar, add it
                if (notificationLabel.getIcon() != null) {
                    // in any case, install the component -- only if needed
                    // -- for the first time
                    installCustomIndicationComponentIfNeeded();
                }

                StringBuffer notification = new StringBuffer();
                if (outOfDatePlugins != null && outOfDatePlugins.size() > 0) {
                    // ok, create nice notification message
                    StringBuffer outOfDateNotification = PluginUpdateNotifierUtil.createNotificationMessage(outOfDatePlugins, false);
                    notification.append(outOfDateNotification);
                }
                if (notInstalledPlugins != null && notInstalledPlugins.size()>0) {
                    StringBuffer notInstalledNotification = PluginUpdateNotifierUtil.createNotInstalledNotificationMessage(notInstalledPlugins, false);
                    notification.append(notInstalledNotification);

                }

                if ((outOfDatePlugins != null && outOfDatePlugins.size() > 0) ||
                     ( notInstalledPlugins != null && notInstalledPlugins.size()>0 )) {
                    JTextArea area = new JTextArea();
                    area.setOpaque(false);
                    area.setEditable(false);
                    area.setText(notification.toString());

                    StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
                    if (statusBar != null) {
                        // show the notification popup
                        statusBar.fireNotificationPopup(area, LightColors.CYAN);

                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Firing notification popup >" + area.getText() + "<");
                        }
                    }
                }
            }
        });

        LOG.debug("...finished iterating over installed plugins");
    }

    /**
     * Run the {@link Runnable} in the event dispatch thread.
     *
     * @param inRunnable runnable to run in dispatch thread
     */
    private static void runInDispatchThread(Runnable inRunnable) {
        ApplicationManager.getApplication().invokeLater(inRunnable);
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
