// Stand-in for the IntelliJ IDEA host (not the real platform): the tool windows of a project, shown as tabs in the main window's bottom area.
package com.intellij.openapi.wm;


import com.intellij.ui.content.ContentFactory;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ToolWindowManager {
    private static final Map<Object, ToolWindowManager> INSTANCES = new WeakHashMap<Object, ToolWindowManager>();

    private final Map<String, ToolWindow> toolWindows = new LinkedHashMap<String, ToolWindow>();
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);

    private ToolWindowManager() {
    }

    public static synchronized ToolWindowManager getInstance(com.intellij.openapi.project.Project project) {
        ToolWindowManager manager = INSTANCES.get(project);
        if (manager == null) {
            manager = new ToolWindowManager();
            INSTANCES.put(project, manager);
        }
        return manager;
    }

    /** A tool window with an empty content manager (contents closable when canCloseContent). */
    public synchronized ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor) {
        if (toolWindows.containsKey(id)) {
            throw new IllegalArgumentException("Tool window already registered: " + id);
        }
        ToolWindow toolWindow = new ToolWindow(this, id, anchor,
                ContentFactory.SERVICE.getInstance().createContentManager(canCloseContent));
        toolWindows.put(id, toolWindow);
        tabs.addTab(id, toolWindow.getComponent());
        return toolWindow;
    }

    public synchronized void unregisterToolWindow(String id) {
        ToolWindow toolWindow = toolWindows.remove(id);
        if (toolWindow != null) {
            tabs.remove(toolWindow.getComponent());
        }
    }

    public synchronized ToolWindow getToolWindow(String id) {
        return toolWindows.get(id);
    }

    /** The id of the tool window holding the keyboard focus, or null. */
    public synchronized String getActiveToolWindowId() {
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focused == null) {
            return null;
        }
        for (ToolWindow toolWindow : toolWindows.values()) {
            if (SwingUtilities.isDescendingFrom(focused, toolWindow.getComponent())) {
                return toolWindow.getId();
            }
        }
        return null;
    }

    /** The bottom area of the main window: one tab per tool window. */
    public JComponent getComponent() {
        return tabs;
    }

    synchronized void toolWindowChanged(ToolWindow toolWindow, boolean select) {
        int index = tabs.indexOfComponent(toolWindow.getComponent());
        if (index < 0) {
            return;
        }
        tabs.setTitleAt(index, toolWindow.getTitle());
        tabs.setIconAt(index, toolWindow.getIcon());
        tabs.setEnabledAt(index, toolWindow.isAvailable());
        if (select) {
            tabs.setSelectedIndex(index);
        }
    }
}
