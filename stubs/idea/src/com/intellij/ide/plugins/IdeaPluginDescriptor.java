// Stand-in for the IntelliJ IDEA host (not the real platform): what a loaded plugin.xml says about its plugin.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.File;

public interface IdeaPluginDescriptor {

    PluginId getPluginId();

    String getName();

    String getVersion();

    String getVendor();

    /** The jar or folder the plugin.xml was found in. */
    File getPath();

    boolean isEnabled();
}
