// Stand-in for the IntelliJ IDEA host (not the real platform): finds VirtualFiles for files on the local disk.
package com.intellij.openapi.vfs;

import java.io.File;

public class LocalFileSystem {

    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    /** The file, or null when it does not exist. */
    public VirtualFile findFileByIoFile(File file) {
        return file != null && file.exists() ? new VirtualFile(file) : null;
    }

    public VirtualFile findFileByPath(String path) {
        return path == null ? null : findFileByIoFile(new File(path.replace('/', File.separatorChar)));
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        return findFileByIoFile(file);
    }
}
