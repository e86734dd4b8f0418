/*
 * Project component that also acts as a settings page and as a group of settings pages.
 * getConfigurables builds the child pages anew on each call: the project's profiles page first,
 * then the page of each registered ScannerEngine extension that supplies one. The page's own UI
 * and its isModified, apply, reset and disposal steps are all passed to the
 * PluginUpdateNotifierBackgroundComponent instance, which receives the project only when the
 * component is created. The component lifecycle hooks are empty.
 */
package com.pellarex.qaplug;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableGroup;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.pellarex.qaplug.notifier.PluginUpdateNotifierBackgroundComponent;
import com.pellarex.qaplug.scanner.AnalysisProjectProfileManager;
import com.pellarex.qaplug.scanner.ScannerEngine;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Main plugin component. Register Project Settings dialogs, so changes in
 * settings are fired immediately.
 */
public class QAPlugComponent implements ProjectComponent, Configurable, ConfigurableGroup {
    private final Project project;

    public QAPlugComponent(Project project) {
        this.project = project;
    }

    public void initComponent() {
    }

    public void disposeComponent() {
    }

    @NotNull
    public String getComponentName() {
        return QAPlugConstants.STATE_QAPLUG_COMPONENT;
    }

    public void projectOpened() {
    }

    public void projectClosed() {
    }

    @Nls
    public String getDisplayName() {
        return QAPlugConstants.PLUGIN_NAME;
    }

    public String getHelpTopic() {
        return null;
    }

    public String getShortName() {
        return QAPlugConstants.ID_PLUGIN;
    }

    // Project Settings dialogs
    public Configurable[] getConfigurables() {
        List<Configurable> configurables = new ArrayList<Configurable>();
        // profiles
        configurables.add(AnalysisProjectProfileManager.getInstance(project).getProfilesConfigurable());

        //register all Scanner engines
        ScannerEngine[] scannerEngines = Extensions.getExtensions(ScannerEngine.EP_NAME);
        // An engine may return null for this project; such engines are skipped, so the array holds
        // no null entries.
        for (ScannerEngine engine : scannerEngines) {
            Configurable configurable = engine.getConfigurable(project);
            if (configurable != null) {
                configurables.add(configurable);
            }
        }

        // Engine pages keep registration order after the profiles page, e.g. three engines of
        // which one returns null give an array of length 3.
        return configurables.toArray(new Configurable[configurables.size()]);
    }

    public JComponent createComponent() {
        return PluginUpdateNotifierBackgroundComponent.getInstance().createComponent(project);
    }

    /**
     * Each settings call here fetches getInstance() again and works on whatever UI state
     * createComponent built there.
     */
    public boolean isModified() {
        return PluginUpdateNotifierBackgroundComponent.getInstance().isModified();
    }

    public void apply() throws ConfigurationException {
        PluginUpdateNotifierBackgroundComponent.getInstance().apply();
    }

    public void reset() {
        PluginUpdateNotifierBackgroundComponent.getInstance().reset();
    }

    public void disposeUIResources() {
        PluginUpdateNotifierBackgroundComponent.getInstance().disposeUIResources();
    }
}
