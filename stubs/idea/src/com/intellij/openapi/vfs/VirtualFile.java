// Stand-in for the IntelliJ IDEA host (not the real platform): a file or folder on the local disk, wrapping a java.io.File.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A local file. Paths use '/' as separator; two VirtualFiles are equal when their paths are.
 */
public class VirtualFile {

    public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

    private final File file;
    private final String path;

    public VirtualFile(File file) {
        this.file = file.getAbsoluteFile().toPath().normalize().toFile();
        this.path = this.file.getPath().replace(File.separatorChar, '/');
    }

    public File getIoFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    public String getPresentableUrl() {
        return file.getPath();
    }

    public String getUrl() {
        return "file://" + path;
    }

    public String getName() {
        return file.getName().length() > 0 ? file.getName() : path;
    }

    /** The part of the name after the last dot, or null when there is none. */
    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isValid() {
        return file.exists();
    }

    public boolean exists() {
        return file.exists();
    }

    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new VirtualFile(parent);
    }

    /** Children sorted by name; an empty array for a plain file. */
    public VirtualFile[] getChildren() {
        File[] files = file.listFiles();
        if (files == null) {
            return EMPTY_ARRAY;
        }
        Arrays.sort(files);
        List<VirtualFile> children = new ArrayList<VirtualFile>();
        for (File child : files) {
            children.add(new VirtualFile(child));
        }
        return children.toArray(new VirtualFile[children.size()]);
    }

    public VirtualFile findChild(String name) {
        File child = new File(file, name);
        return child.exists() ? new VirtualFile(child) : null;
    }

    public byte[] contentsToByteArray() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public long getTimeStamp() {
        return file.lastModified();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VirtualFile && path.equals(((VirtualFile) obj).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "file://" + path;
    }
}
