// Stand-in for the IntelliJ IDEA host (not the real platform): one side (before or after) of a change.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;

public class ContentRevision {

    private final FilePath file;

    public ContentRevision(FilePath file) {
        this.file = file;
    }

    public FilePath getFile() {
        return file;
    }
}
