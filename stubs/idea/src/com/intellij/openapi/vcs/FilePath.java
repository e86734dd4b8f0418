// Stand-in for the IntelliJ IDEA host (not the real platform): a path under version control (the file may be gone).
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class FilePath {

    private final File file;

    public FilePath(File file) {
        this.file = file;
    }

    /** The file, or null when it does not exist. */
    public VirtualFile getVirtualFile() {
        return LocalFileSystem.getInstance().findFileByIoFile(file);
    }
}
