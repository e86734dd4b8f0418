// Stand-in for the IntelliJ IDEA host (not the real platform): which file a scheme was read from / is written to.
package com.intellij.openapi.options;

public class ExternalInfo {

    private String currentFileName;

    /** The scheme's file name without ".xml", or null when it has none yet. */
    public String getCurrentFileName() {
        return currentFileName;
    }

    public void setCurrentFileName(String currentFileName) {
        this.currentFileName = currentFileName;
    }

    public void copy(ExternalInfo other) {
        currentFileName = other.currentFileName;
    }
}
