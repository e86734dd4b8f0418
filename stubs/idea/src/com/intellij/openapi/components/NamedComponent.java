// Stand-in for the IntelliJ IDEA host (not the real platform): a component with a name the host can look it up by.
package com.intellij.openapi.components;

public interface NamedComponent {

    String getComponentName();
}
