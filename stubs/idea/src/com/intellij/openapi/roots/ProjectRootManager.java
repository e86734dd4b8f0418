// Stand-in for the IntelliJ IDEA host (not the real platform): the project's roots and its file index.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class ProjectRootManager {

    private static final Map<Project, ProjectRootManager> INSTANCES = new WeakHashMap<Project, ProjectRootManager>();

    private final ProjectFileIndex fileIndex;

    private ProjectRootManager(Project project) {
        fileIndex = new ProjectFileIndex(project);
    }

    /**
     * Kept lazily per project in a weak map here, unlike IntelliJ, which looks it up as a project
     * service.
     */
    public static ProjectRootManager getInstance(Project project) {
        synchronized (INSTANCES) {
            ProjectRootManager manager = INSTANCES.get(project);
            if (manager == null) {
                manager = new ProjectRootManager(project);
                INSTANCES.put(project, manager);
            }
            return manager;
        }
    }

    public ProjectFileIndex getFileIndex() {
        return fileIndex;
    }
}
