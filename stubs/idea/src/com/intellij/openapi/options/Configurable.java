// Stand-in for the IntelliJ IDEA host (not the real platform): a named settings page.
package com.intellij.openapi.options;

public interface Configurable extends UnnamedConfigurable {

    String getDisplayName();
}
