// Stand-in for the IntelliJ IDEA host (not the real platform): the plugins the host loaded and the ones disabled in <config>/disabled_plugins.txt.
package com.intellij.ide.plugins;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PluginManager {

    private static final List<IdeaPluginDescriptor> PLUGINS = new ArrayList<IdeaPluginDescriptor>();

    private PluginManager() {
    }

    /** Called by the host for each plugin.xml it loads. */
    public static synchronized void addPlugin(IdeaPluginDescriptor descriptor) {
        PLUGINS.add(descriptor);
    }

    public static synchronized void clear() {
        PLUGINS.clear();
    }

    /** Every loaded plugin, in load order. */
    public static synchronized IdeaPluginDescriptor[] getPlugins() {
        return PLUGINS.toArray(new IdeaPluginDescriptor[PLUGINS.size()]);
    }

    public static synchronized IdeaPluginDescriptor getPlugin(PluginId id) {
        for (IdeaPluginDescriptor descriptor : PLUGINS) {
            if (descriptor.getPluginId().equals(id)) {
                return descriptor;
            }
        }
        return null;
    }

    public static boolean isPluginInstalled(PluginId id) {
        return getPlugin(id) != null;
    }

    /** The ids listed (one a line) in <config>/disabled_plugins.txt. */
    public static List<String> getDisabledPlugins() {
        List<String> result = new ArrayList<String>();
        File file = new File(PathManager.getConfigPath(), "disabled_plugins.txt");
        if (!file.isFile()) {
            return result;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        result.add(line.trim());
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // an unreadable list disables nothing
        }
        return result;
    }

    public static boolean isDisabled(String pluginId) {
        return getDisabledPlugins().contains(pluginId);
    }
}
