// Stand-in for the IntelliJ IDEA host (not the real platform): the content made by ContentFactory.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.Icon;
import javax.swing.JComponent;

class ContentImpl implements Content {
    private final JComponent component;
    private String displayName;
    private Icon icon;
    private boolean closeable = true;
    private Disposable disposer;

    ContentImpl(JComponent component, String displayName) {
        this.component = component;
        this.displayName = displayName;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setDisposer(Disposable disposer) {
        this.disposer = disposer;
    }

    public void release() {
        if (disposer != null) {
            disposer.dispose();
        } else if (component instanceof Disposable) {
            ((Disposable) component).dispose();
        }
        disposer = null;
    }

    public String toString() {
        return displayName;
    }
}
