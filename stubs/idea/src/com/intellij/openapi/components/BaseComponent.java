// Stand-in for the IntelliJ IDEA host (not the real platform): life cycle of a component created by the host.
package com.intellij.openapi.components;

public interface BaseComponent extends NamedComponent {

    void initComponent();

    void disposeComponent();
}
