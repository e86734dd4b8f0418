// Stand-in for the IntelliJ IDEA host (not the real platform): a component created for each open project.
package com.intellij.openapi.components;

public interface ProjectComponent extends BaseComponent {

    void projectOpened();

    void projectClosed();
}
