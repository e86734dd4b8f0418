// Stand-in for the IntelliJ IDEA host (not the real platform): the kind of a module (always Java here), with its tree icon.
package com.intellij.openapi.module;

import javax.swing.Icon;
import javax.swing.UIManager;

public class ModuleType {

    public static final ModuleType JAVA = new ModuleType("JAVA_MODULE");

    private final String id;

    private ModuleType(String id) {
        this.id = id;
    }

    public static ModuleType get(Module module) {
        return JAVA;
    }

    /** The look and feel's folder icon, open or closed. */
    public Icon getNodeIcon(boolean isOpened) {
        Icon icon = UIManager.getIcon(isOpened ? "Tree.openIcon" : "Tree.closedIcon");
        return icon != null ? icon : UIManager.getIcon("FileView.directoryIcon");
    }
}
