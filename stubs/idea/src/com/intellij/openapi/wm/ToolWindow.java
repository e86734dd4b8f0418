// Stand-in for the IntelliJ IDEA host (not the real platform): a tool window (a tab in the main window's bottom area holding contents).
package com.intellij.openapi.wm;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ToolWindow {
    private final String id;
    private final ToolWindowAnchor anchor;
    private final ContentManager contentManager;
    private final ToolWindowManager manager;
    private String title;
    private Icon icon;
    private boolean visible;
    private boolean available = true;

    ToolWindow(ToolWindowManager manager, String id, ToolWindowAnchor anchor, ContentManager contentManager) {
        this.manager = manager;
        this.id = id;
        this.anchor = anchor;
        this.contentManager = contentManager;
        this.title = id;
    }

    public String getId() {
        return id;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    /** The component showing the contents. */
    public JComponent getComponent() {
        return contentManager.getComponent();
    }

    /** Shows the tool window, gives the selected content the focus, then runs the runnable (if any) later. */
    public void activate(Runnable runnable) {
        show(null);
        Content selected = contentManager.getSelectedContent();
        Component focusTarget = selected != null ? selected.getComponent() : getComponent();
        focusTarget.requestFocusInWindow();
        later(runnable);
    }

    /** Shows the tool window (selects its tab) without taking the focus. */
    public void show(Runnable runnable) {
        visible = true;
        manager.toolWindowChanged(this, true);
        later(runnable);
    }

    public boolean isAvailable() {
        return available;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        manager.toolWindowChanged(this, visible);
    }

    public Icon getIcon() {
        return icon;
    }

    private static void later(Runnable runnable) {
        if (runnable != null) {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
