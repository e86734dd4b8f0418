// Stand-in for the IntelliJ IDEA host (not the real platform): the project's modules (one, for the project folder).
package com.intellij.openapi.module;

import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class ModuleManager {

    private static final Map<Project, ModuleManager> INSTANCES = new WeakHashMap<Project, ModuleManager>();

    private final Module module;

    private ModuleManager(Project project) {
        module = new ModuleImpl(project);
    }

    public static ModuleManager getInstance(Project project) {
        synchronized (INSTANCES) {
            ModuleManager manager = INSTANCES.get(project);
            if (manager == null) {
                manager = new ModuleManager(project);
                INSTANCES.put(project, manager);
            }
            return manager;
        }
    }

    /**
     * Always just this project's one module; the real manager returns every module the project
     * has.
     */
    public Module[] getModules() {
        return new Module[]{module};
    }
}
