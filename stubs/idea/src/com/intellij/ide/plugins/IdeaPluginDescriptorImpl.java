// Stand-in for the IntelliJ IDEA host (not the real platform): a plugin descriptor read from a META-INF/plugin.xml.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jdom.Element;

import java.io.File;
import java.net.URL;

public class IdeaPluginDescriptorImpl implements IdeaPluginDescriptor {

    private final PluginId pluginId;
    private final String name;
    private final String version;
    private final String vendor;
    private final String description;
    private final File path;
    private final Element root;
    private final URL url;

    /** From the plugin.xml root element; the id falls back to the name when <id> is missing. */
    public IdeaPluginDescriptorImpl(Element root, URL url) {
        this.root = root;
        this.url = url;
        this.name = root.getChildTextTrim("name");
        String id = root.getChildTextTrim("id");
        this.pluginId = PluginId.getId(id != null && id.length() > 0 ? id : String.valueOf(name));
        this.version = root.getChildTextTrim("version");
        this.vendor = root.getChildTextTrim("vendor");
        this.description = root.getChildTextTrim("description");
        this.path = pathOf(url);
    }

    /** The jar holding the plugin.xml, or the folder holding META-INF. */
    private static File pathOf(URL url) {
        String text = url.toString();
        try {
            if (text.startsWith("jar:")) {
                String jar = text.substring("jar:".length(), text.indexOf("!/"));
                return new File(new URL(jar).toURI());
            }
            return new File(url.toURI()).getParentFile().getParentFile();
        } catch (Exception e) {
            return new File(url.getPath());
        }
    }

    public PluginId getPluginId() {
        return pluginId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getVendor() {
        return vendor;
    }

    public File getPath() {
        return path;
    }

    public boolean isEnabled() {
        return !PluginManager.isDisabled(pluginId.getIdString());
    }

    @Override
    public String toString() {
        return pluginId + " " + version;
    }
}
