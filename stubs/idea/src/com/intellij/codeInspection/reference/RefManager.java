// Stand-in for the IntelliJ IDEA host (not the real platform): the project's reference graph root for results.
package com.intellij.codeInspection.reference;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One per project, holding the RefProject that ends every owner chain.
 */
public class RefManager {

    private static final Map<Project, RefManager> INSTANCES = new WeakHashMap<Project, RefManager>();

    private final Project project;
    private final RefProject refProject;

    private RefManager(Project project) {
        this.project = project;
        this.refProject = new RefProject() {
            public String getName() {
                return RefManager.this.project.getName();
            }

            public RefEntity getOwner() {
                return null;
            }

            public boolean isValid() {
                return !RefManager.this.project.isDisposed();
            }

            public RefManager getRefManager() {
                return RefManager.this;
            }

            public void accept(RefVisitor visitor) {
                visitor.visitElement(this);
            }
        };
    }

    public static RefManager getInstance(Project project) {
        synchronized (INSTANCES) {
            RefManager manager = INSTANCES.get(project);
            if (manager == null) {
                manager = new RefManager(project);
                INSTANCES.put(project, manager);
            }
            return manager;
        }
    }

    public Project getProject() {
        return project;
    }

    public RefProject getRefProject() {
        return refProject;
    }

    /** The entity to show for the given one; the stand-in has no finer entities, so it is the same. */
    public RefEntity getRefinedElement(RefEntity entity) {
        return entity;
    }
}
