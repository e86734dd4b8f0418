// Stand-in for the IntelliJ IDEA host (not the real platform): the folders the host keeps its settings and plugins in.
package com.intellij.openapi.application;

import java.io.File;

public class PathManager {

    private PathManager() {
    }

    /** System property "idea.config.path", else ~/.qaplug-idea/config. */
    public static String getConfigPath() {
        return System.getProperty("idea.config.path",
                System.getProperty("user.home") + File.separator + ".qaplug-idea" + File.separator + "config");
    }

    /** System property "idea.plugins.path", else the "plugins" folder next to the config folder. */
    public static String getPluginsPath() {
        String path = System.getProperty("idea.plugins.path");
        if (path != null) {
            return path;
        }
        File parent = new File(getConfigPath()).getAbsoluteFile().getParentFile();
        return new File(parent, "plugins").getPath();
    }
}
