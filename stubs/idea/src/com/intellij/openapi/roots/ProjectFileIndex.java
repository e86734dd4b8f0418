// Stand-in for the IntelliJ IDEA host (not the real platform): tells where a file lies in the project (content, sources, tests).
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * The content is the project folder without folders whose name starts with '.' and without
 * "target" output folders.
 */
public class ProjectFileIndex {

    private final Project project;

    ProjectFileIndex(Project project) {
        this.project = project;
    }

    private ModuleImpl module() {
        return (ModuleImpl) ModuleManager.getInstance(project).getModules()[0];
    }

    private static boolean isUnder(VirtualFile file, VirtualFile root) {
        return file.equals(root) || file.getPath().startsWith(root.getPath().endsWith("/") ? root.getPath() : root.getPath() + "/");
    }

    public boolean isInContent(VirtualFile file) {
        VirtualFile root = module().getContentRoot();
        if (file == null || root == null || !isUnder(file, root)) {
            return false;
        }
        String relative = file.getPath().substring(root.getPath().length());
        for (String name : relative.split("/")) {
            if (name.startsWith(".") || name.equals("target")) {
                return false;
            }
        }
        return true;
    }

    /** Under a source or test source root. */
    public boolean isInSource(VirtualFile file) {
        return isInSourceContent(file);
    }

    public boolean isInSourceContent(VirtualFile file) {
        if (!isInContent(file)) {
            return false;
        }
        for (VirtualFile root : module().getAllSourceRoots()) {
            if (isUnder(file, root)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInTestSourceContent(VirtualFile file) {
        if (!isInContent(file)) {
            return false;
        }
        for (VirtualFile root : module().getTestSourceRoots()) {
            if (isUnder(file, root)) {
                return true;
            }
        }
        return false;
    }

    /** The module whose content holds the file, or null. */
    public Module getModuleForFile(VirtualFile file) {
        return isInContent(file) ? module() : null;
    }

    /**
     * The package a source folder stands for: its path below its source root with dots ("" for
     * the root itself), or null for a folder outside the sources.
     */
    public String getPackageNameByDirectory(VirtualFile directory) {
        if (directory == null || !isInSourceContent(directory)) {
            return null;
        }
        for (VirtualFile root : module().getAllSourceRoots()) {
            if (isUnder(directory, root)) {
                String relative = directory.getPath().substring(root.getPath().length());
                return relative.startsWith("/") ? relative.substring(1).replace('/', '.') : relative.replace('/', '.');
            }
        }
        return null;
    }
}
