// Stand-in for the IntelliJ IDEA host (not the real platform): an open project (one folder) and its components.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends Disposable {

    /** The folder's name. */
    String getName();

    VirtualFile getBaseDir();

    String getBasePath();

    <T> T getComponent(Class<T> componentClass);

    /** The component whose getComponentName() is name, or null. */
    BaseComponent getComponent(String name);

    <T> T[] getComponents(Class<T> baseClass);

    boolean isDisposed();

    boolean isDefault();
}
