// Stand-in for the IntelliJ IDEA host (not the real platform): the main window and status bar of each project.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JFrame;

public class WindowManager {
    private static final WindowManager INSTANCE = new WindowManager();

    private final Map<Project, StatusBar> statusBars = new WeakHashMap<Project, StatusBar>();
    private final Map<Project, JFrame> frames = new WeakHashMap<Project, JFrame>();

    public static WindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * The project's status bar; it exists before the main window opens (the window shows it then).
     * Null for a null project.
     */
    public synchronized StatusBar getStatusBar(Project project) {
        if (project == null) {
            return null;
        }
        StatusBar statusBar = statusBars.get(project);
        if (statusBar == null) {
            statusBar = new StatusBar();
            statusBars.put(project, statusBar);
        }
        return statusBar;
    }

    /** The project's main window, or null when it is not open. */
    public synchronized JFrame getFrame(Project project) {
        return project == null ? null : frames.get(project);
    }

    /** Called by the main window when it opens (frame) or closes (null). */
    public synchronized void setFrame(Project project, JFrame frame) {
        if (frame == null) {
            frames.remove(project);
        } else {
            frames.put(project, frame);
        }
    }
}
