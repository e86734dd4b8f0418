// Stand-in for the IntelliJ IDEA host (not the real platform): the id of a plugin (one instance per id).
package com.intellij.openapi.extensions;

import java.util.HashMap;
import java.util.Map;

public final class PluginId implements Comparable<PluginId> {

    private static final Map<String, PluginId> IDS = new HashMap<String, PluginId>();

    private final String idString;

    private PluginId(String idString) {
        this.idString = idString;
    }

    public static synchronized PluginId getId(String idString) {
        PluginId id = IDS.get(idString);
        if (id == null) {
            id = new PluginId(idString);
            IDS.put(idString, id);
        }
        return id;
    }

    public String getIdString() {
        return idString;
    }

    public int compareTo(PluginId o) {
        return idString.compareTo(o.idString);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PluginId && idString.equals(((PluginId) o).idString);
    }

    @Override
    public int hashCode() {
        return idString.hashCode();
    }

    @Override
    public String toString() {
        return idString;
    }
}
