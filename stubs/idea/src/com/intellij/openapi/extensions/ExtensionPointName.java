// Stand-in for the IntelliJ IDEA host (not the real platform): the name of an extension point declared in a plugin.xml.
package com.intellij.openapi.extensions;

public class ExtensionPointName<T> {

    private final String name;

    public ExtensionPointName(String name) {
        this.name = name;
    }

    public static <T> ExtensionPointName<T> create(String name) {
        return new ExtensionPointName<T>(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
