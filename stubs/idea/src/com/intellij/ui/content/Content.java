// Stand-in for the IntelliJ IDEA host (not the real platform): one tab (component and title) of a tool window.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface Content {

    JComponent getComponent();

    String getDisplayName();

    Icon getIcon();

    boolean isCloseable();

    /** Disposed when the content is removed with dispose (otherwise the component, if it is Disposable). */
    void setDisposer(Disposable disposer);

    /** Disposes the disposer, or the component when it is Disposable. */
    void release();
}
