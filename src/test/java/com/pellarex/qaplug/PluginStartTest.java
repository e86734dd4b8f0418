/*
 * Boots the IDE through the shared test base and checks in one test that the plugin's
 * registrations took effect. Application and project components resolve, and the analyze action is
 * registered under its id and is a child of the Analyze menu group. Each of the two extension
 * points has exactly one extension, the inspection class is known to the host, and the project's
 * settings list holds one configurable. QAPlugComponent appears both as a project component and as
 * that single configurable, so the same class serves as component and settings page.
 */
package com.pellarex.qaplug;

import com.intellij.idea.Host;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.options.Configurable;
import com.pellarex.qaplug.inspection.QAPlugInspection;
import com.pellarex.qaplug.notifier.PluginUpdateNotifierBackgroundComponent;
import com.pellarex.qaplug.scanner.ActionAnalyzeCode;
import com.pellarex.qaplug.scanner.AnalysisManager;
import com.pellarex.qaplug.scanner.AnalysisProfileManager;
import com.pellarex.qaplug.scanner.AnalysisProjectProfileManager;
import com.pellarex.qaplug.scanner.CodingRulesProvider;
import com.pellarex.qaplug.scanner.ScannerEngine;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The plugin comes up from its plugin.xml: components, action, extension points, inspection and
 * settings group.
 */
public class PluginStartTest extends PluginTestCase {

    @Test
    public void pluginXmlBringsUpThePlugin() {
        // The first two lookups go to the application, the rest to the test project, so a
        // component registered at the wrong level makes its assertion fail.
        assertNotNull(ApplicationManager.getApplication().getComponent(AnalysisProfileManager.class));
        assertNotNull(ApplicationManager.getApplication().getComponent(PluginUpdateNotifierBackgroundComponent.class));
        assertNotNull(project.getComponent(QAPlugComponent.class));
        assertNotNull(project.getComponent(SuppressionsComponent.class));
        assertNotNull(AnalysisProjectProfileManager.getInstance(project));
        assertNotNull(AnalysisManager.getInstance(project));

        AnAction action = ActionManager.getInstance().getAction("QAPlug.AnalyzeMenu.AnalyzeCode");
        assertTrue(action instanceof ActionAnalyzeCode);
        DefaultActionGroup analyzeMenu = (DefaultActionGroup) ActionManager.getInstance().getAction("AnalyzeMenu");
        // The action must be the same instance the menu holds, not just an action of the same
        // class.
        assertTrue(Arrays.asList(analyzeMenu.getChildren(null)).contains(action));

        // Exact counts: a second registration of either extension would fail here as surely as a
        // missing one.
        assertEquals(1, Extensions.getExtensions(ScannerEngine.EP_NAME).length);
        assertEquals(1, Extensions.getExtensions(CodingRulesProvider.EP_NAME).length);

        assertTrue(Host.getInspectionClasses().contains(QAPlugInspection.class));
        List<Configurable> settings = Host.getProjectConfigurables(project);
        // Exactly one configurable is expected, so any further settings page the plugin adds to
        // the project breaks this.
        assertEquals(1, settings.size());
        assertTrue(settings.get(0) instanceof QAPlugComponent);
    }
}
