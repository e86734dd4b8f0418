// Stand-in for the IntelliJ IDEA host (not the real platform): re-runs the editor's inspections on request.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One per project. The editor registers a listener that re-inspects its open files; restart()
 * runs every listener.
 */
public class DaemonCodeAnalyzer {

    private static final Map<Project, DaemonCodeAnalyzer> INSTANCES = new WeakHashMap<Project, DaemonCodeAnalyzer>();

    private final List<Runnable> restartListeners = new CopyOnWriteArrayList<Runnable>();

    public static DaemonCodeAnalyzer getInstance(Project project) {
        synchronized (INSTANCES) {
            DaemonCodeAnalyzer analyzer = INSTANCES.get(project);
            if (analyzer == null) {
                analyzer = new DaemonCodeAnalyzer();
                INSTANCES.put(project, analyzer);
            }
            return analyzer;
        }
    }

    public void addRestartListener(Runnable listener) {
        restartListeners.add(listener);
    }

    public void removeRestartListener(Runnable listener) {
        restartListeners.remove(listener);
    }

    /** Asks every listener to inspect its files again. */
    public void restart() {
        for (Runnable listener : restartListeners) {
            listener.run();
        }
    }
}
