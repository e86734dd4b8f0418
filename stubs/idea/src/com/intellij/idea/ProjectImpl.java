// Stand-in for the IntelliJ IDEA host (not the real platform): a project: one folder and its project components.
package com.intellij.idea;

import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public final class ProjectImpl implements Project {

    private final File folder;
    private final boolean isDefault;
    final ComponentContainer components;
    private volatile boolean open;
    private volatile boolean disposed;
    private boolean disposing;

    /** folder is null for the default project. */
    ProjectImpl(File folder, ComponentContainer applicationComponents) {
        this.folder = folder;
        this.isDefault = folder == null;
        this.components = new ComponentContainer(this, applicationComponents);
    }

    public String getName() {
        return folder == null ? "Default" : folder.getName();
    }

    public VirtualFile getBaseDir() {
        return folder == null ? null : LocalFileSystem.getInstance().findFileByIoFile(folder);
    }

    public String getBasePath() {
        return folder == null ? null : folder.getPath();
    }

    public <T> T getComponent(Class<T> componentClass) {
        return components.getComponent(componentClass);
    }

    public BaseComponent getComponent(String name) {
        return components.getComponent(name);
    }

    public <T> T[] getComponents(Class<T> baseClass) {
        return components.getComponents(baseClass);
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isDefault() {
        return isDefault;
    }

    void opened() {
        open = true;
        components.projectOpened();
    }

    /** projectClosed, then the Disposer children of this project, then disposeComponent on every component. */
    public void dispose() {
        synchronized (this) {
            if (disposing) {
                return;
            }
            disposing = true;
        }
        if (open) {
            open = false;
            components.projectClosed();
        }
        Disposer.dispose(this);
        components.disposeAll();
        disposed = true;
    }

    @Override
    public String toString() {
        return "Project " + getName() + (folder == null ? "" : " (" + folder + ")");
    }
}
