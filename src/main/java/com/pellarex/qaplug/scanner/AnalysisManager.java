package com.pellarex.qaplug.scanner;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.ContentManager;
import com.pellarex.qaplug.QAPlugConstants;

/**
 * Owns the project's "Analysis" tool window: registers it when the project opens and removes it
 * when the project closes. Each analysis adds its results view as a content of it.
 */
public class AnalysisManager implements ProjectComponent {

    private final Project project;
    private ToolWindow toolWindow;

    public AnalysisManager(Project project) {
        this.project = project;
    }

    public static AnalysisManager getInstance(Project project) {
        return project.getComponent(AnalysisManager.class);
    }

    /**
     * The tool window's contents, or null while the tool window is not registered.
     */
    public ContentManager getContentManager() {
        return toolWindow == null ? null : toolWindow.getContentManager();
    }

    public void projectOpened() {
        toolWindow = ToolWindowManager.getInstance(project)
                .registerToolWindow(QAPlugConstants.TOOL_WINDOW_ID, true, ToolWindowAnchor.BOTTOM);
        toolWindow.setTitle(QAPlugConstants.TOOL_WINDOW_TITLE);
    }

    public void projectClosed() {
        if (toolWindow != null) {
            toolWindow.getContentManager().removeAllContents(true);
            ToolWindowManager.getInstance(project).unregisterToolWindow(QAPlugConstants.TOOL_WINDOW_ID);
            toolWindow = null;
        }
    }

    public String getComponentName() {
        return "AnalysisManager";
    }

    public void initComponent() {
    }

    public void disposeComponent() {
    }
}
