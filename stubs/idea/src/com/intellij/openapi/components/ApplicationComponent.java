// Stand-in for the IntelliJ IDEA host (not the real platform): a component created once for the application.
package com.intellij.openapi.components;

public interface ApplicationComponent extends BaseComponent {
}
