// Stand-in for the IntelliJ IDEA host (not the real platform): the open project(s) and the default project.
package com.intellij.openapi.project;

import com.intellij.idea.Host;

public class ProjectManager {

    private static final ProjectManager INSTANCE = new ProjectManager();

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    /** The project opened by Host.start (none before that or after it was closed). */
    public Project[] getOpenProjects() {
        Project project = Host.getProject();
        return project == null || project.isDisposed() ? new Project[0] : new Project[]{project};
    }
}
