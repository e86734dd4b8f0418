// Stand-in for the IntelliJ IDEA host (not the real platform): the project folder's one module and its roots.
package com.intellij.openapi.module.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Named after the project folder, which is its content root. Sources are src/main/java and tests
 * src/test/java; a folder with neither has the folder itself as its source root. Roots are looked
 * up on each call, so folders made later count.
 */
public class ModuleImpl implements Module {

    private final Project project;

    public ModuleImpl(Project project) {
        this.project = project;
    }

    public String getName() {
        VirtualFile root = getContentRoot();
        return root != null ? root.getName() : project.getName();
    }

    public Project getProject() {
        return project;
    }

    public VirtualFile getContentRoot() {
        return project.getBaseDir();
    }

    public VirtualFile[] getSourceRoots() {
        VirtualFile root = getContentRoot();
        if (root == null) {
            return VirtualFile.EMPTY_ARRAY;
        }
        VirtualFile sources = findFolder(root, "src/main/java");
        if (sources == null && findFolder(root, "src/test/java") == null) {
            return new VirtualFile[]{root};
        }
        return sources == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{sources};
    }

    public VirtualFile[] getTestSourceRoots() {
        VirtualFile root = getContentRoot();
        VirtualFile tests = root == null ? null : findFolder(root, "src/test/java");
        return tests == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{tests};
    }

    /** Source and test roots together. */
    public List<VirtualFile> getAllSourceRoots() {
        List<VirtualFile> roots = new ArrayList<VirtualFile>();
        for (VirtualFile root : getSourceRoots()) {
            roots.add(root);
        }
        for (VirtualFile root : getTestSourceRoots()) {
            roots.add(root);
        }
        return roots;
    }

    private static VirtualFile findFolder(VirtualFile root, String relativePath) {
        VirtualFile folder = root;
        for (String name : relativePath.split("/")) {
            folder = folder.findChild(name);
            if (folder == null || !folder.isDirectory()) {
                return null;
            }
        }
        return folder;
    }

    @Override
    public String toString() {
        return "Module: '" + getName() + "'";
    }
}
