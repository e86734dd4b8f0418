// Stand-in for the IntelliJ IDEA host (not the real platform): an application component whose files can be exported.
package com.intellij.openapi.components;

public interface ExportableApplicationComponent extends ApplicationComponent {
}
