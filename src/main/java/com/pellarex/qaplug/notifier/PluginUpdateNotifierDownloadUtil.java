package com.pellarex.qaplug.notifier;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.io.ZipUtil;
import com.pellarex.qaplug.QAPlugBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Class knowing how to download updates for specified plugins and set up
 * required IDEA actions for plugin update on IDE restart.
 */
public class PluginUpdateNotifierDownloadUtil {
    private static final Logger LOG = Logger.getInstance(PluginUpdateNotifierDownloadUtil.class.getName());

    private final Project project;

    /**
     * Default constructor.
     *
     * @param inProject project download component instance belongs to
     */
    public PluginUpdateNotifierDownloadUtil(Project inProject) {
        project = inProject;
    }

    /**
     * Try to download all updates for outdated plugins and set up the IDE
     * for plugin updates on restart.
     * <p/>
     *
     * @param inPlugins out of date plugins to download updates for
     * @return {@link IOException} list representing any exceptions occurred during download/setup;
     *         empty list if no exceptions occurred
     */
    @NotNull
    public List<IOException> downloadUpdates(@NotNull final List<PluginRepositoryManager.PluginRepositoryQueryResult> inPlugins) {
        final List<IOException> exceptions = new ArrayList<IOException>();
        Runnable runnable = new Runnable() {
            public void run() {
                ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                indicator.setText(QAPlugBundle.message("progress.update.dialog.text"));
                indicator.setIndeterminate(true); // we don't know how long it will take (at least not now)

                List<IOException> downloadExceptions = internalDownloadUpdates(inPlugins);
                exceptions.addAll(downloadExceptions);
            }
        };

        // run synchronously (immediately)
        ProgressManager progressManager = ProgressManager.getInstance();
        boolean successful = progressManager.runProcessWithProgressSynchronously(runnable,
                QAPlugBundle.message("progress.update.dialog.title"), false, project);

        if (!successful) {
            // user cancelled this operation; let's not do any artificial processing
            return Collections.emptyList();
        }

        // check exceptions
        if (exceptions.size() > 0) {
            return exceptions;
        }

        // prompt for a confirmation to shutdown the IDEA
        promptShutdownAndShutdown();

        return Collections.emptyList();
    }

    /**
     * Try to download all updates for outdated plugins and set up the IDE
     * for plugin updates on restart.
     * <p/>
     *
     * @param inPlugins out of date plugins to download updates for
     * @return {@link IOException} list representing any exceptions occurred during download/setup;
     *         empty list if no exceptions occurred
     */
    @NotNull
    private List<IOException> internalDownloadUpdates(List<PluginRepositoryManager.PluginRepositoryQueryResult> inPlugins) {
        List<IOException> exceptions = new ArrayList<IOException>();

        for (PluginRepositoryManager.PluginRepositoryQueryResult plugin : inPlugins) {
            String pluginId = plugin.getCurrentDescriptor().getPluginId().getIdString();
            String ideaBuildVersion = ApplicationInfo.getInstance().getBuildNumber();

            final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
            indicator.setText(QAPlugBundle.message("progress.update.dialog.text.specific.0", pluginId));

            try {
                Object[] result = PluginRepositoryManager.downloadPluginFromServer(pluginId, ideaBuildVersion);
                File localArchiveFile = (File) result[0];
                String serverPath = (String) result[1];

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Updating plugin with id " + pluginId);
                    LOG.debug("Updated local plugin archive file: " + localArchiveFile.getAbsolutePath());
                    LOG.debug("Downloaded from server path: " + serverPath);
                }

                addActions(plugin.getCurrentDescriptor(), localArchiveFile, serverPath);
            } catch (IOException ioe) {
                LOG.info("Error downloading plugin update for plugin >" + pluginId + "<", ioe);
                exceptions.add(ioe);
            }
        }

        return exceptions;
    }

    /**
     * Construct and add appropriate plugin actions to the IDEA startup action script.
     *
     * @param inPluginDescriptor old, outdated, plugin descriptor
     * @param inLocalArchiveFile local plugin archive file
     * @param inServerPath server path plugin update was retrieved from
     * @throws IOException thrown on any error with local file system
     */
    private void addActions(IdeaPluginDescriptor inPluginDescriptor, File inLocalArchiveFile, String inServerPath) throws IOException {
        PluginId id = inPluginDescriptor.getPluginId();
        if (PluginManager.isPluginInstalled(id)) {
            File oldFile = inPluginDescriptor.getPath();
            StartupActionScriptManager.ActionCommand deleteOld = new StartupActionScriptManager.DeleteCommand(oldFile);
            StartupActionScriptManager.addActionCommand(deleteOld);
        }

        boolean isJarFile = inServerPath.endsWith(".jar");

        if (isJarFile) {
            String fileName = new File(inServerPath).getName();
            File newFile = new File(PathManager.getPluginsPath() + File.separator + fileName);

            StartupActionScriptManager.ActionCommand copyPlugin = new StartupActionScriptManager.CopyCommand(inLocalArchiveFile, newFile);
            StartupActionScriptManager.addActionCommand(copyPlugin);
        } else {
            // otherwise, we need to unzip

            String unzipPath;

            if (ZipUtil.isZipContainsFolder(inLocalArchiveFile)) {
                // archive has its own folder; unzip straight into plugins directory
                unzipPath = PathManager.getPluginsPath();
            } else {
                String dirName = inPluginDescriptor.getName();
                unzipPath = PathManager.getPluginsPath() + File.separator + dirName;
            }

            File newFile = new File(unzipPath);
            StartupActionScriptManager.ActionCommand unzip = new StartupActionScriptManager.UnzipCommand(inLocalArchiveFile, newFile);
            StartupActionScriptManager.addActionCommand(unzip);
        }

        // and finally, delete the temp zip archive
        StartupActionScriptManager.ActionCommand deleteTemp = new StartupActionScriptManager.DeleteCommand(inLocalArchiveFile);
        StartupActionScriptManager.addActionCommand(deleteTemp);
    }

    private void promptShutdownAndShutdown() {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
                int choice = Messages.showDialog(
                        QAPlugBundle.message("progress.shutdown.dialog.text"),
                        QAPlugBundle.message("progress.shutdown.dialog.title"),
                        new String[]{
                                QAPlugBundle.message("progress.shutdown.dialog.button.shutdown.text"),
                                QAPlugBundle.message("progress.shutdown.dialog.button.cancel.text")},
                        0,
                        Messages.getQuestionIcon());


                if (choice == 0) {
                    // yes, we have to shutdown IDE
                    ApplicationManagerEx.getApplicationEx().restart(true);
                }
            }
        });
    }
}
