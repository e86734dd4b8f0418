// Stand-in for the IntelliJ IDEA host (not the real platform): helpers for modules.
package com.intellij.openapi.module;

public class ModuleUtil {

    /** The module's name (reads need no lock in the stand-in). */
    public static String getModuleNameInReadAction(Module module) {
        return module.getName();
    }
}
