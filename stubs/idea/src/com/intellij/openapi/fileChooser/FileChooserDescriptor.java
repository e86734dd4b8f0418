// Stand-in for the IntelliJ IDEA host (not the real platform): what a file chooser lets the user pick (files, folders, one or many).
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    /**
     * The three jar flags are only stored and nothing here reads them, while the real descriptor
     * uses them to decide which jars and jar contents can be picked.
     */
    private final boolean chooseJars;
    private final boolean chooseJarsAsFiles;
    private final boolean chooseJarContents;
    private final boolean chooseMultiple;
    private String title = "Select Path";
    private String description;
    private boolean hideIgnored = true;

    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                                 boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
        this.chooseJars = chooseJars;
        this.chooseJarsAsFiles = chooseJarsAsFiles;
        this.chooseJarContents = chooseJarContents;
        this.chooseMultiple = chooseMultiple;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    public boolean isChooseMultiple() {
        return chooseMultiple;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Whether hidden files are left out of the chooser. */
    public boolean isHideIgnored() {
        return hideIgnored;
    }

    public void setHideIgnored(boolean hideIgnored) {
        this.hideIgnored = hideIgnored;
    }
}
