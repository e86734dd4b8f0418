// Stand-in for the IntelliJ IDEA host (not the real platform): a group of settings pages.
package com.intellij.openapi.options;

public interface ConfigurableGroup {

    Configurable[] getConfigurables();
}
